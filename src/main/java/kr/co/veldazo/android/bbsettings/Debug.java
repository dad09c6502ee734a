/*
 * Wraps android.util.Log under one tag. Every method logs only while the public, mutable DEBUG
 * flag is true, and that flag starts from the build's DEBUG value.
 */
package kr.co.veldazo.android.bbsettings;

import android.util.Log;

public class Debug {
    public final static String LOG_TAG = "BBSettings";
    public static boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Uses the tag "test_" plus type instead of LOG_TAG.
     */
    static public void logTest(String type, String msg){
        if(DEBUG) Log.d("test_" + type, msg);
    }
    static public void logD(String msg){
        if(DEBUG) Log.d(LOG_TAG, msg);
    }
    static public void logI(String msg){
        if(DEBUG) Log.i(LOG_TAG, msg);
    }
    static public void logW(String msg){
        if(DEBUG) Log.w(LOG_TAG, msg);
    }
    static public void logE(String msg){
        if(DEBUG) Log.e(LOG_TAG, msg);
    }
    static public void logV(String msg){
        if(DEBUG) Log.v(LOG_TAG, msg);
    }

}
