// Stand-in for GrowingIO's @Instrumented marker (analytics SDK, not served): marks code the SDK's build plugin touched.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
