/*
 * Checks where app start leads. Without a stored session the splash opens login and leaves nothing
 * behind it. A session stored by loginAs opens main on the next launch, and only a positive uid
 * together with a token counts as a session.
 */
package com.albevel.doctor.biz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.prefs.UserPrefs;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void withoutSessionTheSplashOpensLogin() {
        launch();
        assertTrue(phone.top() instanceof LoginActivity);
        // The IM socket object already exists before anyone logs in.
        assertNotNull(AppManager.getInstance().getImSocket());
        // The splash finished: back on the login screen leaves the app.
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void loginWithSmsCodeOpensMain() {
        loginAs("13800000001");
    }

    @Test
    public void storedSessionOpensMainOnTheNextStart() {
        loginAs("13800000001");
        phone.close();
        launch();
        assertTrue(phone.top() instanceof MainActivity);
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void aSessionNeedsAPositiveUidAndAToken() {
        UserPrefs prefs = new UserPrefs(AppManager.getInstance());
        // A uid with no token, and then a token with uid zero, must both still open login.
        prefs.setUid(1);
        launch();
        assertTrue(phone.top() instanceof LoginActivity);
        phone.close();
        prefs.setUid(0);
        prefs.setToken("abc");
        launch();
        assertTrue(phone.top() instanceof LoginActivity);
    }
}
