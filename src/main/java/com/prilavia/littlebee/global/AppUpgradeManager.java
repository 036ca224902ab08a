/*
 * Asks the server for an app update and opens AppUpgradeActivity when the result says an upgrade
 * is needed. checkUpgrade caches the first successful AppUpgradeModel in a static field for the
 * life of the process. Later calls reuse it without a request and only repeat the screen check
 * against the current top activity. In silent mode no progress HUD or error toast is shown.
 */
package com.prilavia.littlebee.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Request;
import com.growingio.android.sdk.agent.VdsAgent;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.prilavia.littlebee.activity.AppUpgradeActivity;
import com.prilavia.littlebee.activity.WelcomeActivity;
import com.prilavia.littlebee.model.AppUpgradeModel;
import com.prilavia.littlebee.view.HudHelper;

public class AppUpgradeManager {
    private static AppUpgradeModel upgradeModel;
    private static KProgressHUD progressHud;

    public static AppUpgradeModel getUpgradeModel() {
        return upgradeModel;
    }

    /*APP升级检测*/
    public static void checkUpgrade(final boolean silent,final UpgradeCallback callback) {
        // When a model is cached, the request is skipped and the callback is not called on this
        // path.
        if (upgradeModel != null) {
            showUpgradeIfNeeded(ActivityStack.getTopActivity());
        } else {
            if (!silent)
                progressHud = HudHelper.showHud(ActivityStack.getTopActivity());
            RequestManager.sendRequest(Request.Method.GET, "appDownloadUpdates.html", null,
                    AppUpgradeModel.class, new RequestManager.ResponseListener() {
                        @Override
                        public <T> void onSuccess(T response) {
                            if (!silent)
                                HudHelper.dismissHud(progressHud);
                            // If another check cached a model while this request was in flight,
                            // this response is dropped, so the upgrade screen is not opened a
                            // second time.
                            if (upgradeModel != null) {
                                if (callback != null)
                                    callback.onFinish();
                            } else {
                                upgradeModel = (AppUpgradeModel) response;
                                showUpgradeIfNeeded(ActivityStack.getTopActivity());
                                if (callback != null)
                                    callback.onFinish();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            if (!silent)
                                HudHelper.dismissHud(progressHud);
                            // With nothing cached, a failure shows the server message as a long
                            // toast unless silent, and does not call the callback.
                            if (upgradeModel != null) {
                                if (callback != null)
                                    callback.onFinish();
                            }else if(!silent) {
                                Toast toast = Toast.makeText(ActivityStack.getTopActivity(), message, Toast.LENGTH_LONG);
                                toast.show();
                                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                    VdsAgent.showToast(toast);
                                }
                            }
                        }
                    });
        }
    }

    private static void showUpgradeIfNeeded(final Activity activity) {
        // Without an activity nothing opens, but the model stays cached, so a later checkUpgrade
        // can still show the screen.
        if (activity != null && upgradeModel.isNeedUpgrade()) {
            //如果是欢迎页, 那么延时3s跳转
            if (activity instanceof WelcomeActivity){
                // On the welcome screen the start is delayed by 3000 ms. new Handler() posts to
                // the looper of the calling thread, which therefore must have one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, AppUpgradeActivity.class);
                        activity.startActivity(intent);
                    }
                },3000);
            }  else {
                Intent intent = new Intent(activity, AppUpgradeActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    public interface UpgradeCallback {
        void onFinish();
    }
}
