package com.tencent.tac;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 基础服务类，所有服务都需要继承自该基础服务类。
 */
public abstract class TACBaseService {
    /**
     * 创建时向 TACApplication 注册当前服务
     */
    protected TACBaseService() {
        // This runs before the subclass constructor body, so TACApplication gets the instance
        // before any subclass fields are set.
        TACApplication.onServiceActive(this);
    }

    /**
     * 当应用的用户标识改变时会调用该方法
     *
     * @param appContext 应用的 context
     * @param userId     用户标识
     */
    protected void onUserIdChanged(Context appContext, String userId) {

    }

    /**
     * 获取到 device id 时会调用该方法
     *
     * @param appContext 应用的 context
     * @param deviceId   设备 id
     */
    protected void onDeviceIdChanged(Context appContext, String deviceId) {

    }

    /**
     * 在当前线程的 Looper 上延迟执行任务
     *
     * @param task    回调
     * @param timeout 延迟时间（毫秒）
     */
    protected void waitForDeviceId(Runnable task, long timeout) {
        // The task runs on the calling thread's Looper, not the main thread.
        new Handler(Looper.myLooper()).postDelayed(task, timeout);
    }
}
