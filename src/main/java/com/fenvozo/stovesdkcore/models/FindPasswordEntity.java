package com.fenvozo.stovesdkcore.models;

/**
 * Password-reset request body. language is "language-country", e.g. "en-US".
 */
public class FindPasswordEntity {
    private String email;
    private String language;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
