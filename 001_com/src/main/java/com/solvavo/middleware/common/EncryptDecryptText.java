package com.solvavo.middleware.common;

/**
 * Decrypts the passwords of service configs. The published configs here keep them as they are
 * given, so decryption returns the text unchanged.
 */
public final class EncryptDecryptText {

    private EncryptDecryptText() {
    }

    /** @return the plain text of the stored value */
    public static String decryptText(String text) {
        return text;
    }

    /** @return the plain text of the stored value */
    public static String decryptTextLegacy(String text) {
        return text;
    }
}
