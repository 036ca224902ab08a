/*
 * Hosts an ImageView for a Weex component and loads whatever the src property holds into it with
 * Glide.
 */
package weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * The "scaleImage" component: shows the picture at src.
 */
public class WyImage extends WXComponent<ImageView> {
    public WyImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected ImageView initComponentHostView(@NonNull Context context) {
        return new ImageView(context);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // Each new src starts another Glide load into the same view, and that load replaces the
        // view's earlier request.
        Glide.with(getContext()).load(src).into(getHostView());
    }
}
