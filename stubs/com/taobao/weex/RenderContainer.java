// Stand-in for Weex SDK's RenderContainer (com.taobao.weex; the JS renderer cannot run here): the
// FrameLayout a page's views would be rendered into.
package com.taobao.weex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }

    public RenderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
