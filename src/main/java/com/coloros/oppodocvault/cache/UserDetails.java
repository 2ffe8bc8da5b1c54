/*
 * An immutable record of four profile strings set once by the constructor. The date of birth and
 * gender are kept as the raw strings passed in, with no parsing or checking.
 */
package com.coloros.oppodocvault.cache;

/**
 * Profile of the linked account, as returned by the user info request.
 */
public class UserDetails {
    private String digilockerId;
    private String name;
    private String dob;
    private String gender;

    public UserDetails(String digilockerId, String name, String dob, String gender) {
        this.digilockerId = digilockerId;
        this.name = name;
        this.dob = dob;
        this.gender = gender;
    }

    public String getDigilockerId() {
        return digilockerId;
    }

    public String getName() {
        return name;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }
}
