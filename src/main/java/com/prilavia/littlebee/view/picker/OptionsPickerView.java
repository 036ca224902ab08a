/*
 * Three-column integer picker on BasePickerView whose wheels are driven by a picker2
 * DatePickerView. The constructor inflates the three-column options layout, tags the buttons for
 * onClick and builds the date wheel over the optionspicker view. setOptions fills the three
 * columns and setCurrentItems presets them through setSelectedDate. On submit, year, month and day
 * are read back from the wheel and passed to the OptionsSelectListener as option1 to option3
 * before the picker closes.
 */
package com.prilavia.littlebee.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.view.picker2.BasePickerView;

import java.util.List;

public class OptionsPickerView extends BasePickerView implements View.OnClickListener {
    private String tagSubmit = "submit";
    private String tagCancel = "cancel";
    private View btnSubmit, btnCancel;
    /**
     * Although the API speaks of generic options, the wheel is date-based, so the three columns
     * are in year, month, day order.
     */
    com.prilavia.littlebee.view.picker2.DatePickerView wheelPicker;
    private OptionsSelectListener listener;
    private TextView tvTitle;

    public OptionsPickerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pickerview_options, contentContainer);
        btnSubmit = findView(R.id.btnSubmit);
        btnSubmit.setTag(tagSubmit);
        btnCancel = findView(R.id.btnCancel);
        btnCancel.setTag(tagCancel);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvTitle = (TextView) findView(R.id.tvTitle);

        View optionsPicker = findView(R.id.optionspicker);
        wheelPicker = new com.prilavia.littlebee.view.picker2.DatePickerView(optionsPicker);
    }

    public void setOptions(List<Integer> options1Items, List<Integer> options2Items, List<Integer> options3Items) {
        wheelPicker.setData(options1Items, options2Items, options3Items);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String tag = (String) v.getTag();
        // Cancel dismisses silently; any other tag reports the three current wheel values first.
        if (tag.equals(tagCancel)) {
            dismiss();
        } else {
            if (listener != null) {
                listener.onOptionsSelected(wheelPicker.getYear(), wheelPicker.getMonth(), wheelPicker.getDay());
            }
            dismiss();
        }
    }

    /**
     * The three values go straight to setSelectedDate as year, month and day, in the same order
     * that onClick reports them.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        wheelPicker.setSelectedDate(option1, option2, option3);
    }

    public interface OptionsSelectListener {
        void onOptionsSelected(int option1, int option2, int option3);
    }

    public void setListener(OptionsSelectListener listener) {
        this.listener = listener;
    }

}
