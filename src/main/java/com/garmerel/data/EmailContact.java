/*
 * Wraps one email address in a bean with a getter and setter, and nothing here validates it.
 */
package com.garmerel.data;

public class EmailContact {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
