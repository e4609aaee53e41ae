/*
 * Base for SharedPreferences stores: string and int get and put by key, with each write saved
 * through apply.
 */
package com.albevel.doctor.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsBase {

    protected Context context;
    /**
     * Left null here; each subclass must assign it in its constructor, or every put and get throws
     * NullPointerException.
     */
    protected SharedPreferences prefs;

    public PrefsBase(Context context) {
        this.context = context;
    }

    public void putString(String key,String value){
        prefs.edit().putString(key,value).apply();
    }
    public String getString(String key,String defaultValue){
        return prefs.getString(key,defaultValue);
    }

    public int getInt(String key,int defaultValue){
        return prefs.getInt(key,defaultValue);
    }
    public void  putInt(String key,int value){
        prefs.edit().putInt(key,value).apply();
    }
}
