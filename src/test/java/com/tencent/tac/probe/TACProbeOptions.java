package com.tencent.tac.probe;

import android.content.Context;

import org.json.JSONObject;

/** Options of a test-only "probe" service: keeps its merged configuration node. */
public final class TACProbeOptions {

    public final JSONObject config;

    private TACProbeOptions(Context context, JSONObject config) {
        this.config = config;
    }
}
