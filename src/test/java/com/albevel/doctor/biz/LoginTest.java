/*
 * Drives the login screen and the login dialog end to end against stub servers. It covers
 * requesting an SMS code, checking phone, code and password input, storing the session on success,
 * and the get-code button's countdown. Input goes through the phone helper, and waitUntil covers
 * asynchronous server replies. The stub Sms record and store are read directly to confirm what
 * reached the server. The countdown helpers parse the button label from phone.describe and advance
 * the main looper's clock to watch it tick down and reset.
 */
package com.albevel.doctor.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.activity.BaseFragmentActivity;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.home.fragment.LoginFragment;
import com.albevel.doctor.prefs.UserPrefs;
import com.albevel.doctor.util.DataCache;
import com.albevel.stubs.server.Sms;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginTest extends AppTestSupport {

    @Test
    public void smsCodeIsSentAndTheButtonCountsDown() {
        launch();
        phone.type("etPhone", "13800000002");
        phone.tap("tvGetCode");
        // The code request is asynchronous, so the test waits for the sent toast before reading
        // the stub SMS record.
        waitUntil(() -> "验证码已发送".equals(phone.lastToast()));
        assertNotNull(Sms.lastCode("13800000002"));
        assertCountdown();
    }

    @Test
    public void aWrongPhoneSendsNoCode() {
        launch();
        // Ten digits, an eleven-digit number starting with 2, and an empty field must each be
        // refused before any request is sent.
        for (String wrong : new String[] {"1380000000", "23800000002", ""}) {
            phone.type("etPhone", wrong);
            phone.tap("tvGetCode");
            assertEquals("请输入正确的手机号", phone.lastToast());
            // Running the phone for 300 ms gives any request that did go out time to reach the
            // stub, so the null check below means something.
            phone.run(300);
            assertNull(Sms.lastCode(wrong));
            // The button still shows its original label, so no countdown started.
            assertNotNull(phone.find("获取验证码"));
        }
    }

    @Test
    public void loginStoresTheSessionAndClosesTheLoginScreen() {
        loginAs("13800000001");
        UserPrefs prefs = new UserPrefs(AppManager.getInstance());
        // In the stub's token table, the stored token maps to uid 1, which ties the saved session
        // to the server-side login.
        assertEquals(Integer.valueOf(1), servers.store().tokens.get(prefs.getToken()));
        assertEquals(prefs.getToken(), AppManager.getInstance().getToken());
        assertEquals("13800000001", prefs.getPhone());
        assertEquals(1, prefs.getUid());
        assertEquals("张明", prefs.getName());
        assertEquals("张明", DataCache.getInstance().getDoctorInfo().getName());
        assertEquals("张明", DataCache.getInstance().getUser(1).getName());
        assertEquals("登录成功", phone.lastToast());
        // Login finished the login screen, so back from main leaves no activity.
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void anEmptyOrWrongCodeDoesNotLogIn() {
        launch();
        phone.type("etPhone", "138000000");
        phone.tap("tvConfirm");
        assertEquals("请输入正确的手机号", phone.lastToast());
        phone.type("etPhone", "13800000003");
        // A single space counts as no code at all.
        phone.type("etPsw", " ");
        phone.tap("tvConfirm");
        assertEquals("请输入验证码", phone.lastToast());
        phone.type("etPsw", "12345");
        phone.tap("tvConfirm");
        // A wrong code is rejected by the server. The error shows both in tvWrong and as a toast,
        // the login screen stays, and the stored token remains empty.
        waitUntil(() -> phone.find("tvWrong") != null);
        assertEquals("验证码错误", ((TextView) phone.find("tvWrong")).getText().toString());
        assertEquals("验证码错误", phone.lastToast());
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("", new UserPrefs(AppManager.getInstance()).getToken());
    }

    /**
     * An EventBus subscriber that collects every String event posted while it is registered. The
     * dialog test looks in it for the login-success event.
     */
    public static class Events {
        final List<String> posted = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            posted.add(event);
        }
    }

    @Test
    public void theLoginDialogChecksPhoneThenPasswordAndLogsIn() {
        launch();
        Events events = new Events();
        EventBus.getDefault().register(events);
        ((BaseFragmentActivity) phone.top()).enqueueDialogFragment(new LoginFragment());
        phone.settle();
        phone.type("etPhone", "1380000000");
        phone.type("etPsw", "doc");
        phone.tap("tvConfirm");
        assertEquals("请输入正确的手机号", phone.lastToast());
        phone.type("etPhone", "13800000004");
        // Five characters and a value containing a hyphen are both refused by the password rule.
        // The eight-character letters-and-digits value that follows passes.
        for (String wrong : new String[] {"doc04", "doctor-04"}) {
            phone.type("etPsw", wrong);
            phone.tap("tvConfirm");
            assertEquals("请输入6-20位字母或数字的密码", phone.lastToast());
        }
        phone.type("etPsw", "doctor04");
        phone.tap("tvConfirm");
        // The dialog closing marks the end of the asynchronous login.
        waitUntil(() -> phone.topDialog() == null);
        // The default bus is shared, so the subscriber is removed before asserting and later posts
        // cannot leak into other tests.
        EventBus.getDefault().unregister(events);
        assertEquals("登录成功", phone.lastToast());
        assertEquals(Integer.valueOf(4), servers.store().tokens.get(AppManager.getInstance().getToken()));
        assertEquals("赵强", DataCache.getInstance().getDoctorInfo().getName());
        assertTrue(events.posted.contains("event_login_success"));
    }

    @Test
    public void theLoginDialogSendsACode() {
        launch();
        ((BaseFragmentActivity) phone.top()).enqueueDialogFragment(new LoginFragment());
        phone.settle();
        phone.type("etPhone", "1380000000");
        phone.tap("tvGetCode");
        assertEquals("请输入正确的手机号", phone.lastToast());
        phone.type("etPhone", "13800000006");
        phone.tap("tvGetCode");
        waitUntil(() -> "验证码已发送".equals(phone.lastToast()));
        assertNotNull(Sms.lastCode("13800000006"));
        assertCountdown();
    }

    @Test
    public void theLoginDialogClosedBeforeTheCodeIsSentCountsNothingDown() {
        launch();
        LoginFragment dialog = new LoginFragment();
        ((BaseFragmentActivity) phone.top()).enqueueDialogFragment(dialog);
        phone.settle();
        phone.type("etPhone", "13800000006");
        // Remembered so that the wait below can tell a fresh code from one left over by an earlier
        // request.
        String earlierCode = Sms.lastCode("13800000006");
        // The server answers only once the person has closed the loading dialog and the login dialog.
        synchronized (servers.store()) {
            phone.tap("tvGetCode");
            // The first back closes the loading dialog and the second closes the login dialog,
            // both while the stub cannot answer.
            phone.back();
            phone.back();
        }
        waitUntil(() -> Sms.lastCode("13800000006") != null && !Sms.lastCode("13800000006").equals(earlierCode));
        // After the code arrives, two more seconds give any late callback the chance to start a
        // countdown or reopen the dialog. Neither may happen.
        phone.run(2000);
        assertFalse(dialog.isAdded());
        assertNull(phone.topDialog());
    }

    /** The get-code button in front counts down from 60 s a second at a time and is usable again after it. */
    private void assertCountdown() {
        View button = phone.find("tvGetCode");
        // Read from the label, the value must fall within the first ten seconds of a 60 s
        // countdown, because some time passed while waiting for the reply.
        int left = secondsLeft();
        assertTrue(left + " s", left > 50 && left <= 60);
        assertFalse(button.isEnabled());
        // Advancing the main looper's clock by one second must lower the shown number by exactly
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, secondsLeft());
        // Sixty more seconds outlast whatever remains, after which the original label and the
        // enabled state must return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotNull(phone.find("获取验证码"));
        assertTrue(button.isEnabled());
    }

    private int secondsLeft() {
        // This matches the quoted countdown label in describe's output. For example, "59秒后重新获取"
        // gives 59.
        Matcher shown = Pattern.compile("\"(\\d+)秒后重新获取\"").matcher(phone.describe());
        assertTrue(phone.describe(), shown.find());
        return Integer.parseInt(shown.group(1));
    }
}
