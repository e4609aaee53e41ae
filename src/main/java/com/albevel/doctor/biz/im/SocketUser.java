package com.albevel.doctor.biz.im;

import java.io.Serializable;

/**
 * Sent as "user_online" once the IM socket connects, serialized by Gson as
 * {"userType":..,"token":".."}: the user id stored at login and the session token.
 */
public class SocketUser implements Serializable {

    private int userType;
    private String token;

    public SocketUser(int userType, String token) {
        this.userType = userType;
        this.token = token;
    }
}
