/*
 * Onboarding screen made of four swipeable pages, with a row of indicator dots. When a page is
 * selected, its dot turns white and the others turn gray. The start button on the last page
 * finishes the activity, first setting RESULT_OK with the launch intent when there is one.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.ViewPagerAdapter;
import com.prilavia.littlebee.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导Activity
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private List<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    private ImageView[] indicators;
    /**
     * Must have exactly as many ids as there are pages, because initIndicators and onPageSelected
     * index both arrays with the same positions.
     */
    private int indicatorIds[] = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4};
    private ViewPager viewPager;
    private Intent launchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initViews() {
        initViewPager();
        initIndicators();
    }

    /**
     * 初始化ViewPager
     */
    protected void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<>();
        pageViews.add(inflater.inflate(R.layout.guide_one, null));
        pageViews.add(inflater.inflate(R.layout.guide_two, null));
        pageViews.add(inflater.inflate(R.layout.guide_three, null));
        pageViews.add(inflater.inflate(R.layout.guide_four, null));
        pagerAdapter = new ViewPagerAdapter(pageViews,this);
        // 绑定回调
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Index 3 is the fourth inflated page, guide_four, which holds the start button.
        pageViews.get(3).findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (launchIntent != null) {
                    setResult(RESULT_OK, launchIntent);
                }
                finish();
            }
        });

    }

    /**
     * 初始化底部指示器
     */
    protected void initIndicators() {
        // The array is sized from the page count but filled from indicatorIds, so adding a page
        // needs a matching dot id.
        indicators = new ImageView[pageViews.size()];
        // 循环取得小点图片
        for (int i = 0; i < pageViews.size(); i++) {
            indicators[i] = (ImageView) findViewById(indicatorIds[i]);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * For example, position 2 sets the third dot white and dots 0, 1 and 3 gray.
     */
    @Override
    public void onPageSelected(int position) {
        // 设置底部小点选中状态
        for (int i = 0; i < indicatorIds.length; i++) {
            if (position == i) {
                indicators[i].setImageResource(R.drawable.guide_circle_white);
            } else {
                indicators[i].setImageResource(R.drawable.guide_circle_gray);
            }
        }
    }
}
