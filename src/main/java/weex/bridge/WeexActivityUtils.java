/*
 * Static helpers that let bridge code act on the hosting Weex activity given only a Context. A
 * context that is null or not a WeexBaseActivity is ignored.
 */
package weex.bridge;

import android.content.Context;

import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.model.Carboard;

import java.util.List;

import weex.activity.WeexBaseActivity;

public class WeexActivityUtils {
    public static void showCarBoard(Context context, List<Carboard> dataList, int index, JSCallback callback) {
        if (null != context && (context instanceof WeexBaseActivity)) {
            WeexBaseActivity activity = (WeexBaseActivity) context;
            activity.showCarBoard(dataList, index, callback);
        }
    }

    /**
     * Action 0 shows the loading indicator, 1 hides it, and any other value does nothing.
     */
    public static void showOrHideLoading(Context context, int action) {
        if (context != null) {
            if (action == 0) {
                if (context instanceof WeexBaseActivity) {
                    WeexBaseActivity activity = (WeexBaseActivity) context;
                    activity.showLoading();
                }
            } else if (action == 1) {
                if (context instanceof WeexBaseActivity) {
                    WeexBaseActivity activity = (WeexBaseActivity) context;
                    activity.hideLoading();
                }
            }
        }
    }
}
