// Stand-in for Tencent Bugly's Beta (upgrade and Tinker hot-fix): the served AAR's classes fail
// bytecode verification on this JVM and its Tinker library is not a dependency, so no hot-fix is
// installed here.
package com.tencent.bugly.beta;

public class Beta {
    /**
     * Empty here; Bugly's installs Tinker hot-fix support.
     */
    public static void installTinker() {
    }
}
