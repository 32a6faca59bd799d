package com.fenvozo.stovesdkcore.models;

/**
 * Whether the member's e-mail is certified, and until when the certification mail stays valid.
 */
public class CertifiedEmailResult extends BaseResult {
    private String email;
    private long expires_in;
    private boolean certified_email;
    private boolean valid_date;

    public CertifiedEmailResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public String getEmail() {
        return email;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public boolean isCertified_email() {
        return certified_email;
    }

    public boolean isValid_date() {
        return valid_date;
    }
}
