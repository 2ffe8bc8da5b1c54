package com.coloros.oppodocvault.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.oppodocvault.utils.LogUtils;

/**
 * Singleton over the private "SharedPreference" file, which holds vault state such as the pin and
 * the lock flag.
 */
public class VaultPreferences {

    private static final String PREFERENCES_TAG = VaultPreferences.class.getSimpleName();
    private static VaultPreferences instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * One editor is shared by every write, so all puts go through the same pending batch until
     * committed.
     */
    private VaultPreferences(Context context){
        preferences = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     *
     * @param context Used to initialise SharedPreferences only once
     * @return Singleton instance of VaultPreferences
     */
    public static VaultPreferences getInstance(Context context) {

        // The first caller's context builds the instance; contexts passed later are ignored.
        if (instance == null)
            instance = new VaultPreferences(context);

        return instance;
    }

    /**
     *
     * @param key Access key corresponding to the value
     * @param value Value corresponding to key
     */
    public void putString(String key, String value) {

        // Logs only that a pin was written, never its value.
        if (key.equals("pin"))
            LogUtils.log(PREFERENCES_TAG, "pin set");

        editor.putString(key,value);
        editor.commit();
    }

    /**
     *
     * @param key Access key corresponding to the value
     * @param value Value corresponding to key
     */
    public void putBoolean(String key, boolean value) {

        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     *
     * @param key Access key corresponding to the value
     * @param value Value corresponding to key
     */
    public void putLong(String key, long value) {

        editor.putLong(key, value);
        editor.commit();
    }

    /**
     *
     * @param key Key to get a value for in the preferences
     * @return Value stored for the respective key in the preferences.
     */
    public String getString(String key) {

        // Absent keys give null. ScreenLockReceiver treats null and "" alike as having no pin.
        return preferences.getString(key, null);
    }

    /**
     *
     * @param key Key to get a value for in the preferences
     * @return Value stored for the respective key in the preferences.
     */
    public boolean getBoolean(String key) {

        return preferences.getBoolean(key, false);
    }

    /**
     *
     * @param key Key to get a value for in the preferences
     * @return Value stored for the respective key in the preferences.
     */
    public long getLong(String key) {

        // Absent keys read as 0.
        return preferences.getLong(key, 0L);
    }

    /**
     * Clear all stores values in the shared preferences
     */
    public void clear() {

        editor.clear();
        editor.apply();
        editor.commit();
    }

    /**
     * Clears "document_suggestions_shown" and sets "user_using_locally" through the same editor,
     * so both are written together.
     */
    public void markUserUsingLocally() {

        editor.remove("document_suggestions_shown");

        // mark that the user is accessing the vault locally
        editor.putBoolean("user_using_locally", true);
        editor.apply();
        editor.commit();
    }
}
