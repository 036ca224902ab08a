package weex.module;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.prilavia.littlebee.view.picker.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "picker" module of the Weex pages: pick shows a list, pickDate the app's year/month/day
 * wheel. The callback gets {result: "success", data: the chosen index or "yyyy-MM-dd"}.
 */
public class WyPickersModule extends WXModule {

    /**
     * options: items (the texts) and index (the one checked first).
     */
    @JSMethod
    public void pick(Map<String, Object> options, final JSCallback callback) {
        List<?> items = options != null && options.get("items") instanceof List ? (List<?>) options.get("items") : new ArrayList<>();
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        int index = options != null && options.get("index") instanceof Number ? ((Number) options.get("index")).intValue() : -1;
        new AlertDialog.Builder(mWXSDKInstance.getContext()).setSingleChoiceItems(texts, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.invoke(buildResult(which));
            }
        }).show();
    }

    /**
     * options: value, min and max as "yyyy-MM-dd"; value defaults to today, the years run from
     * min's to max's (default 1900 to 2100).
     */
    @JSMethod
    public void pickDate(Map<String, Object> options, final JSCallback callback) {
        Calendar today = Calendar.getInstance();
        int[] value = parseDate(options, "value", new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)});
        int minYear = parseDate(options, "min", new int[]{1900, 1, 1})[0];
        int maxYear = parseDate(options, "max", new int[]{2100, 12, 31})[0];
        OptionsPickerView picker = new OptionsPickerView(mWXSDKInstance.getContext());
        picker.setOptions(range(minYear, maxYear), range(1, 12), range(1, 31));
        picker.setCurrentItems(value[0], value[1], value[2]);
        picker.setListener(new OptionsPickerView.OptionsSelectListener() {
            @Override
            public void onOptionsSelected(int year, int month, int day) {
                callback.invoke(buildResult(String.format("%04d-%02d-%02d", year, month, day)));
            }
        });
        picker.show();
    }

    private static Map<String, Object> buildResult(Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", "success");
        result.put("data", data);
        return result;
    }

    private static int[] parseDate(Map<String, Object> options, String key, int[] defaultDate) {
        try {
            String[] parts = String.valueOf(options.get(key)).split("-");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (Exception e) {
            return defaultDate;
        }
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }
}
