/*
 * Lets a pager adapter give TabPageIndicator each tab's title and red-dot state.
 */
package com.prilavia.littlebee.view.viewpagerindicator;

/**
 * ViewPager的适配器实现此接口, 为{@link TabPageIndicator}提供每页的标题和红点状态
 */
public interface TabTitleProvider {
    CharSequence getPageTitle(int position);

    /**
     * @return 0 不显示红点, 1 显示红点
     */
    int getDotState(int position);
}
