/*
 * Lazily creates one shared EventBusWrapperImpl on the first getInstance call and returns that
 * same object on every later call.
 */
package com.albevel.doctor.cache;

public class EventBusHolder {
    private static volatile EventBusWrapper instance;

    public static EventBusWrapper getInstance() {
        if (instance == null) {
            synchronized (EventBusHolder.class) {
                if (instance == null) {
                    instance = new EventBusWrapperImpl();
                }
            }
        }
        return instance;
    }

}
