package com.wellato.api.auth.common;

import java.io.InputStream;

/*
 * Stand-in for the identity gateway library's integrity check result: whether the body matched
 * its signature, and the body read for the check.
 */
public class Integrity {

    private final boolean integrityPassed;
    private final InputStream inputStream;

    public Integrity(boolean integrityPassed, InputStream inputStream) {
        this.integrityPassed = integrityPassed;
        this.inputStream = inputStream;
    }

    public boolean isIntegrityPassed() {
        return integrityPassed;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
