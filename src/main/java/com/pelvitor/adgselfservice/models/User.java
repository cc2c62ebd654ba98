/*
 * Keeps the single session user in LocalDatabase. write replaces any stored user, and read returns
 * it, or null when none is stored.
 */
package com.pelvitor.adgselfservice.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The session user. Login fills it with the api_token and its customer; the password reset keeps
 * only the email and the reset token.
 */
public class User {

    @Expose public int user_id;
    @Expose public String name;
    @Expose public String email;
    @Expose public String password;
    @Expose public String password_confirmation;
    @Expose public String customer_code;
    @Expose public String api_token;
    @Expose public String token;
    @Expose public Customer customer;

    public static User read() {
        ArrayList<User> rows = LocalDatabase.readAll(User.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void write(User user) {
        // Clearing first keeps one user, so read always returns the latest login or reset data
        // written.
        LocalDatabase.deleteAll(User.class);
        LocalDatabase.insert(User.class, user);
    }

    public static void deleteAll() {
        LocalDatabase.deleteAll(User.class);
    }
}
