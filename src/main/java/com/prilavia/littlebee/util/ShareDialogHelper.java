/*
 * Builds and shows a bottom-anchored share dialog with one tappable item per row of share data,
 * each row holding a label, a drawable id and a tag. Tapping an item dismisses the dialog and
 * calls WeChatShare with the image, title, description and url. Two close views in the inflated
 * layout only dismiss the dialog. Dialog shows and clicks are also handed to GrowingIO's VdsAgent.
 */
package com.prilavia.littlebee.util;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogHelper {

    /**
     * Created lazily by getInstance. The constructor is public, so other instances can also exist.
     */
    private static ShareDialogHelper instance = null;

    public ShareDialogHelper() {
    }

    public static ShareDialogHelper getInstance() {
        if (instance == null) {
            instance = new ShareDialogHelper();
        }
        return instance;
    }

    public void showShareDialog(final FragmentActivity activity, final String imageUrl, final String title, final String description, final String url) {
        final Dialog dialog;
        List<Object[]> shareData;
        //Prepare your data object
        shareData = new ArrayList<>();
        // The row index, not the tag, picks the share target in onClick below, so reordering these
        // rows changes which item shares where.
        shareData.add(new Object[]{"微信好友", R.drawable.share_weixin_selector, "weixin_friend"});
        shareData.add(new Object[]{"朋友圈", R.drawable.share_weixin_friend_selector, "weixin_timeline"});

        //Initializing
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_share, null);

        //Initialize Dialog const and styles
        dialog = new Dialog(activity, R.style.ShareDialog_Alert);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.ShareDialogAnimation);

        window.getDecorView().setPadding(0, 0, 0, 0);

        //Put the dialog on the bottom of the screen
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        // The edits to wl, including the bottom gravity, take effect on the window through this
        // call.
        dialog.onWindowAttributesChanged(wl);

        //Set the dialog to be cancellable on touch outside
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        //Display the dialog
        if (!activity.isFinishing()) {
            // Only reached when the activity is not finishing, yet the items and listeners below
            // are built either way. They are added after show.
            dialog.show();
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
            }
        }

        //Preparing share items
        LinearLayout itemsLayout = (LinearLayout) dialogView.findViewById(R.id.share_path_gv);

        for (int i = 0; i < shareData.size(); i++) {

            LinearLayout layout = new LinearLayout(activity);

            // Each item's width is (screen width − 60dp) divided by the item count. On a 1080px
            // screen at density 3 that is (1080 − 180) / 2 = 450px.
            layout.setLayoutParams(new LinearLayout.LayoutParams((ScreenUtil.getScreenWidth(activity) - ScreenUtil.dpToPx(activity, 60)) / shareData.size(), LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView logo = new ImageView(activity);
            logo.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dpToPx(activity, 50), ScreenUtil.dpToPx(activity, 50)));

            // The drawable id is stored as an Object, so it goes through String.valueOf and
            // CalcTextUtils.parseInt to get the int that setBackgroundResource takes.
            logo.setBackgroundResource(CalcTextUtils.parseInt(String.valueOf(shareData.get(i)[1])));
            layout.addView(logo);

            TextView shareTitle = new TextView(activity);
            shareTitle.setPadding(0, ScreenUtil.dpToPx(activity, 10), 0, 0);
            shareTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            shareTitle.setText(String.valueOf(shareData.get(i)[0]));
            layout.addView(shareTitle);

            layout.setTag(String.valueOf(shareData.get(i)[2]));

            // Copied into a final local so each anonymous listener captures its own item's
            // position.
            final int index = i;

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dialog.dismiss();

                    // 分享
                    switch (index) {
                        // Index 0 calls shareWebpageByUrl with false and index 1 with true,
                        // matching the order of the rows in shareData.
                        case 0:
                            WeChatShare.getInstance().shareWebpageByUrl(activity, imageUrl, title, description, url, false);
                            break;
                        case 1:
                            WeChatShare.getInstance().shareWebpageByUrl(activity, imageUrl, title, description, url, true);
                            break;
                    }
                }
            });
            itemsLayout.addView(layout);
        }

        //Close buttons dismiss the dialog
        View close = dialogView.findViewById(R.id.back_layout);
        // Both back_layout and close_share only dismiss the dialog; neither starts a share.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.close_share).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
    }
}
