package com.coloros.oppodocvault.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.oppodocvault.utils.LogUtils;

/**
 * Singleton over the private "NetworkPreference" file. It is kept apart from VaultPreferences'
 * "SharedPreference" file.
 */
public class NetworkPreferences {

    private static final String NETWORK_PREFERENCES_TAG = NetworkPreferences.class.getSimpleName();
    private static NetworkPreferences instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * One editor is shared by every write, so all puts go through the same pending batch until
     * committed.
     */
    private NetworkPreferences(Context context){
        preferences = context.getSharedPreferences("NetworkPreference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     *
     * @param context Used to initialise SharedPreferences only once
     * @return Singleton instance of NetworkPreferences
     */
    public static NetworkPreferences getInstance(Context context) {

        // The first caller's context builds the instance; contexts passed later are ignored.
        if (instance == null)
            instance = new NetworkPreferences(context);

        return instance;
    }

    /**
     *
     * @param key Access key corresponding to the value
     * @param value Value corresponding to key
     */
    public void putString(String key, String value) {

        // commit() writes synchronously, so the value is stored before this returns.
        editor.putString(key,value);
        editor.commit();
    }

    /**
     *
     * @param key Access key corresponding to the value
     * @param value Value corresponding to key
     */
    public void putBoolean(String key, boolean value) {

        // For "is_token_exist" only whether it was set or cleared is logged; no value is logged
        // for any key.
        if (key.equals("is_token_exist")) {

            if (value)
                LogUtils.log(NETWORK_PREFERENCES_TAG, "access_token received");
            else
                LogUtils.log(NETWORK_PREFERENCES_TAG, "access_token removed");
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     *
     * @param key Key to get a value for in the preferences
     * @return Value stored for the respective key in the preferences.
     */
    public String getString(String key) {

        // Absent keys give null, not an empty string.
        return preferences.getString(key, null);
    }

    /**
     *
     * @param key Key to get a value for in the preferences
     * @return Value stored for the respective key in the preferences.
     */
    public boolean getBoolean(String key) {

        // Absent keys read as false.
        return preferences.getBoolean(key, false);
    }

    /**
     * Clear all stores values in the shared preferences
     */
    public void clear() {

        editor.clear();
        editor.apply();
        editor.commit();
    }
}
