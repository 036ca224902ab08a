// Stand-in for GrowingIO's start-up Configuration (analytics SDK, not served): keeps nothing, sends nothing.
package com.growingio.android.sdk.collection;

public class Configuration {
    public Configuration useID() {
        return this;
    }

    public Configuration trackAllFragments() {
        return this;
    }

    /**
     * The channel is dropped here, while GrowingIO tags the data it collects with it.
     */
    public Configuration setChannel(String channel) {
        return this;
    }
}
