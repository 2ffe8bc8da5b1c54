/*
 * Stand-in for the app's native library libauth (System.loadLibrary("auth") in
 * DocVaultApplication). It hands the app the OAuth client of the DigiLocker stand-in
 * (stubs/digilocker/client.properties, passed in by build/android.sh as CLIENT_ID,
 * CLIENT_SECRET and REDIRECT_URI; no real key) in the form DocVaultApplication decodes:
 * the value Base64 encoded, each character c written as the hex number c << 5, joined by ", ".
 * Both brands' getters return the same client.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring encoded(JNIEnv *env, const char *value) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(value);
    size_t b64_len = 4 * ((n + 2) / 3);
    char *b64 = malloc(b64_len + 1);
    size_t o = 0;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) value[i] << 16;
        if (i + 1 < n) v |= (unsigned char) value[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) value[i + 2];
        b64[o++] = table[(v >> 18) & 63];
        b64[o++] = table[(v >> 12) & 63];
        b64[o++] = i + 1 < n ? table[(v >> 6) & 63] : '=';
        b64[o++] = i + 2 < n ? table[v & 63] : '=';
    }
    b64[o] = '\0';

    char *out = malloc(b64_len * 6 + 1);
    size_t len = 0;
    for (size_t i = 0; i < b64_len; i++) {
        len += sprintf(out + len, i == 0 ? "%x" : ", %x", (unsigned) b64[i] << 5);
    }
    jstring result = (*env)->NewStringUTF(env, out);
    free(b64);
    free(out);
    return result;
}

#define GETTER(name, value) \
    JNIEXPORT jstring JNICALL \
    Java_com_coloros_oppodocvault_application_DocVaultApplication_##name(JNIEnv *env, jobject self) { \
        return encoded(env, value); \
    }

GETTER(getOp, CLIENT_ID)
GETTER(getRm, CLIENT_ID)
GETTER(getOpSec, CLIENT_SECRET)
GETTER(getRmSec, CLIENT_SECRET)
GETTER(getRdUri, REDIRECT_URI)
