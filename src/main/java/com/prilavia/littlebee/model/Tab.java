/*
 * Serializable tab with a name and an int dot flag, set by the two-argument constructor or left at
 * their defaults by the empty one.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class Tab implements Serializable {

    public String tabName;

    //0 无显示，1 有显示
    public int isShowDot;

    public Tab() {
    }

    public Tab(String tabName, int isShowDot) {
        this.tabName = tabName;
        this.isShowDot = isShowDot;
    }
}
