// Stand-in for the analytics SDK client's network request monitor: holds the request name.
package com.tencent.stat;

public class StatAppMonitor {

    final String name;

    public StatAppMonitor(String name) {
        this.name = name;
    }
}
