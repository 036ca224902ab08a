/*
 * Single-method callback that hands any result object to the code that registered it.
 */
package com.prilavia.littlebee.view.callback;

public interface ResultCallback {
    void onResult(Object result);
}
