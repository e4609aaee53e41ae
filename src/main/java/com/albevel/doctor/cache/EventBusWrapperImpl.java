package com.albevel.doctor.cache;

/**
 * Every method goes through EventBus.getDefault(), so all wrapper instances share one process-wide
 * bus.
 */
public class EventBusWrapperImpl implements EventBusWrapper {

    @Override
    public void register(Object obj) {
        // Register and unregister test the same b(obj) result with opposite senses.
        if (!org.greenrobot.eventbus.EventBus.getDefault().b(obj)) {
            org.greenrobot.eventbus.EventBus.getDefault().a(obj);
        }
    }

    @Override
    public void unregister(Object obj) {
        if (org.greenrobot.eventbus.EventBus.getDefault().b(obj)) {
            org.greenrobot.eventbus.EventBus.getDefault().c(obj);
        }
    }

    @Override
    public void post(String message) {
        org.greenrobot.eventbus.EventBus.getDefault().d(message);
    }

    @Override
    public void postSticky(String message) {
        org.greenrobot.eventbus.EventBus.getDefault().e(message);
    }


}
