/*
 * Keeps the library's shared state in static fields: the application context and options that
 * configure loads, the current user id, and the services that have become active. Until configure
 * runs, options() gives null. setUserId stores the id, then calls onUserIdChanged on each
 * registered service; onServiceActive only adds to the list and sends no earlier id.
 */
package com.tencent.tac;

import android.content.Context;

import com.tencent.tac.option.TACApplicationOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * TAC 入口：加载服务配置，保存用户标识并通知已注册的服务。
 */
public final class TACApplication {

    private static Context appContext;
    private static TACApplicationOptions options;
    private static String currentUserId;
    private static final List<TACBaseService> services = new ArrayList<>();

    private TACApplication() {
    }

    /**
     * 读取 assets 中的服务配置，需在使用各服务前调用
     *
     * @param context context
     */
    public static void configure(Context context) {
        appContext = context.getApplicationContext();
        options = TACApplicationOptions.newDefaultOptions(appContext);
    }

    public static TACApplicationOptions options() {
        return options;
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * 设置用户标识，并通知所有已注册的服务
     *
     * @param userId 用户标识
     */
    public static void setUserId(String userId) {
        currentUserId = userId;
        for (TACBaseService service : services) {
            // If configure has not run yet, appContext is still null here.
            service.onUserIdChanged(appContext, userId);
        }
    }

    static void onServiceActive(TACBaseService service) {
        // There is no duplicate check, so a service added twice is notified twice per setUserId.
        services.add(service);
    }
}
