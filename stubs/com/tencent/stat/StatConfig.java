// Stand-in for the analytics SDK client's settings: each setter keeps its value, StatService reads them.
package com.tencent.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {

    static int sessionTimeoutMillis, maxSendRetryCount, maxReportEventLength, sendPeriodMinutes,
            maxBatchReportCount, maxParallelTimingEvents, maxSessionStatReportCount,
            maxDaySessionNumbers, maxStoreEventCount;
    static boolean concurrentProcess, debug, smartReporting, tLink;
    static StatReportStrategy strategy;
    static String appKey, installChannel, customUserId;
    static final Map<String, String> customProperties = new HashMap<>();

    public static void setSessionTimoutMillis(int val) { sessionTimeoutMillis = val; }
    public static void setMaxSendRetryCount(int val) { maxSendRetryCount = val; }
    public static void setEnableConcurrentProcess(boolean val) { concurrentProcess = val; }
    public static void setDebugEnable(boolean val) { debug = val; }
    public static void setEnableSmartReporting(boolean val) { smartReporting = val; }
    public static void setMaxReportEventLength(int val) { maxReportEventLength = val; }
    public static void setSendPeriodMinutes(int val) { sendPeriodMinutes = val; }
    public static void setMaxBatchReportCount(int val) { maxBatchReportCount = val; }
    public static void setStatSendStrategy(StatReportStrategy val) { strategy = val; }
    public static void setMaxParallelTimmingEvents(int val) { maxParallelTimingEvents = val; }
    public static void setMaxSessionStatReportCount(int val) { maxSessionStatReportCount = val; }
    public static void setMaxDaySessionNumbers(int val) { maxDaySessionNumbers = val; }
    public static void setMaxStoreEventCount(int val) { maxStoreEventCount = val; }
    public static void setAppKey(Context context, String val) { appKey = val; }
    public static void setInstallChannel(Context context, String val) { installChannel = val; }
    public static void setTLinkStatus(boolean val) { tLink = val; }
    public static void setCustomUserId(Context context, String val) { customUserId = val; }

    public static String getCustomProperty(Context context, String key) {
        return getCustomProperty(context, key, null);
    }

    public static String getCustomProperty(Context context, String key, String defaultValue) {
        String value = customProperties.get(key);
        return value != null ? value : defaultValue;
    }
}
