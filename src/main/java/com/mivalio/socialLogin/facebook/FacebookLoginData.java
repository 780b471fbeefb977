package com.mivalio.socialLogin.facebook;

import java.io.Serializable;

/**
 * The Facebook user's profile as read after sign-in.
 */
public class FacebookLoginData implements Serializable {
    private final String socialUserID;
    private final String firstName;
    private final String lastName;
    private final String email;

    public FacebookLoginData(String socialUserID, String firstName, String lastName, String email) {
        this.socialUserID = socialUserID;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getSocialUserID() {
        return socialUserID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "FacebookLoginData{id=" + socialUserID + ", name=" + firstName + " " + lastName + ", email=" + email + "}";
    }
}
