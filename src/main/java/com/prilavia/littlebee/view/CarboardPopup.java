/*
 * Lets the user pick one Carboard from a grid in a dialog that sits at the bottom and spans the
 * full width. The constructor sets up the window once. show binds the list; on a tap it moves the
 * isSelected flag to the tapped item, then after a short pause passes that item's keyName to the
 * JSCallback and closes the dialog.
 */
package com.prilavia.littlebee.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.CarboardAdapter;
import com.prilavia.littlebee.model.Carboard;

import java.util.List;

public class CarboardPopup extends Dialog {
    private NoScrollGridView gridView;
    private Context context;
    private CarboardAdapter adapter;

    public CarboardPopup(Context context) {
        super(context, R.style.popupAnimation);
        this.context = context;
        setContentView(R.layout.weex_carboard_popup_layout);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.popupAnimation);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Binds the grid only, so Dialog.show() still has to be called to display it. position must
     * index the item selected on entry, because that item's flag is cleared on every tap.
     */
    public void show(final List<Carboard> carboards, final int position, final JSCallback callback) {
        adapter = new CarboardAdapter(context, carboards);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, final View view, final int index, long id) {
                VdsAgent.onItemClick(this, parent, view, index, id);
                // The old flag is cleared before the new one is set, so one item stays selected.
                // If the same cell is tapped, index equals position and the flag ends up true.
                carboards.get(position).isSelected = false;
                carboards.get(index).isSelected = true;
                adapter.notifyDataSetChanged();
                // The 200 ms delay keeps the refreshed grid on screen before the callback runs and
                // the dialog is dismissed.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.invoke(carboards.get(index).keyName);
                        dismiss();
                    }
                }, 200);
            }
        });
    }

}
