/*
 * Serializable web page descriptor made of a page name, a model name, an int right-item event code
 * and a params string, each reached only through its own getter and setter.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class CommonWebModel implements Serializable {
    private String pageName;
    private String modelName;
    /**
     * Plain int code that stays 0 until it is set.
     */
    private int rightItemEvent;
    private String params;

    public String getModelName() {
        return modelName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getParams() {
        return params;
    }

    public int getRightItemEvent() {
        return rightItemEvent;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setRightItemEvent(int rightItemEvent) {
        this.rightItemEvent = rightItemEvent;
    }
}
