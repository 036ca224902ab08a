/*
 * Supplies BaseWebViewFragment with the page record.html under the another module, passing an
 * empty params string.
 */
package com.prilavia.littlebee.fragment;

import com.prilavia.littlebee.base.BaseWebViewFragment;

public class OrderFragment extends BaseWebViewFragment {

    @Override
    public String getModelName() {
        return "another";
    }

    @Override
    public String getPageName() {
        return "record.html";
    }

    @Override
    public String getParams() {
        return "";
    }

}
