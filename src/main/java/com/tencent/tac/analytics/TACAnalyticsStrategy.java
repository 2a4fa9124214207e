/*
 * Send modes for reports; each name matches a StatReportStrategy constant.
 */
package com.tencent.tac.analytics;

/**
 * 上报策略：实时发送、批量发送、定时发送
 */
public enum TACAnalyticsStrategy {
    INSTANT, BATCH, PERIOD
}
