package com.prilavia.littlebee.util;

import android.view.View;
import android.widget.Toast;

public class ViewUtils {
    private static Toast toast = null;

    /**
     * @param container the view to search in
     * @param id view id
     * @param <E> Generic type to cast from findViewById method
     * @return the matched View or null if no views match the specified id
     */
    @SuppressWarnings({ "unchecked", "TryWithIdenticalCatches" }) //suppress cast warnings
    public static final <E extends View> E findView(View container, int id){
        E view = null;
        try {
            view = (E) container.findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
        return view;
    }
}
