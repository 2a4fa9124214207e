/*
 * Wraps an SDK request monitor named after the request; only this package can reach the monitor,
 * and the analytics service reports it from here.
 */
package com.tencent.tac.analytics;

import com.tencent.stat.StatAppMonitor;

/**
 * 网络请求统计指标
 */
public final class TACNetworkMetrics {

    private final StatAppMonitor monitor;

    public TACNetworkMetrics(String requestName) {
        monitor = new StatAppMonitor(requestName);
    }

    StatAppMonitor getMonitor() {
        return monitor;
    }
}
