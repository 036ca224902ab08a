// Stand-in for Flipboard's BottomSheetLayout (com.flipboard.bottomsheet, not served): a FrameLayout
// that holds the page content; the app shows no sheet in it, so only the peek flag is kept.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private boolean peekOnDismiss;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPeekOnDismiss(boolean peekOnDismiss) {
        this.peekOnDismiss = peekOnDismiss;
    }

    public boolean getPeekOnDismiss() {
        return peekOnDismiss;
    }
}
