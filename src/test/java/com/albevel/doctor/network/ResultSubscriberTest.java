package com.albevel.doctor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.biz.LoginActivity;
import com.albevel.doctor.model.network.Result;

import org.junit.Test;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ResultSubscriberTest extends AppTestSupport {

    @Test
    public void aNetworkFailureShowsTheToastAndStopsLoadingAndRefreshing() {
        loginAs("13800000001");
        phone.tap("tab_id2");
        // The swipe layout must be on screen before the servers go down; otherwise the drag below
        // finds nothing.
        waitUntil(() -> phone.find("swipe_layout") != null);
        // With the servers stopped, the refresh fails at the network level rather than with an
        // answer code.
        servers.stop();
        // A downward drag of 300 px is a pull-to-refresh.
        phone.drag("swipe_layout", 0, 300);
        assertTrue(phone.describe(), phone.waitFor(() -> "网络错误，请检查网络连接".equals(phone.lastToast()), 8000));
        // After the failure, no loading dialog may still be showing.
        assertNull(phone.topDialog());
        assertFalse(((SwipeRefreshLayout) phone.find("swipe_layout")).isRefreshing());
    }

    @Test
    public void eachAnswerCodeShowsTheServersTextOrItsMessage() {
        launch();
        ApiService api = RetrofitClient.getInstance().retrofit.create(ApiService.class);
        RequestParams badMobile = new RequestParams();
        badMobile.put("mobile", "123");
        assertEquals("手机号格式不正确", answer(api.sendVerifyCode(badMobile.addSign())));
        // The signature is added before the mobile number is put, so the number is outside it and
        // the server reports a bad signature.
        RequestParams badSign = new RequestParams().addSign();
        badSign.put("mobile", "13800000001");
        assertEquals("签名错误", answer(api.sendVerifyCode(badSign)));
        RequestParams badAppId = new RequestParams();
        badAppId.put("appid", "other");
        assertEquals("appid 无效", answer(api.sendVerifyCode(badAppId.addSign())));
        // A request with no token is refused with the login prompt.
        assertEquals("请先登录", answer(api.getHospitalList(new RequestParams().addSign())));
        // Without the server's text each code shows its own message; 5 and unknown codes the general one.
        String[] messages = {"参数错误", "签名错误", "应用错误", "应用异常", "请求失败，请稍后重试", "未授权的访问", "请求失败，请稍后重试"};
        // Index code - 1 picks the expected message; the seventh pass sends 99 as an unknown code,
        // so code 5 gives messages[4] and 99 gives messages[6], both the general text.
        for (int code = 1; code <= 7; code++) {
            Result<Void> result = new Result<>();
            result.code = code == 7 ? 99 : code;
            assertEquals(messages[code - 1], answer(Observable.just(result)));
        }
        RequestParams expired = new RequestParams();
        expired.put("token", "expired");
        // An expired token shows the expiry message and sends the app to the login screen;
        // settle() lets that screen start.
        assertEquals("登录已过期，请重新登录", answer(api.getHospitalList(expired.addSign())));
        phone.settle();
        assertTrue(phone.top() instanceof LoginActivity);
    }

    /** Sends the call as DoctorApi does and returns what the subscriber showed; fails on onSuccess. */
    private <T> String answer(Observable<Result<T>> call) {
        // A one-element array lets the anonymous subscriber set the flag from inside its callback.
        boolean[] done = new boolean[1];
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<T>(null, false) {
                    @Override
                    public void onSuccess(T data) {
                        // Every case in this test expects an error, so reaching success fails the
                        // test.
                        throw new AssertionError("success");
                    }

                    @Override
                    public void onComplete() {
                        // The subscriber's own completion handling still runs before the flag is
                        // set.
                        super.onComplete();
                        done[0] = true;
                    }
                });
        // The toast is read only after the call has completed on the main thread.
        waitUntil(() -> done[0]);
        return phone.lastToast();
    }
}
