// Stand-in for the analytics SDK client (its report server can't be had here): reports are text
// lines kept in an in-memory queue and logged under one tag; sending logs and drops them.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StatService {

    static final String TAG = "StatService";
    private static final List<String> queue = new ArrayList<>();
    private static final Map<String, Long> begins = new HashMap<>();

    public static void startStatService(Context ctx, String appKey, String version) throws MtaSDkException {
        if (TextUtils.isEmpty(appKey)) {
            throw new MtaSDkException("appKey is empty");
        }
        Log.i(TAG, "start appKey=" + appKey + " version=" + version + " channel=" + StatConfig.installChannel
                + " debug=" + StatConfig.debug + " sessionTimeoutMillis=" + StatConfig.sessionTimeoutMillis
                + " concurrentProcess=" + StatConfig.concurrentProcess + " smartReporting=" + StatConfig.smartReporting
                + " strategy=" + StatConfig.strategy + " maxBatchReportCount=" + StatConfig.maxBatchReportCount
                + " sendPeriodMinutes=" + StatConfig.sendPeriodMinutes + " maxSendRetryCount=" + StatConfig.maxSendRetryCount
                + " maxReportEventLength=" + StatConfig.maxReportEventLength
                + " maxParallelTimingEvents=" + StatConfig.maxParallelTimingEvents
                + " maxSessionStatReportCount=" + StatConfig.maxSessionStatReportCount
                + " maxDaySessionNumbers=" + StatConfig.maxDaySessionNumbers
                + " maxStoreEventCount=" + StatConfig.maxStoreEventCount + " tLink=" + StatConfig.tLink
                + " userId=" + StatConfig.customUserId);
    }

    public static void setContext(Context ctx) {
    }

    public static void registerActivityLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { trackBeginPage(a, a.getClass().getName()); }
            public void onActivityPaused(Activity a) { trackEndPage(a, a.getClass().getName()); }
            public void onActivityCreated(Activity a, Bundle state) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    public static void startNewSession(Context ctx) {
        report("session", "new", "");
    }

    public static void trackBeginPage(Context ctx, String pageName) {
        begin("page", pageName);
    }

    public static void trackEndPage(Context ctx, String pageName) {
        end("page", pageName, "");
    }

    public static void trackCustomKVEvent(Context ctx, String eventId, Properties properties) {
        report("event", eventId, String.valueOf(properties));
    }

    public static void trackCustomEvent(Context ctx, String eventId, String... params) {
        report("event", eventId, Arrays.toString(params));
    }

    public static void trackCustomBeginKVEvent(Context ctx, String eventId, Properties properties) {
        begin("event", eventId);
    }

    public static void trackCustomBeginEvent(Context ctx, String eventId, String... params) {
        begin("event", eventId);
    }

    public static void trackCustomEndKVEvent(Context ctx, String eventId, Properties properties) {
        end("event", eventId, String.valueOf(properties));
    }

    public static void trackCustomEndEvent(Context ctx, String eventId, String... params) {
        end("event", eventId, Arrays.toString(params));
    }

    public static void trackCustomKVTimeIntervalEvent(Context ctx, int seconds, String eventId, Properties properties) {
        report("event", eventId, properties + " " + seconds + "s");
    }

    public static void reportAppMonitorStat(Context ctx, StatAppMonitor monitor) {
        report("monitor", monitor.name, "");
    }

    public static void reportCustomProperty(Context ctx, JSONObject properties) {
        for (String key : (Iterable<String>) properties::keys) {
            StatConfig.customProperties.put(key, properties.optString(key));
        }
        report("property", "user", properties.toString());
    }

    public static synchronized void commitEvents(Context ctx, int maxNumber) {
        for (int i = 0; i < maxNumber && !queue.isEmpty(); i++) {
            Log.i(TAG, "sent " + queue.remove(0));
        }
    }

    public static synchronized void flushDataToDB(Context ctx) {
        SQLiteDatabase db = ctx.openOrCreateDatabase("stat.db", Context.MODE_PRIVATE, null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS reports (line TEXT)");
            db.delete("reports", null, null);
            for (String line : queue) {
                db.execSQL("INSERT INTO reports (line) VALUES (?)", new Object[]{line});
            }
        } finally {
            db.close();
        }
    }

    private static synchronized void begin(String kind, String id) {
        begins.put(kind + " " + id, SystemClock.elapsedRealtime());
    }

    private static synchronized void end(String kind, String id, String values) {
        Long start = begins.remove(kind + " " + id);
        if (start == null) {
            Log.w(TAG, "end without begin: " + kind + " " + id);
            return;
        }
        report(kind, id, (values + " " + (SystemClock.elapsedRealtime() - start) + "ms").trim());
    }

    private static synchronized void report(String kind, String id, String values) {
        String line = kind + " " + id + (values.isEmpty() ? "" : " " + values) + " user=" + StatConfig.customUserId;
        queue.add(line);
        Log.i(TAG, "report " + line);
    }
}
