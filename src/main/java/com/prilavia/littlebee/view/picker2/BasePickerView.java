/*
 * Hosts picker content as a full-screen overlay on the activity's content view, with the content
 * container sliding in and out by animations chosen for bottom gravity. The constructor runs
 * initView, initAnim and setupListeners in that order, so overrides of the later hooks can use the
 * views. show attaches the inflated layout when it is not already present. dismiss plays the exit
 * animation, removes the layout once it ends and then passes the picker itself to dismissListener
 * when one is set. Touching outside, when enabled, starts the same dismiss path.
 */
package com.prilavia.littlebee.view.picker2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.AnimUtil;
import com.prilavia.littlebee.view.callback.ResultCallback;

public class BasePickerView {

    private Context context;

    /**
     * Holds the activity's android.R.id.content container, which the overlay is added to and
     * removed from.
     */
    private ViewGroup decorView;
    private ViewGroup pickerView;
    protected ViewGroup contentContainer;

    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Full width, the content's own height, and pinned to the bottom of the overlay.
     */
    private final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    private int gravity = Gravity.BOTTOM;

    private ResultCallback dismissListener;

    public BasePickerView(Context context) {
        this.context = context;
        initView();
        initAnim();
        setupListeners();
    }


    protected void initView() {
        // The context must be an Activity, or this cast throws ClassCastException.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated with the parent for its layout params but not attached; show does the
        // attaching.
        pickerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, decorView, false);
        // Full-screen params let the overlay cover the whole content area while the container sits
        // at its bottom.
        pickerView.setLayoutParams(new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) pickerView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(contentParams);
    }


    protected void initAnim() {
        showAnim = createInAnimation();
        hideAnim = createOutAnimation();
    }


    /**
     * Empty hook for subclasses, run last by the constructor.
     */
    protected void setupListeners() {
    }


    private void showView(View view) {
        decorView.addView(view);
        contentContainer.startAnimation(showAnim);
    }


    public void show() {
        if (!isShowing()) {
            showView(pickerView);
        }
    }


    /**
     * True while any view with the layout's outer container id is inside the content view, which
     * is from show until dismiss removes the layout.
     */
    public boolean isShowing() {
        return decorView.findViewById(R.id.outmost_container) != null;
    }


    // 正在执行隐藏动画时忽略重复调用
    private boolean isDismissing;

    public void dismiss() {
        // A picker that is not attached has nothing to hide, and its animation would never end.
        if (isDismissing || pickerView.getParent() == null) return;

        // A new listener replaces the one from any earlier dismiss.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the content view's queue instead of running inside the
                // animation callback. isDismissing is cleared only after the view is gone, so
                // calls made in between are ignored.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(pickerView);
                        isDismissing = false;
                        if (dismissListener != null)
                            dismissListener.onResult(BasePickerView.this);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(hideAnim);
        isDismissing = true;
    }


    public Animation createInAnimation() {
        return AnimationUtils.loadAnimation(context, AnimUtil.getSlideAnimation(gravity, true));
    }


    public Animation createOutAnimation() {
        return AnimationUtils.loadAnimation(context, AnimUtil.getSlideAnimation(gravity, false));
    }


    // -------touch listener
    public BasePickerView setCanceledOnTouchOutside(boolean cancelable) {
        View outmost = pickerView.findViewById(R.id.outmost_container);
        if (cancelable) {
            outmost.setOnTouchListener(touchListener);
        } else {
            outmost.setOnTouchListener(null);
        }
        return this;
    }


    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dismisses on the first down event. Returning false leaves the touch unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };


    /**
     * Searches only inside the content container, where subclasses place their picker views.
     */
    public View findView(int resId) {
        return contentContainer.findViewById(resId);
    }
}
