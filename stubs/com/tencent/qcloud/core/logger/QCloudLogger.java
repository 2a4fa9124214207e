// Stand-in for the maker's cloud core SDK logger: only the check the library calls.
package com.tencent.qcloud.core.logger;

import android.util.Log;

public class QCloudLogger {

    public static boolean isTagLoggable(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }
}
