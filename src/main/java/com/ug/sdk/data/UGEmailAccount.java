package com.ug.sdk.data;

/**
 * The last email account used to log in, kept to pre-fill the email login page.
 */
public class UGEmailAccount {

    private String email;
    private String password;

    public UGEmailAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
