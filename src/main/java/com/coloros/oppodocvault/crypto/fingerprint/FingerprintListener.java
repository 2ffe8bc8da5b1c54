/*
 * Receives fingerprint outcomes: an error code with a label, or success.
 */
package com.coloros.oppodocvault.crypto.fingerprint;

public interface FingerprintListener {

  public void onError(int errorCode, String from);
  public void onSuccess(String success);
}
