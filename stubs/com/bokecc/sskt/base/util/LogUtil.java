/* Stand-in for the classroom SDK's logger (not the real SDK): hands on to android.util.Log. */
package com.bokecc.sskt.base.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
