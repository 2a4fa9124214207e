/*
 * Pairs an event id with one payload. The Properties constructor leaves params null and the
 * varargs one leaves properties null, so new TACAnalyticsEvent("e") has an empty params array and
 * null properties.
 */
package com.tencent.tac.analytics;

import java.util.Properties;

/**
 * 自定义统计事件：事件 id 加上 Properties 或字符串参数
 */
public final class TACAnalyticsEvent {

    private final String eventId;
    private Properties properties;
    private String[] params;

    public TACAnalyticsEvent(String eventId, Properties properties) {
        this.eventId = eventId;
        this.properties = properties;
    }

    public TACAnalyticsEvent(String eventId, String... params) {
        this.eventId = eventId;
        this.params = params;
    }

    public String getEventId() {
        return eventId;
    }

    public Properties getProperties() {
        return properties;
    }

    public String[] getParams() {
        return params;
    }
}
