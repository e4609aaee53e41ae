/*
 * Holds one SessionMessage given at construction and returns it unchanged, with no way to replace
 * it.
 */
package com.albevel.doctor.biz.im;

import com.albevel.doctor.model.im.SessionMessage;

public class MessageWrapper {
    private SessionMessage message;

    public MessageWrapper(SessionMessage message){
        this.message=message;
    }

    public SessionMessage getMessage() {
        return message;
    }
}
