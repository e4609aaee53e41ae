/*
 * Implements EventBusWrapper by forwarding each call to greenrobot EventBus's default instance,
 * passing the string messages straight through as the event objects.
 */
package com.albevel.doctor.cache;

public class EventBusWrapperImpl implements EventBusWrapper {

    @Override
    public void register(Object obj) {
        // Register and unregister test the same isRegistered(obj) result with opposite senses.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(obj)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(obj);
        }
    }

    @Override
    public void unregister(Object obj) {
        // The guard makes a repeated register or unregister for the same object do nothing.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(obj)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(obj);
        }
    }

    @Override
    public void post(String message) {
        org.greenrobot.eventbus.EventBus.getDefault().post(message);
    }

    @Override
    public void postSticky(String message) {
        // EventBus keeps the most recent sticky String, so a sticky subscriber that registers
        // later still receives it.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(message);
    }


}
