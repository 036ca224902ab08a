package weex.module;

import com.taobao.weex.common.WXModule;

/**
 * The "picker" module of the Weex pages. No page bundle ships with the app, so nothing here names
 * its methods.
 */
public class WyPickersModule extends WXModule {
}
