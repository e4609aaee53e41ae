/*
 * Checks that screens close in response to local broadcasts. A general finish action closes every
 * open activity, and an action equal to an activity's class name closes only activities of that
 * class. Each test opens the login screen through launch plus a second BaseFragmentActivity built
 * directly, then broadcasts through send.
 */
package com.albevel.doctor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.biz.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CloseByBroadcastTest extends AppTestSupport {

    private void send(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        // LocalBroadcastManager hands the intent to receivers on the main looper, so settling lets
        // the receivers and their finish calls run before the assertions read isFinishing.
        phone.settle();
    }

    @Test
    public void finishAllActivityClosesEveryScreen() {
        Activity login = launch().top();
        Activity other = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        send("finish_all_activity");
        assertTrue(login.isFinishing());
        assertTrue(other.isFinishing());
        assertNull(phone.top());
    }

    @Test
    public void aBroadcastNamedAfterAClassClosesOnlyThatClass() {
        Activity login = launch().top();
        Activity other = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        send(BaseFragmentActivity.class.getName());
        assertTrue(other.isFinishing());
        // DialogQueueTest casts the login screen to BaseFragmentActivity, yet it stays open here,
        // so the match is on the exact class name and not on inheritance.
        assertFalse(login.isFinishing());

        send(LoginActivity.class.getName());
        assertTrue(login.isFinishing());
    }
}
