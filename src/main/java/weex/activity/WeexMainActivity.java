/*
 * Hosts the main Weex page: on creation it loads the bundle from EnvConfig.MAIN_PAGE_URL,
 * registers itself in ActivityRegistry and ActivityStack under "QuotedView", sets the analytics
 * page name and fetches the default address. On stop it empties the plate-number input found
 * through InputRegistry. On destroy it removes itself from both registries and drops that input.
 */
package weex.activity;

import android.os.Bundle;

import com.growingio.android.sdk.collection.GrowingIO;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.AppConfigManager;

import weex.bridge.ActivityRegistry;
import weex.bridge.InputRegistry;
import weex.component.WyInput;

public class WeexMainActivity extends WeexBaseActivity {

    private String defaultUrl = EnvConfig.MAIN_PAGE_URL;

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageName is the registry key, and onDestroy unregisters by the same field, so both
        // calls use "QuotedView".
        pageName = "QuotedView";
        bundleUrl = defaultUrl;
        loadBundle(bundleUrl);

        // Registering finishes any activity already held under "QuotedView", so a second main page
        // replaces the first one.
        ActivityRegistry.getInstance().register(pageName, this);

        AppConfigManager.fetchDefaultAddress();

        ActivityStack.addActivity(this, "QuotedView");
        GrowingIO.getInstance().setPageName(this, "android_" + pageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);

        InputRegistry.getInstance().unregister("plateNumber");

        ActivityRegistry.getInstance().unregister(pageName, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearPlateNumber();
    }

    /**
     * 清空车牌号输入框的值
     */
    public void clearPlateNumber() {
        // The lookup returns null when no input is registered under "plateNumber", as after
        // onDestroy has unregistered it, and then nothing is cleared.
        WyInput plateInput = InputRegistry.getInstance().getInput("plateNumber");
        if (plateInput != null) {
            plateInput.setValue("");
        }
    }
}
