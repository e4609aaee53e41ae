package com.albevel.doctor.biz;

import static org.junit.Assert.assertTrue;

import com.albevel.doctor.AppTestSupport;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void withoutSessionTheSplashOpensLogin() {
        launch();
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void loginWithSmsCodeOpensMain() {
        loginAs("13800000001");
    }
}
