// Stand-in for PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library, not served): the texts shown at a pulled end.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setLastUpdatedLabel(CharSequence label);
}
