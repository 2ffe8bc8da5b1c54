/*
 * Carries one issuer-and-document choice (org id, org name, doc type and doc name) between screens
 * as a Parcelable, passed alone or in a list through intent extras.
 */
package com.coloros.oppodocvault.views.adddocument;

import android.os.Parcel;
import android.os.Parcelable;

public class FetchDocumentModel implements Parcelable {
    private String mOrgName;
    private String mOrgId;
    private String mDocType;
    private String mDocName;


    public FetchDocumentModel(String orgId, String orgName, String docType, String docName) {
        mOrgId = orgId;
        mOrgName = orgName;
        mDocType = docType;
        mDocName = docName;
    }


    public String getOrgId() {
        return mOrgId;
    }

    public void setOrgId(String orgId) {
        mOrgId = orgId;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    public String getDocType() {
        return mDocType;
    }

    public void setDocType(String docType) {
        mDocType = docType;
    }

    public String getDocName() {
        return mDocName;
    }

    public void setDocName(String docName) {
        mDocName = docName;
    }

    /**
     * Reads in the same order writeToParcel writes: org id, org name, doc type, doc name. Changing
     * one order without the other would put values into the wrong fields.
     */
    protected FetchDocumentModel(Parcel in) {
        mOrgId = in.readString();
        mOrgName = in.readString();
        mDocType = in.readString();
        mDocName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrgId);
        dest.writeString(mOrgName);
        dest.writeString(mDocType);
        dest.writeString(mDocName);
    }

    @Override
    public int describeContents() {
        // The contents hold only strings and no file descriptors, so no flags are reported.
        return 0;
    }

    /**
     * Used by getParcelableExtra and getParcelableArrayListExtra to rebuild instances from the
     * intent.
     */
    public static final Creator<FetchDocumentModel> CREATOR = new Creator<FetchDocumentModel>() {
        @Override
        public FetchDocumentModel createFromParcel(Parcel in) {
            return new FetchDocumentModel(in);
        }

        @Override
        public FetchDocumentModel[] newArray(int size) {
            return new FetchDocumentModel[size];
        }
    };

}
