/*
 * Shows a non-looping wheel of bank names and tracks the selected bank model, starting with the
 * first one. setBanks loads the list and attaches a listener that maps a wheel row back to the
 * list. selectByCode moves the wheel to a bank by its code.
 */
package com.prilavia.littlebee.view.picker2;

import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.BankModel;

import java.util.ArrayList;
import java.util.List;

public class BankPickerView {
    private View view;

    private LoopView loopView;

    private List<BankModel> banks;

    private BankModel selectedBank;

    public BankPickerView(View view) {
        this.view = view;
        loopView = (LoopView) view.findViewById(R.id.loopView);
        loopView.setNotLoop();
    }

    public void setBanks(final List<BankModel> banks) {
        this.banks = banks;
        // A null or empty list leaves the wheel items, the listener and the earlier selection as
        // they were.
        if (banks != null && banks.size() > 0) {
            selectedBank = banks.get(0);
            loopView.setItems(toNames(banks));
            loopView.setInitPosition(0);
            loopView.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Negative rows are ignored, so the previous bank stays selected.
                    if (index >= 0) selectedBank = banks.get(index);
                }
            });
        }
    }

    public BankModel getSelectedBank() {
        return selectedBank;
    }

    public void setTextSize(float size) {
        loopView.setTextSize(size);
    }

    /**
     * Names are added in list order, so wheel row i is banks.get(i).
     */
    private List<String> toNames(List<BankModel> models) {
        List<String> names = new ArrayList<>();

        for (BankModel model : models) {
            names.add(model.name);
        }

        return names;
    }

    /**
     * Codes are compared ignoring case. The loop does not stop at a match, so with duplicate codes
     * the last match is shown and selected, and an unknown code changes nothing. A null code
     * throws NullPointerException once the list is non-empty.
     */
    public void selectByCode(String code) {
        if (banks != null && banks.size() > 0) {
            for (int i = 0; i < banks.size(); i++) {
                if (code.equalsIgnoreCase(banks.get(i).code)) {
                    loopView.setCurrentPosition(i);
                    selectedBank = banks.get(i);
                }
            }


        }
    }

}
