/*
 * Extends the input component so that setting its inputKey property registers the component in
 * InputRegistry under that key, where native code can reach it and set its value.
 */
package weex.component;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import weex.bridge.InputRegistry;

/**
 * The "wyinput" component: an input that native code finds in InputRegistry under its inputKey
 * attribute (e.g. "plateNumber") and sets with setValue.
 */
public class WyInput extends WXOfficalInput {

    public WyInput(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @WXComponentProp(name = "inputKey")
    public void setInputKey(String key) {
        InputRegistry.getInstance().register(key, this);
    }
}
