/*
 * Keeps a user's uid, token, name and phone in a private preferences file named "user", each
 * behind a getter and setter.
 */
package com.albevel.doctor.prefs;

import android.content.Context;

public final class UserPrefs extends PrefsBase {

    private final String uidKey = "uid";
    private final String tokenKey="token";
    private final String nameKey="name";
    private final String phoneKey="phone";
    public UserPrefs(Context context) {
        super(context);
        // Assigns prefs before any getter can run, as PrefsBase requires; the getters return 0 or
        // an empty string when nothing was saved.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void setUid(int uid){
        putInt(uidKey,uid);
    }
    public int getUid(){
        return getInt(uidKey,0);
    }

    public String getName() {
        return getString(nameKey,"");
    }

    public void setName(String name) {
        putString(nameKey,name);
    }

    public void setToken(String token){
        putString(tokenKey,token);
    }
    public String getToken(){
        return getString(tokenKey,"");
    }

    public String getPhone(){
        return getString(phoneKey,"");
    }
    public void setPhone(String phone){
        putString(phoneKey,phone);
    }
}
