/*
 * Holds the analytics settings that TACAnalyticsService copies into the statistics SDK when it
 * starts. An instance comes only from the private (Context, JSONObject) constructor, which
 * TACApplicationOptions reaches by reflection. The constructor takes the app key from the
 * service's JSON node and the channel from manifest meta-data, and every other field keeps its
 * default. The public setters change one field and return the same instance, so calls can be
 * chained before the service reads the fields.
 */
package com.tencent.tac.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * TAC 移动统计分析服务配置
 * 由 {@link com.tencent.tac.option.TACApplicationOptions} 根据配置文件中的
 * "analytics" 节点创建。
 * <p>
 * 参考示例：
 * <pre>
 * {
 *
 *    "services" : {
 *        "analytics" : {
 *            "appKey" : "A1,B2,C3,DE4"
 *        }
 *    }
 *
 * }
 * </pre>
 */
public final class TACAnalyticsOptions {

    /**
     * 30 * 1000 = 30,000 ms. The service narrows this value to an int through a Double, so values
     * above the int range become Integer.MAX_VALUE.
     */
    long sessionTimeoutMillis = 30 * 1000;
    boolean multiProcess = true;
    String appKey;
    String channel;
    boolean enableTLink = false;
    boolean enableAutoTrackPageView = true;
    TACAnalyticsStrategy strategy = TACAnalyticsStrategy.BATCH;
    boolean enableWifiInstantSend = false;
    /**
     * The service passes this value to StatConfig.setMaxBatchReportCount.
     */
    int minBatchReportCount = 30;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms. The service divides by 60,000 and sends 180 minutes.
     */
    long sendPeriodMillis = 3 * 60 * 60 * 1000;
    int maxSendRetryCount = 3;
    long maxReportEventLength = 4096;
    int maxParallelTimingEvents = 4096;
    int maxSessionStatReportCount = 0;
    int maxDaySessionNumbers = 100;
    int maxStoreEventCount = 500000;

    private TACAnalyticsOptions(Context context, JSONObject config) {
        // optString returns an empty string rather than null when "appKey" is absent.
        appKey = config.optString("appKey");
        // The channel is null when the manifest has no such entry. The service then skips setting
        // an install channel, unless setChannel supplies one later.
        channel = getChannelFromMetadata(context);
    }

    /**
     * Reads the "com.tencent.tac.channel" meta-data entry from the manifest as a string; a numeric
     * value, which the platform keeps as a number, gives its text.
     * Returns null when there is no meta-data or the package lookup fails.
     */
    private String getChannelFromMetadata(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return null;
            }
            Object channel = appInfo.metaData.get("com.tencent.tac.channel");
            return channel != null ? String.valueOf(channel) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public TACAnalyticsOptions sessionTimeoutMillis(long val) {
        sessionTimeoutMillis = val;
        return this;
    }

    public TACAnalyticsOptions setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TACAnalyticsOptions multiProcess(boolean val) {
        multiProcess = val;
        return this;
    }

    private TACAnalyticsOptions setTLinkEnabled(boolean val) {
        enableTLink = val;
        return this;
    }

    public TACAnalyticsOptions setAutoTrackPageViewEnabled(boolean enableAutoTrackPageView) {
        this.enableAutoTrackPageView = enableAutoTrackPageView;
        return this;
    }

    public TACAnalyticsOptions setWifiInstantSendEnabled(boolean val) {
        enableWifiInstantSend = val;
        return this;
    }

    public TACAnalyticsOptions minBatchReportCount(int val) {
        minBatchReportCount = val;
        return this;
    }

    /**
     * Only whole minutes reach the SDK, so any value under 60,000 becomes 0 minutes.
     */
    public TACAnalyticsOptions sendPeriodMillis(long val) {
        sendPeriodMillis = val;
        return this;
    }

    /**
     * The service maps the constant to StatReportStrategy by its name, so each constant needs an
     * SDK constant with the same name. Otherwise valueOf throws IllegalArgumentException.
     */
    public TACAnalyticsOptions strategy(TACAnalyticsStrategy val) {
        strategy = val;
        return this;
    }
}
