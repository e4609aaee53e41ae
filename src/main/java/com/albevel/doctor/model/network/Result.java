package com.albevel.doctor.model.network;

import java.io.Serializable;

/**
 * Every answer of the server, filled by Gson from {"code":0,"info":"...","data":...}. Code 0 is
 * success; any other code carries the server's text in info, and ResultSubscriber routes on it.
 */
public class Result<T> implements Serializable {

    public int code;
    public String info;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getInfo() {
        return info;
    }
}
