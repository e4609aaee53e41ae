/*
 * Covers signed requests. An SMS code request made through DoctorApi reaches the server, and its
 * success callback runs on the main looper's thread with no dialog left open. addSign adds the app
 * id and an MD5 sign built from the sorted pairs followed by the secret.
 */
package com.albevel.doctor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.albevel.doctor.AppTestSupport;
import com.albevel.stubs.server.Sms;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RequestParamsTest extends AppTestSupport {

    @Test
    public void aSignedRequestIsAnsweredOnTheMainThread() {
        launch();
        // A one-element array lets the anonymous subscriber record the thread it ran on.
        Thread[] answeredOn = new Thread[1];
        DoctorApi.getInstance().sendSmsCode("13800000005", 1, new ResultSubscriber<Void>(null) {
            @Override
            public void onSuccess(Void data) {
                answeredOn[0] = Thread.currentThread();
            }
        });
        waitUntil(() -> answeredOn[0] != null);
        assertSame(Looper.getMainLooper().getThread(), answeredOn[0]);
        assertNotNull(Sms.lastCode("13800000005"));
        assertEquals(null, phone.topDialog());
    }

    @Test
    public void theSignIsTheMd5OfTheSortedPairsAndTheSecret() throws Exception {
        launch();
        RequestParams params = new RequestParams();
        params.put("type", "1");
        // An empty value still takes part in the sign, as name= in the text below shows.
        params.put("name", "");
        params.put("mobile", "13800000001");
        params.addSign();
        String appId = System.getProperty("ywt.appid");
        assertEquals(appId, params.get("appid"));
        // The keys are joined in ascending order as key=value with &, and the secret follows with
        // no separator.
        String text = "appid=" + appId + "&mobile=13800000001&name=&type=1" + System.getProperty("ywt.secret");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Lowercase hex padded to 32 digits, since BigInteger drops leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get("sign"));
    }
}
