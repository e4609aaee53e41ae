/*
 * Abstracts event-bus subscription and the posting of string messages, normal or sticky.
 */
package com.albevel.doctor.cache;

public interface EventBusWrapper {

    void register(Object obj);

    void unregister(Object obj);

    void post(String messageId);

    void postSticky(String messageId);

}
