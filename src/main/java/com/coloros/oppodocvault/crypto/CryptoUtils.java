/*
 * Static helpers for encryption, hashing and hex conversion. encrypt and decrypt use the one AES
 * key held by the shared KeyManager, whose construction when this class loads creates the key if
 * absent. Ciphertext travels as a hex string of ciphertext followed by its random 16-byte IV, and
 * decrypt splits off that tail. The hash helpers return null on any exception instead of throwing,
 * and decodeShifted turns a list of shifted hex values back into text.
 */
package com.coloros.oppodocvault.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static KeyManager keyManager = new KeyManager();

    public static String encrypt(String text)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, IOException, BadPaddingException, IllegalBlockSizeException {
        // A null text or a missing key both yield null rather than an exception.
        if (text == null) return null;

        String base64Encoded = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        byte[] data = Base64.decode(base64Encoded, Base64.DEFAULT);
        SecretKey key = keyManager.getKey();
        if (key == null) return null;

        byte[] iv = new byte[16];
        SecureRandom randomSecureRandom = SecureRandom.getInstance("SHA1PRNG");
        // A fresh IV per call makes equal plaintexts encrypt to different output.
        randomSecureRandom.nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        byte[] enc = cipher.doFinal(data);

        // Output layout: ciphertext followed by the 16-byte IV, hex encoded
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(enc);
        baos.write(iv);

        // For example, a 5-byte text pads to one 16-byte block, plus the 16-byte IV gives 32
        // bytes, or 64 hex characters.
        return toHex(baos.toByteArray());
    }


    public static String decrypt(String text)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException,
            InvalidAlgorithmParameterException, IOException, BadPaddingException, IllegalBlockSizeException {
        if (text == null) return null;

        // The bytes in data are exactly those decoded from the hex input.
        String base64Encoded = Base64.encodeToString(fromHex(text), Base64.DEFAULT);
        byte[] data = Base64.decode(base64Encoded, Base64.DEFAULT);
        SecretKey key = keyManager.getKey();
        if (key == null) return null;

        int blockSize = 16;
        // The last 16 bytes are the IV written by encrypt; everything before them is ciphertext.
        byte[] iv = Arrays.copyOfRange(data, data.length - blockSize, data.length);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        byte[] content = Arrays.copyOfRange(data, 0, data.length - blockSize);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        byte[] dec = cipher.doFinal(content);

        return new String(dec, StandardCharsets.UTF_8);
    }


    private static String toHex(byte[] byteArray) {
        StringBuilder result = new StringBuilder(2 * byteArray.length);
        for (int i = 0; i < byteArray.length; i++) {
            // Values below 0x10 get a leading zero so each byte becomes exactly two digits, for
            // example 0x0A becomes "0a".
            if ((byteArray[i] & 0xff) < 0x10) {
                result.append("0");
            }
            result.append(Long.toString(byteArray[i] & 0xff, 16));
        }
        return result.toString();
    }

    /**
     * Reads two digits per byte, for example "0aff" gives 0x0A and 0xFF; the string length must be
     * even.
     */
    private static byte[] fromHex(String hexString) {
        int len = hexString.length();
        byte[] byteArray = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return byteArray;
    }


    public static String sha256(final String base) {
        try{
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes(StandardCharsets.UTF_8));
            final byte[] hash = digest.digest();
            BigInteger bi = new BigInteger(1,hash);
            // The width is 64 for SHA-256, so leading zero bytes are kept as leading zeros in the
            // hex output.
            final StringBuilder hexString = new StringBuilder (String.format("%0" + (hash.length*2) + "x", bi));

            return hexString.toString();
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    public static String hmacFile(File file, String secretKey) {
        try (FileInputStream fip = new FileInputStream(file))
        {
            // The buffer is sized to the file length as an int, and the bytes read are passed to
            // hmac.
            byte[] fileContent = new byte[(int) file.length()];
            fip.read(fileContent);

            return hmac(fileContent, secretKey);
        }
        catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the HMAC-SHA256 of data as Base64 without line breaks, or null if the key or data
     * cause any exception.
     */
    public static String hmac(byte[] data, String secretKey) {
        try
        {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            final String hash = Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);

            return hash;
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    // Input is a ", "-separated list of hex values; each value shifted right by 5 gives one byte
    public static String decodeShifted(String text){
        // For example "c20" is 3104 in decimal, and 3104 >> 5 is 97, giving the byte 97; any
        // shifted value above 127 makes Byte.valueOf throw.
        String[] values = text.split(", ");
        String[] dec = new String[values.length];
        int idx = 0;
        for (String val : values) {
            int intVal = Integer.parseInt(val, 16);
            intVal = intVal >> 5;
            val = String.valueOf(intVal);
            dec[idx++] = val;
        }

        byte[] outbyte = new byte[dec.length];
        for(idx = 0; idx < dec.length; idx++){
            Byte bval = Byte.valueOf(dec[idx]);
            outbyte[idx] = bval;
        }

        String outString = new String(outbyte, StandardCharsets.UTF_8);
        return outString;
    }
}
