/*
 * Pairs a certificate's name with its text in plain mutable fields. The no-argument constructor
 * leaves both null for filling through setters, and the other constructor sets both at once.
 */
package com.wellato.middleware.dbcommons.entity;

/**
 * A server certificate the connectors trust: its name and its PEM text.
 */
public class ServerCertificate {

    private String name;
    private String certificate;

    public ServerCertificate() {
    }

    public ServerCertificate(String name, String certificate) {
        this.name = name;
        this.certificate = certificate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
