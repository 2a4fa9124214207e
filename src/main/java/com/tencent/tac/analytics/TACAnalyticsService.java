/*
 * Connects the TAC service model to the statistics SDK's static StatConfig and StatService API. A
 * single lazily created instance registers itself with TACApplication through the base
 * constructor. start() reads the "analytics" options, copies every setting into StatConfig,
 * applies the current user id and then starts the SDK with the app key. The tracking methods check
 * their arguments and forward to StatService. They use the key-value variant when the event has
 * properties and the argument variant otherwise. User id changes reported by the application reach
 * the SDK through onUserIdChanged.
 */
package com.tencent.tac.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.tac.TACApplication;
import com.tencent.tac.TACBaseService;

import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TAC 分析服务
 */
public class TACAnalyticsService extends TACBaseService {


    /**
     * volatile makes the double-checked locking in getInstance publish only a fully constructed
     * instance to other threads.
     */
    private static volatile TACAnalyticsService instance;

    public static TACAnalyticsService getInstance() {
        if (instance == null) {
            synchronized (TACAnalyticsService.class) {
                if (instance == null) {
                    // The base constructor calls TACApplication.onServiceActive, so the first
                    // getInstance call is also what registers the service.
                    instance = new TACAnalyticsService();
                }
            }
        }
        return instance;
    }

    private TACAnalyticsService() {
    }

    @Override
    protected void onUserIdChanged(Context appContext, String userId) {
        // The call is skipped only for a null context. A null or empty userId is still passed to
        // the SDK.
        if (appContext != null) {
            StatConfig.setCustomUserId(appContext, userId);
        }
    }

    public void start(Context context) {
        // sub performs an unchecked cast. If the configuration has no "analytics" node, options is
        // null and applyConfig throws NullPointerException.
        TACAnalyticsOptions options = TACApplication.options().sub("analytics");
        applyConfig(options, context.getApplicationContext());
        onUserIdChanged(context, TACApplication.getCurrentUserId());

        try {
            // A failure to start the SDK is rethrown as an unchecked IllegalStateException
            // carrying the SDK message, so callers need no checked handling.
            StatService.startStatService(context, options.appKey, "3.3.0");
        } catch (MtaSDkException e) {
            e.printStackTrace();
            throw new IllegalStateException("start mta service failed by : " + e.getMessage());
        }
    }

    private void applyConfig(TACAnalyticsOptions options, Context context) {
        // The long passes through Double to int. For example, 30,000 stays 30,000.
        StatConfig.setSessionTimoutMillis(Double.valueOf(options.sessionTimeoutMillis).intValue());
        StatConfig.setMaxSendRetryCount(options.maxSendRetryCount);
        StatConfig.setEnableConcurrentProcess(options.multiProcess);
        StatConfig.setDebugEnable(TACApplication.options().isEnableLogging());
        StatConfig.setEnableSmartReporting(options.enableWifiInstantSend);
        StatConfig.setMaxReportEventLength(Double.valueOf(options.maxReportEventLength).intValue());
        // Integer division turns milliseconds into whole minutes. For example, 10,800,000 / 60,000
        // = 180, while 59,999 gives 0.
        StatConfig.setSendPeriodMinutes((int)(options.sendPeriodMillis / 60000));
        StatConfig.setMaxBatchReportCount(options.minBatchReportCount);
        StatConfig.setStatSendStrategy(StatReportStrategy.valueOf(options.strategy.name()));
        StatConfig.setMaxParallelTimmingEvents(options.maxParallelTimingEvents);
        StatConfig.setMaxSessionStatReportCount(options.maxSessionStatReportCount);
        StatConfig.setMaxDaySessionNumbers(options.maxDaySessionNumbers);
        StatConfig.setMaxStoreEventCount(options.maxStoreEventCount);
        StatConfig.setAppKey(context, options.appKey);
        if (options.channel != null) {
            StatConfig.setInstallChannel(context, options.channel);
        }
        StatConfig.setTLinkStatus(options.enableTLink);
        // The cast relies on context being the Application; start() passes getApplicationContext()
        // for this reason.
        if (options.enableAutoTrackPageView) {
            StatService.registerActivityLifecycleCallbacks((Application) context);
        }
        // Unlike onUserIdChanged, this step sets the user id only when it is non-empty.
        if (!TextUtils.isEmpty(TACApplication.getCurrentUserId())) {
            StatConfig.setCustomUserId(context, TACApplication.getCurrentUserId());
        }
        StatService.setContext(context.getApplicationContext());
    }

