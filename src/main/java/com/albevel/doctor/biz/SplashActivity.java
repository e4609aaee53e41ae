/*
 * Opens MainActivity when stored preferences hold a positive user id and a non-empty token, and
 * LoginActivity otherwise.
 */
package com.albevel.doctor.biz;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.albevel.doctor.activity.BaseFragmentActivity;
import com.albevel.doctor.prefs.UserPrefs;

public class SplashActivity extends BaseFragmentActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        UserPrefs prefs = new UserPrefs(getApp());
        int userid = prefs.getUid();
        String token = prefs.getToken();

        Intent intent;
        if(userid>0 && !TextUtils.isEmpty(token)){
            intent = new Intent(this,MainActivity.class);
        }else{
            intent = new Intent(this,LoginActivity.class);
        }
        startActivity(intent);
        // finish() keeps the splash out of the back stack.
        finish();
    }
}
