/*
 * Immutable snapshot of the member's email, name and phone. All three fields are set once in the
 * constructor and have no setters, so any change needs a new object.
 */
package com.fendabex.model;

/**
 * The signed-in member's profile as kept in the preferences.
 */
public class UserInfo {

    private String email;
    private String name;
    private String phone;

    public UserInfo(String email, String name, String phone) {
        this.email = email;
        this.name = name;
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /**
     * The mobile number.
     */
    public String getPhone() {
        return phone;
    }
}
