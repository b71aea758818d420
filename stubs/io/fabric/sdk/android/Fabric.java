// Stand-in for Fabric's crash reporting, which needs its service: it logs through android.util.Log.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void e(String tag, String text) {
            Log.e(tag, String.valueOf(text));
        }
    }
}
