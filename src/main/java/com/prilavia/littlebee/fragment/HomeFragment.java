/*
 * Supplies BaseWebViewFragment with the page quoted.html under the another module.
 */
package com.prilavia.littlebee.fragment;

import com.prilavia.littlebee.base.BaseWebViewFragment;

public class HomeFragment extends BaseWebViewFragment {

    @Override
    public String getModelName() {
        return "another";
    }

    @Override
    public String getPageName() {
        return "quoted.html";
    }

    @Override
    public String getParams() {
        // Adds the current epoch milliseconds, so each call returns different params.
        return "time=" +Long.toString(System.currentTimeMillis());

    }
}