    /**
     * 开始一个新 session
     *
     * @param context context
     */
    public void exchangeNewSession(Context context) {
        StatService.startNewSession(context);
    }

    /**
     * 手动添加页面访问统计事件（页面创建时）
     *
     * @param context  activity context
     * @param pageName 页面名称
     */
    public void trackPageAppear(Context context, String pageName) {
        StatService.trackBeginPage(context, pageName);
    }

    /**
     * 手动添加页面访问统计事件（页面销毁时）
     *
     * @param context  activity context
     * @param pageName 页面名称
     */
    public void trackPageDisappear(Context context, String pageName) {
        StatService.trackEndPage(context, pageName);
    }

    /**
     * 统计自定义事件
     *
     * @param context context
     * @param event 需要统计的事件
     */
    public void trackEvent(Context context, TACAnalyticsEvent event) {
        // Both arguments are checked before any SDK call, so a null never reaches StatService.
        if (event == null || context == null) throw new IllegalArgumentException("event or context is null");

        // Non-null properties select the key-value event; otherwise the event's params are sent.
        if (event.getProperties() != null) {
            StatService.trackCustomKVEvent(context, event.getEventId(), event.getProperties());
        } else {
            StatService.trackCustomEvent(context, event.getEventId(), event.getParams());
        }

    }

    /**
     * 设置持续统计事件（开始时调用）
     *
     * @param context context
     * @param event   需要统计的事件
     */
    public void trackEventDurationBegin(Context context, TACAnalyticsEvent event) {
        if (event == null || context == null) throw new IllegalArgumentException("event or context is null");

        if (event.getProperties() != null) {
            StatService.trackCustomBeginKVEvent(context, event.getEventId(), event.getProperties());
        } else {
            StatService.trackCustomBeginEvent(context, event.getEventId(), event.getParams());
        }
    }

    /**
     * 设置持续统计事件（结束时调用）
     *
     * @param context context
     * @param event   需要统计的事件
     */
    public void trackEventDurationEnd(Context context, TACAnalyticsEvent event) {
        if (event == null || context == null) throw new IllegalArgumentException("event or context is null");

        if (event.getProperties() != null) {
            StatService.trackCustomEndKVEvent(context, event.getEventId(), event.getProperties());
        }else {
            StatService.trackCustomEndEvent(context, event.getEventId(), event.getParams());
        }
    }

    /**
     * 统计事件持续时间
     *
     * @param context      context
     * @param event 需要统计的事件
     * @param durationMillis 持续时间（毫秒）
     */
    public void trackEventDuration(Context context, TACAnalyticsEvent event, long durationMillis) {
        if (event == null || context == null) throw new IllegalArgumentException("event or context is null");

        // The duration is truncated to whole seconds, for example 2,999 ms becomes 2. The
        // properties are passed even when they are null.
        StatService.trackCustomKVTimeIntervalEvent(context, (int)(durationMillis / 1000), event.getEventId(), event.getProperties());
    }

    void trackNetworkMetrics(Context context, TACNetworkMetrics metrics) {
        if (metrics == null || context == null) throw new IllegalArgumentException("metrics or context is null");

        StatService.reportAppMonitorStat(context, metrics.getMonitor());
    }

    void setUserProperties(Context context, Properties properties) {
        if (properties == null || context == null) throw new IllegalArgumentException("properties or context is null");
        try {
            JSONObject jsonObject = new JSONObject();
            // propertyNames also includes keys from the Properties defaults. Each key is cast to
            // String.
            Enumeration<?> e = properties.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                jsonObject.put(key, properties.getProperty(key));
            }

            // Every property is sent as a string value in one JSON object.
            StatService.reportCustomProperty(context, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getCustomProperty(Context context, String key) {
        return StatConfig.getCustomProperty(context, key);
    }

    String getCustomProperty(Context context, String key, String defaultValue) {
        return StatConfig.getCustomProperty(context, key, defaultValue);
    }

    public void sendEvents(Context context, int number) {
        StatService.commitEvents(context, number);
    }

    void flushData(Context context) {
        StatService.flushDataToDB(context);
    }
}
