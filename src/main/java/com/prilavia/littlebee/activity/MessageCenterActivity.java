/*
 * Shows the message centre: three fixed tabs in a ViewPager, whose titles and red dots a
 * TabPageIndicator reads through the adapter from the tabs list. On every resume the unread count
 * is fetched again. The first tab's dot is set from that count, and the indicator is told to
 * redraw. The returnTab extra is read into a field when the activity is created.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.volley.Request;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.fragment.EventFragment;
import com.prilavia.littlebee.fragment.MessageFragment;
import com.prilavia.littlebee.fragment.NoticeFragment;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.MsgCountModel;
import com.prilavia.littlebee.model.Tab;
import com.prilavia.littlebee.util.StatusBarUtil;
import com.prilavia.littlebee.view.Titlebar;
import com.prilavia.littlebee.view.viewpagerindicator.TabPageIndicator;
import com.prilavia.littlebee.view.viewpagerindicator.TabTitleProvider;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends FragmentActivity {

    private Titlebar titlebar;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;

    /**
     * The order must match the positions in getItem. isShowDot holds 0 or 1 and is read by
     * getDotState.
     */
    private List<Tab> tabs;
    /**
     * Defaults to 1, including when the extra is missing.
     */
    private int returnTab = 1;
    /**
     * @param returnTab 从消息中心返回时所初始化的tab标签
     */
    public static Intent createIntent(Context context, int returnTab) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra("RETURN_TAB", returnTab);
        return intent;
    }

    /**
     * Every dot starts at 0. This must run before the adapter is created, since getCount reads
     * tabs.size().
     */
    private void initTabs() {
        tabs = new ArrayList<>();
        tabs.add(new Tab("消息", 0));
        tabs.add(new Tab("活动", 0));
        tabs.add(new Tab("公告", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        returnTab = getIntent().getIntExtra("RETURN_TAB", 1);
        initTabs();

        titlebar = (Titlebar) findViewById(R.id.titleBar);
        // The left button closes the screen, and the right button does nothing.
        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                finish();
                return false;
            }

            @Override
            public void onRightClick() {

            }
        });
        tabIndicator = (TabPageIndicator) findViewById(R.id.mTabPage);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        // The adapter is set first, and the indicator is then attached to this pager.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    /**
     * An inner class, so its titles, dot states and count come straight from the outer tabs list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter implements TabTitleProvider {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new MessageFragment();
            } else if (position == 1) {
                return new EventFragment();
            } else if (position == 2) {
                return new NoticeFragment();
            } else {
                return new MessageFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return tabs.get(i).tabName;
        }

        @Override
        public int getDotState(int i) {
            return tabs.get(i).isShowDot;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /**
     * Only the first tab's dot changes. For example, a count of 3 sets it to 1 and 0 clears it. A
     * failed request leaves the dot as it was.
     */
    private void loadMessageDot() {
        // 更新消息中心徽章
        RequestManager.sendRequest(Request.Method.GET, "getViewMessageCount.html", null, MsgCountModel.class, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                MsgCountModel countModel = (MsgCountModel) response;

                if (countModel.getOrdinaryMsgCount()>0){
                    tabs.get(0).isShowDot = 1;
                }else {
                    tabs.get(0).isShowDot = 0;
                }

                // The indicator does not watch the tabs list, so it must be told to redraw the
                // changed dot.
                tabIndicator.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to this screen, so the dot follows messages read elsewhere.
        loadMessageDot();
    }
}
