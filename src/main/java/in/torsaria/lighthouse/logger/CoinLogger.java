/*
 * Gates Android logcat output behind process-wide static flags. Debug and error calls first check
 * their flag, then drop any call whose tag or message is null or empty, and prefix the tag so that
 * all SDK lines share one marker.
 */
package in.torsaria.lighthouse.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log functionality.
 */
public class CoinLogger {
    private static boolean IS_DEBUG_ENABLE = true;
    private static boolean IS_SDK_DEBUG_ENABLE = true;
    private static boolean IS_ERROR_ENABLED = true;
    private static final String LOG_TAG = "Coinn_Loger";

    public static void enableLogs() {
        IS_DEBUG_ENABLE = true;
        IS_ERROR_ENABLED = true;
    }

    /**
     * Turns off debug and error output together. The flags are static, so this affects every
     * caller in the process.
     */
    public static void disableLogs() {
        IS_DEBUG_ENABLE = false;
        IS_ERROR_ENABLED = false;
    }

    public static void debug(String tag, String message) {
        if (isEnableLogs() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
            Log.d("**CoinnSDK** " + tag, message);
        }
    }

    /**
     * Checks only IS_SDK_DEBUG_ENABLE, which enableLogs and disableLogs leave unchanged, so these
     * lines still print after disableLogs.
     */
    public static void sdkDebug(String tag, String message) {
        if (IS_SDK_DEBUG_ENABLE && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
            Log.d("**CoinnSDK** " + tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (isEnableErrors() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
            Log.e("**CoinnSDK**ERROR* " + tag, message);
        }
    }

    public static boolean isEnableLogs() {
        return IS_DEBUG_ENABLE;
    }

    public static boolean isEnableErrors() {
        return IS_ERROR_ENABLED;
    }
}
