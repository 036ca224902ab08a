package weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.prilavia.littlebee.view.ImageScaleDialog;

/**
 * The "scaleImage" component: shows the picture at src; a tap opens it full screen, zoomable and
 * savable (ImageScaleDialog).
 */
public class WyImage extends WXComponent<ImageView> {
    private String src;

    public WyImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected ImageView initComponentHostView(@NonNull Context context) {
        ImageView view = new ImageView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(src)) {
                    ImageScaleDialog dialog = new ImageScaleDialog(getContext());
                    dialog.loadImage(src);
                    dialog.show();
                }
            }
        });
        return view;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        this.src = src;
        Glide.with(getContext()).load(src).into(getHostView());
    }
}
