/*
 * A plain holder that Firebase fills from, and writes to, a room's child nodes through its public
 * getters, setters and implicit no-argument constructor. Every field is a string and is null when
 * a stored node lacks it.
 */
package com.dravator.indian.girls.model;

/**
 * One chat message as stored under a room's node. msg holds the URL-encoded text.
 */
public class Data_model {
    public String user_id;
    public String msg;
    public String user_name;
    public String time;
    public String img_path;

    public String getUser_id() {
        return user_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTime() {
        return time;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
