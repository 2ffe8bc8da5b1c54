/*
 * Application class that loads the "auth" native library and turns native-provided strings into
 * usable keys and a URI value. Each getter picks a native source using the CommonUtils device
 * check, passes the result through CryptoUtils.decodeShifted, then Base64-decodes it into a UTF-8
 * string. onCreate runs one startup call on the c_2 class.
 */
package com.coloros.oppodocvault.application;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import com.coloros.oppodocvault.crypto.CryptoUtils;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.oplus.statistics.a_2;
import com.oplus.statistics.c_2;

import java.nio.charset.StandardCharsets;

/**
 * Application class for Vault.
 */
public class DocVaultApplication extends Application {

    static {
        // Runs once when the class loads, before any native method below can be called.
        System.loadLibrary("auth");
        Log.d("[DocVault][DocVaultApplication]", "Loading complete");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new a_2.a_3().a());
    }

    private native String getOp();

    private native String getOpSec();

    private native String getRm();

    private native String getRmSec();

    private native String getRdUri();

    /**
     * The device check picks the getRm or getOp source; both branches apply the same two decoding
     * steps.
     */
    public String getPrimaryKey() {
        String key;
        if (CommonUtils.isRealMeDevice()) {
            key = getRm();
            key = CryptoUtils.decodeShifted(key);
            key = new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
        } else {
            key = getOp();
            key = CryptoUtils.decodeShifted(key);
            key = new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
        }

        return key;
    }

    /**
     * Same decoding as getPrimaryKey, applied to the secondary native sources.
     */
    public String getSecondaryKey() {
        String key;
        if (CommonUtils.isRealMeDevice()) {
            key = getRmSec();
            key = CryptoUtils.decodeShifted(key);
            key = new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
        } else {
            key = getOpSec();
            key = CryptoUtils.decodeShifted(key);
            key = new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
        }

        return key;
    }

    /**
     * Takes no device branch and applies the same shift-then-Base64 decoding in a single
     * expression.
     */
    public String getRdUriValue() {
        String key = getRdUri();
        return new String(Base64.decode(CryptoUtils.decodeShifted(key), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

}
