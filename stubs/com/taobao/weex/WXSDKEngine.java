// Stand-in for Weex SDK's WXSDKEngine (com.taobao.weex): the JS engine and renderer cannot run
// here, so initialize only keeps the application and adapters, and registered modules and
// components are kept in a registry by name.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new HashMap<>();

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().imgAdapter = config == null ? null : config.getImgAdapter();
    }

    /**
     * Here registration only records the class under its name, whereas in Weex the module is also
     * announced to the JS framework so that pages can call its methods.
     */
    public static synchronized boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        MODULES.put(moduleName, moduleClass);
        return true;
    }

    public static synchronized boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (TextUtils.isEmpty(type) || clazz == null) {
            throw new WXException("Invalid component: " + type);
        }
        COMPONENTS.put(type, clazz);
        return true;
    }

    public static synchronized Class<? extends WXModule> getModule(String moduleName) {
        return MODULES.get(moduleName);
    }

    public static synchronized Class<? extends WXComponent> getComponent(String type) {
        return COMPONENTS.get(type);
    }
}
