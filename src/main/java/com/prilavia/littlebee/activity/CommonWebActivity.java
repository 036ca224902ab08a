/*
 * Hosts a BaseWebViewFragment for a module/page pair passed in the launching intent, with an
 * optional action-bar menu chosen by an integer code. createIntent packs modelName, pageName,
 * params and rightItemEvent as extras. onCreate reads them back, hands them to the fragment and
 * swaps it into content_main, which also serves as the BottomSheetLayout. The same rightItemEvent
 * picks the menu, whose items go to the fragment, the phone service helper, or a GoldRuleListener
 * that a caller registers. Back handling runs through onKeyDown and handleBack, which treat a few
 * pages of the "another" and "lottery" modules specially.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseWebActivity;
import com.prilavia.littlebee.base.BaseWebViewFragment;
import com.prilavia.littlebee.util.ServiceCallUtils;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.global.UserManager;

public class CommonWebActivity extends BaseWebActivity {
    /**
     * Set to true in onCreate and flipped on each tap of action_show_switch; after each flip the
     * new value is pushed to the fragment.
     */
    private boolean showSwitchOn;

    /**
     * First item of the gold_rule menu, assigned only when the options menu is built with
     * rightItemEvent 3.
     */
    private MenuItem goldRuleItem;
    private GoldRuleListener goldRuleListener;

    /**
     * Menu selector read from the intent: 1 inflates offer_list, 2 phone, 3 gold_rule, and any
     * other value (0 by default) adds no menu of its own.
     */
    private int rightItemEvent;

    /**
     * The shorter overloads fill in an empty params string and rightItemEvent 0, so the page opens
     * without an extra menu.
     */
    public static Intent createIntent(Context context, String modelName, String pageName) {
        return createIntent(context, modelName, pageName, "");
    }

    public static Intent createIntent(Context context, String modelName, String pageName, String params) {
        return createIntent(context,modelName,pageName,params,0);
    }

    public static Intent createIntent(Context context, String modelName, String pageName, String params, int rightItemEvent) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("modelName", modelName);
        intent.putExtra("pageName", pageName);
        intent.putExtra("params", params);
        intent.putExtra("rightItemEvent", rightItemEvent);
        return intent;
    }

    public void setGoldRuleListener(GoldRuleListener goldRuleListener) {
        this.goldRuleListener = goldRuleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSwitchOn = true;
        rightItemEvent = getIntent().getIntExtra("rightItemEvent", 0);

        getActionBar().setTitle("");
        webFragment = new BaseWebViewFragment();
        webFragment.setModelName(getIntent().getStringExtra("modelName"));
        webFragment.setPageName(getIntent().getStringExtra("pageName"));
        webFragment.setParams(getIntent().getStringExtra("params"));
        webFragment.setRightItemEvent(rightItemEvent);
        // commitAllowingStateLoss lets the swap go through even if state has already been saved,
        // at the cost that this transaction may not be restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, webFragment).commitAllowingStateLoss();
        // content_main is both the fragment container and the BottomSheetLayout, so this cast
        // relies on the layout declaring it as that view.
        bottomSheet= (BottomSheetLayout) findViewById(R.id.content_main);
        bottomSheet.setPeekOnDismiss(true);

        // Only the payResult.html and success.html pages of module "another" call disableBack();
        // onKeyDown then ignores the back key whenever backEnabled is false.
        if ("another".equals(webFragment.getModelName())) {
            if ("payResult.html".equals(webFragment.getPageName()) ||
                    "success.html".equals(webFragment.getPageName())) {
                disableBack();
            }
        }

        // GrowingIO records this screen under the fragment's page name.
        GrowingIO.getInstance().setPageName(this,webFragment.getPageName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(rightItemEvent == 1) {
            getMenuInflater().inflate(R.menu.offer_list, menu);
        }
        else if(rightItemEvent == 2) {
            getMenuInflater().inflate(R.menu.phone, menu);
        }else if(rightItemEvent == 3){
            getMenuInflater().inflate(R.menu.gold_rule,menu);
            // Kept so that setGoldRuleTitle can retitle the gold-rule entry later.
            goldRuleItem = menu.getItem(0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the message count each time this screen is restarted after being stopped.
        UserManager.fetchMessageCount();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path reports its return value to VdsAgent.handleClickResult just before returning,
        // so the tracked result matches what the framework receives.
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {

            case R.id.action_show_switch:
                // The icon follows the flag, on for icon_show_switch_on and off for
                // icon_show_switch_off; this case returns false without calling super.
                showSwitchOn = !showSwitchOn;
                if(showSwitchOn)
                {
                    item.setIcon(R.mipmap.icon_show_switch_on);
                }
                else
                {
                    item.setIcon(R.mipmap.icon_show_switch_off);
                }
                if(webFragment != null)
                {
                    webFragment.sendShowPercent(showSwitchOn);
                }
                VdsAgent.handleClickResult(new Boolean(false));
                return false;

            case R.id.action_phone:
                // Passes 0 to callService and, like the show switch, returns false without
                // reaching super.
                ServiceCallUtils.callService(this,0);
                VdsAgent.handleClickResult(new Boolean(false));
                return  false;

            case R.id.action_gold_rule:
                // With no listener registered the tap does nothing here, but it still falls
                // through to super.
                if(goldRuleListener != null){
                    goldRuleListener.onGoldRuleClick();
                }
                break;
            case android.R.id.home:
                // handleBack always returns false, so the home press still reaches
                // super.onOptionsItemSelected below.
                handleBack();
                break;

        }

        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the "lottery" module, matched in any letter case, the fragment alone decides the
            // back key and its result is returned without calling super.
            if (webFragment != null && "lottery".equalsIgnoreCase(webFragment.getModelName()))
            {
                return webFragment.handleKeyDown(keyCode, event);
            }
            else
            {
                // Returning here skips both handleBack and super, so the activity's default back
                // handling never starts.
                if(!backEnabled)
                {
                    return false;
                }
                else
                {
                    // After handleBack's side effects, control falls through to super.onKeyDown,
                    // so the default back behaviour still runs.
                    handleBack();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only when the fragment has non-empty module and page names. For "another"/discount.html
     * it unwinds ActivityStack down to ListView if one is open, otherwise to MainContainActivity.
     * For "another"/record.html it opens MainContainActivity with argument 1. It always returns
     * false, and both callers here then let normal handling continue.
     */
    public boolean handleBack() {
        if (webFragment != null && !TextUtils.isEmpty(webFragment.getModelName()) && !TextUtils.isEmpty(webFragment.getPageName())) {
            if ("another".equals(webFragment.getModelName())) {
                if ("discount.html".equals(webFragment.getPageName())) {
                    if (ActivityStack.getActivityByPageName("ListView") != null) {
                        ActivityStack.finishActivitiesAbove("ListView");
                    } else if (ActivityStack.getActivityByPageName("MainContainActivity") != null) {
                        ActivityStack.finishActivitiesAbove("MainContainActivity");
                    }
                } else if ("record.html".equals(webFragment.getPageName())) {
                    startActivity(MainContainActivity.createIntent(this, 1));
                }

            }
        }

        return false;
    }

    /**
     * Requires goldRuleItem, which exists only after onCreateOptionsMenu has run with
     * rightItemEvent 3.
     */
    public void setGoldRuleTitle(String title){
        goldRuleItem.setTitle(title);
    }


    /**
     * Called once per tap on action_gold_rule, and only after setGoldRuleListener has registered
     * an implementation.
     */
    public interface GoldRuleListener{
        void onGoldRuleClick();
    }

}
