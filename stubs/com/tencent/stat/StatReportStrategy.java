// Stand-in for the analytics SDK client's send modes.
package com.tencent.stat;

public enum StatReportStrategy {
    INSTANT, BATCH, PERIOD
}
