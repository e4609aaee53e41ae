/*
 * Chat participant that implements the imui library's IUser interface. It maps its int uid, name
 * and avatar to the id, display name and avatar path that the interface asks for.
 */
package com.albevel.doctor.model.home;

import cn.jiguang.imui.commons.models.IUser;

import java.io.Serializable;

public class User implements IUser, Serializable{
    int uid;
    String name;
    String avatar;

    public User(int uid, String name, String avatar)
    {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Turns the int id into text, e.g. uid 42 gives "42".
     */
    @Override
    public String getId() {
        return String.valueOf(uid);
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getAvatarFilePath() {
        return avatar;
    }

    @Override
    public String toString() {
        return "User{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
