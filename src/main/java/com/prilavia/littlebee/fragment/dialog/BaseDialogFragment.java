/*
 * Abstract base for dialog fragments that splits setup into a view step and a data step.
 * onCreateView inflates the layout from provideLayoutId() and runs bindViews through initView.
 * Later, onActivityCreated runs bindData through initData, so subclasses can fill the views they
 * found in bindViews. The host activity is kept as a BaseActivity between attach and detach, and
 * every dialog is created without a title.
 */
package com.prilavia.littlebee.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.MyDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.littlebee.base.BaseActivity;

/**
 * 说明:
 * 注意和{@link BaseFragmentDialog} 区分
 */
abstract public class BaseDialogFragment extends MyDialogFragment {
    protected BaseActivity activity;
    protected View.OnClickListener clickListener;
    private int styleRes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException. The reference
        // is cleared again in onDetach.
        this.activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getStyle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        int layoutId = getLayoutId();
        // A layout id of 0 or less gives an empty TextView and skips initView, so bindViews is
        // never called while bindData still runs later.
        if (layoutId > 0) {
            view = inflater.inflate(layoutId, container, false);
            initView(view, savedInstanceState);
        } else {
            view = new TextView(getActivity());
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initView(View view, Bundle savedInstanceState) {
        bindViews(view, savedInstanceState);
    }

    public void initData(Bundle savedInstanceState) {
        bindData(savedInstanceState);
    }

    public abstract void bindViews(View view, Bundle savedInstanceState);

    public abstract void bindData(Bundle savedInstanceState);

    public int getLayoutId() {
        return provideLayoutId();
    }

    public abstract int provideLayoutId();

    public int getStyle() {
        return styleRes;
    }
}
