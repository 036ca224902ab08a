/*
 * Displays the static activity_me layout inside a fragment and loads no data; onAttach logs each
 * attach through Logger and stores the context.
 */
package com.prilavia.littlebee.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.Logger;

@Instrumented
public class MeFragment extends Fragment {

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_me, container, false);
    }

    @Override
    public void onAttach(Context context) {
        Logger.logInfo("MeFragment", "onAttach");
        super.onAttach(context);
        this.context = context;
    }
}
