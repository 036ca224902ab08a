// Stand-in for Tencent Bugly (com.tencent.bugly, crash reporting): the served AAR's classes fail
// bytecode verification on this JVM (no stack map frames), so a crash-report service is not run
// here; init does nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    /**
     * Empty here, where Bugly's init starts crash reporting.
     */
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
