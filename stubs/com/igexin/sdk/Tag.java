// Stand-in for Getui's Tag (com.igexin.sdk, not served): a named push tag.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
