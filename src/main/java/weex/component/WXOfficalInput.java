/*
 * Hosts an EditText for a Weex component. The value property writes the text, and a watcher
 * reports each change back to the page as an input event.
 */
package weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The "input" component: an EditText showing the value attribute. Every change of the text is
 * sent to the page as an "input" event with the new value.
 */
public class WXOfficalInput extends WXComponent<EditText> {

    public WXOfficalInput(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected EditText initComponentHostView(@NonNull Context context) {
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on each change with the whole current text, not the edited part: typing
                // "ab" sends "a" and then "ab".
                Map<String, Object> params = new HashMap<>();
                params.put("value", s.toString());
                fireEvent("input", params);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return editText;
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        // setText also passes through the watcher, so a value set by the page comes back to it as
        // an input event too.
        getHostView().setText(value);
    }
}
