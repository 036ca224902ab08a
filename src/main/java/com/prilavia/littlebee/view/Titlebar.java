/*
 * A white title bar, as tall as R.dimen.title_bar_height and built entirely in code. It holds an
 * optional left button, a centred single-line title and an optional right button, where each
 * button is either a text Button or an ImageButton. XML attributes choose the initial buttons.
 * Later, the setters can create a missing button, toggle a button's visibility or swap in a custom
 * view. Every child gets a generated id, and onClick matches the tapped view's id against the
 * current left and right views to call OnTitleClickListener, falling back to a back key press on
 * the left side.
 */
package com.prilavia.littlebee.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.base.BaseActivity;
import com.prilavia.littlebee.util.ScreenUtil;
import com.prilavia.littlebee.util.ViewIdUtils;

public class Titlebar extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept from the constructor and used to build the child views and to load images.
     */
    private Context context;

    private String title;
    private boolean showLeft;
    private boolean showRight;
    private String rightText;
    private String leftText;

    /**
     * Current left view: a Button, an ImageButton, a custom view, or null while none exists.
     * onClick and the setters all work on whatever is stored here.
     */
    private View leftButton;
    private TextView titleView;
    /**
     * Right-hand counterpart of leftButton, following the same rules.
     */
    private View rightButton;

    private OnTitleClickListener titleClickListener;

    public Titlebar(Context context) {
        super(context);
        this.context = context;
        readAttributes(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(context, attrs);
    }

    /**
     * With null attrs, as from the one-argument constructor, both show flags stay false and title
     * stays null, so only an empty title view is built.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
            title = ta.getString(R.styleable.Titlebar_titleText);
            showLeft = ta.getBoolean(R.styleable.Titlebar_showLeft, false);
            leftText = ta.getString(R.styleable.Titlebar_leftText);
            showRight = ta.getBoolean(R.styleable.Titlebar_showRight, false);
            rightText = ta.getString(R.styleable.Titlebar_rightText);
            ta.recycle();
        }
        initViews();
    }

    public void initViews() {
        this.setBackgroundColor(Color.WHITE);
        // Replaces any layout params given by the parent with full width and the fixed height from
        // resources.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        this.setLayoutParams(params);

        // A non-empty leftText gives a text button; otherwise an icon button with icon_back is
        // used. showRight chooses the same way, but its icon button starts with no image.
        if (showLeft) {
            if (!TextUtils.isEmpty(leftText)) {
                leftButton = createLeftTextButton();
            } else {
                leftButton = createLeftIconButton();
            }
        }
        titleView = createTitleView();
        if (showRight) {
            if (!TextUtils.isEmpty(rightText)) {
                rightButton = createRightTextButton();
            } else {
                rightButton = createRightIconButton();
            }
        }
    }

    /**
     * Stores the button in leftButton itself before returning, so callers that assign the result
     * store the same view again.
     */
    private View createLeftTextButton() {
        Button button = new Button(context);
        leftButton = button;
        button.setText(leftText);
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        button.setId(ViewIdUtils.generateId());
        button.setOnClickListener(this);
        button.setPadding(ScreenUtil.dpToPx(context, 10), 0, ScreenUtil.dpToPx(context, 10), 0);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        button.setLayoutParams(params);
        // Rules added after setLayoutParams still take effect, because the button holds this same
        // params object.
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        button.setBackgroundColor(Color.TRANSPARENT);
        addView(button);
        return button;
    }

    private View createLeftIconButton() {
        ImageButton button = new ImageButton(context);
        leftButton = button;
        button.setId(ViewIdUtils.generateId());
        button.setOnClickListener(this);
        // The icon button is 40 dp wide with 8 dp of padding on each side, which leaves 24 dp for
        // the drawable.
        LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(context, 40), LayoutParams.MATCH_PARENT);
        button.setPadding(ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8));
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        button.setLayoutParams(params);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setImageResource(R.drawable.icon_back);
        addView(button);
        return button;
    }

    private TextView createTitleView() {
        TextView textView = new TextView(context);
        textView.setId(ViewIdUtils.generateId());
        // The title gets this listener, but onClick reacts only to the left and right ids, so a
        // tap on the title does nothing here.
        textView.setOnClickListener(this);
        textView.setText(title);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        // The title fills the bar with 50 dp side margins, 10 dp more than an icon button's width.
        // Its centred text therefore clears both icons, and it is cut with an end ellipsis when
        // too long.
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = ScreenUtil.dpToPx(context, 50);
        params.rightMargin = ScreenUtil.dpToPx(context, 50);
        params.addRule(CENTER_IN_PARENT, TRUE);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.parseColor("#282828"));
        textView.setTextSize(ScreenUtil.dpToPx(context, 6));
        addView(textView);
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        return textView;
    }

    /**
     * No image is set here; setRightBtnIcon or setRightBtnIconByNet supplies one.
     */
    private View createRightIconButton() {
        ImageButton button = new ImageButton(context);
        rightButton = button;
        button.setId(ViewIdUtils.generateId());
        button.setOnClickListener(this);
        button.setPadding(ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8));
        LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(context, 40), LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        button.setLayoutParams(params);
        button.setBackgroundColor(Color.TRANSPARENT);
        addView(button);
        return button;
    }

    /**
     * The text is the rightText attribute; setRightBtnText replaces it.
     */
    private View createRightTextButton() {
        Button button = new Button(context);
        rightButton = button;
        button.setText(rightText);
        button.setId(ViewIdUtils.generateId());
        button.setOnClickListener(this);
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        button.setPadding(ScreenUtil.dpToPx(context, 10), 0, ScreenUtil.dpToPx(context, 10), 0);
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        button.setLayoutParams(params);
        button.setBackgroundColor(Color.TRANSPARENT);
        addView(button);
        return button;
    }

    /**
     * Removes the current left view if it is attached, then puts the given view in its place with
     * the same 40 dp width and 8 dp padding as the icon button. The new view gets a fresh id and
     * this listener, so onClick treats it as the left button.
     */
    public void setLeftCustomView(View view) {
        if (leftButton != null && leftButton.getParent() != null) removeView(leftButton);
        view.setId(ViewIdUtils.generateId());
        view.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(context, 40), LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        view.setLayoutParams(params);
        view.setPadding(ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8));
        view.setBackgroundColor(Color.TRANSPARENT);
        addView(view);
        this.leftButton = view;
    }

    /**
     * Right-hand twin of setLeftCustomView: the old right view is removed, and the given view
     * takes over its slot and its click handling.
     */
    public void setRight1CustomView(View view) {
        if (rightButton != null && rightButton.getParent() != null) removeView(rightButton);
        view.setId(ViewIdUtils.generateId());
        view.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(context, 40), LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        params.addRule(CENTER_VERTICAL, TRUE);
        view.setLayoutParams(params);
        view.setPadding(ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8), ScreenUtil.dpToPx(context, 8));
        view.setBackgroundColor(Color.TRANSPARENT);
        addView(view);
        this.rightButton = view;
    }

    /**
     * A missing left button is created as an icon button only when visible is true. Hiding uses
     * GONE, so the button takes no space.
     */
    public void setLeftIconButtonVisible(boolean visible) {
        if (leftButton == null && visible) {
            leftButton = createLeftIconButton();
            leftButton.setOnClickListener(this);
        }
        if (leftButton != null) {
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setRightTextButtonVisible(boolean visible) {
        setRightButton(visible, ButtonType.text);
    }

    /**
     * type matters only when no right view exists yet. Otherwise only the visibility changes,
     * whatever kind of view is there. Passing false while no right view exists does nothing.
     */
    public void setRightButton(boolean visible, ButtonType type) {
        if (rightButton == null) {
            if (visible) {
                if (type == ButtonType.text) {
                    rightButton = createRightTextButton();
                } else if (type == ButtonType.icon) {
                    rightButton = createRightIconButton();
                }
                if (rightButton != null) rightButton.setOnClickListener(this);
            }
        } else {
            rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftButton(boolean visible, ButtonType type) {
        if (leftButton == null) {
            if (visible) {
                if (type == ButtonType.text) {
                    leftButton = createLeftTextButton();
                } else if (type == ButtonType.icon) {
                    leftButton = createLeftIconButton();
                }
                if (leftButton != null) leftButton.setOnClickListener(this);
            }
        } else {
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resolves the string and goes through the String overload, so an empty resource string hides
     * the title.
     */
    public void setTitle(int resourceId) {
        setTitle(getResources().getString(resourceId));
    }

    /**
     * Turns off single-line mode and caps the title at the given number of lines.
     */
    public void setTitleLines(int lines) {
        titleView.setSingleLine(false);
        titleView.setMaxLines(lines);
    }

    public void setTitle(String title) {
        // A null or empty title hides the view. A later non-empty title shows it again.
        if (TextUtils.isEmpty(title)) titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setTitle(SpannableString title) {
        if (TextUtils.isEmpty(title)) titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setTitle(Spanned title) {
        if (TextUtils.isEmpty(title)) titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }


    /**
     * Creates a text button if no left view exists. An existing icon or custom view is only made
     * visible, and the text is not applied to it.
     */
    public void setLeftBtnText(String text) {
        setLeftButton(true, ButtonType.text);
        if (leftButton instanceof Button) {
            Button btn = (Button) leftButton;
            btn.setText(text);
        }

    }

    /**
     * The text is applied only if the right view is a Button. For example, after setRightBtnIcon
     * has made an ImageButton, setRightBtnText("Done") finds a non-null view, only makes it
     * visible, and the text is not shown.
     */
    public void setRightBtnText(String text) {
        setRightButton(true, ButtonType.text);
        if (rightButton instanceof Button) {
            Button btn = (Button) rightButton;
            btn.setText(text);
        }
    }


    public void setLeftBtnIcon(int resource) {
        setLeftButton(true, ButtonType.icon);
        if (leftButton instanceof ImageButton) {
            ImageButton btn = (ImageButton) leftButton;
            btn.setImageResource(resource);
        }
    }

    /**
     * Glide loads the image into the button asynchronously, cropped to fill it, so the URL's image
     * appears only once it arrives.
     */
    public void setLeftBtnIconByNet(String url) {
        setLeftButton(true, ButtonType.icon);
        if (leftButton instanceof ImageButton) {
            ImageButton btn = (ImageButton) leftButton;
            btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context)
                    .load(url)
                    .into(btn);
        }
    }

    /**
     * Works like setLeftBtnIconByNet for the right side. A right text button is not an
     * ImageButton, so it ignores the URL.
     */
    public void setRightBtnIconByNet(String url) {
        setRightButton(true, ButtonType.icon);
        if (rightButton instanceof ImageButton) {
            ImageButton btn = (ImageButton) rightButton;
            btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context)
                    .load(url)
                    .into(btn);
        }
    }
    public void setRightBtnIcon(int resource) {
        setRightButton(true, ButtonType.icon);
        if (rightButton instanceof ImageButton) {
            ImageButton btn = (ImageButton) rightButton;
            btn.setImageResource(resource);
        }
    }
    /**
     * Returns the current right view, which may be null, a Button, an ImageButton or a custom
     * view.
     */
    public View getRightBtn(){
        return rightButton;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Views are matched by id, which is why every child and every custom view receives a
        // generated one.
        if (leftButton != null && id == leftButton.getId()) {
            if (titleClickListener != null) {
                // If onLeftClick returns false, or there is no listener at all, the tap falls
                // through to the back key handling in goBack.
                if (!titleClickListener.onLeftClick()) {
                    goBack();
                }
            } else {
                goBack();
            }
        } else if (rightButton != null && id == rightButton.getId()) {
            // The right side has no default action, so without a listener a tap is ignored.
            if (titleClickListener != null) titleClickListener.onRightClick();
        }
    }

    /**
     * Builds a back key-down event and passes it to the hosting BaseActivity's onKeyDown, so the
     * activity's own back handling runs. In any other context nothing happens.
     */
    private void goBack() {
        Context context = getContext();
        if (context instanceof BaseActivity) {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            ((BaseActivity) context).onKeyDown(KeyEvent.KEYCODE_BACK, event);
        }
    }

    public OnTitleClickListener getOnTitleClickListener() {
        return titleClickListener;
    }

    public void setOnTitleClickListener(OnTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    /**
     * Chooses which kind of button setLeftButton and setRightButton create.
     */
    public enum ButtonType {icon, text}

    /**
     * Returning true from onLeftClick marks the tap as handled and stops the default back action.
     */
    public interface OnTitleClickListener {
        boolean onLeftClick();

        void onRightClick();
    }
}
