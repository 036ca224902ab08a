/*
 * Hosts an Android Switch for a Weex component. The checked property sets its state, and the
 * listener reports each flip to the page as a change event whose value is a boolean.
 */
package weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The "switch" component: the checked attribute sets it, and each toggle is sent to the page as
 * a "change" event with the new value.
 */
public class WySwitch extends WXComponent<Switch> {

    public WySwitch(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected Switch initComponentHostView(@NonNull Context context) {
        Switch view = new Switch(context);
        // The listener also runs when setChecked changes the state, so a checked property that
        // differs from the current state fires change as well; setting the same state fires
        // nothing.
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String, Object> params = new HashMap<>();
                params.put("value", isChecked);
                fireEvent("change", params);
            }
        });
        return view;
    }

    @WXComponentProp(name = "checked")
    public void setChecked(boolean checked) {
        getHostView().setChecked(checked);
    }
}
