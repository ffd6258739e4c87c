/*
 * Holds one user's email, Firebase token, image path, id and name as five public String fields,
 * each with a plain getter and setter. No setter validates or copies its input, so any field may
 * be null until it is set.
 */
package com.dravator.indian.girls.model;

public class User_info_model {
    public String email_id;
    public String fire_token;
    public String img_path;
    public String user_id;
    public String user_name;

    public String getEmail_id() {
        return email_id;
    }

    public String getFire_token() {
        return fire_token;
    }

    public String getImg_path() {
        return img_path;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public void setFire_token(String fire_token) {
        this.fire_token = fire_token;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
