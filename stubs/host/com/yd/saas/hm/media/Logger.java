// Stand-in for the mediation host: its logger, handed to every adapter.
package com.yd.saas.hm.media;

import android.util.Log;

public class Logger {

    /**
     * Internal info log of the host and its adapters.
     */
    public static void iInner(String tag, String msg) {
        Log.i(tag, msg);
    }
}
