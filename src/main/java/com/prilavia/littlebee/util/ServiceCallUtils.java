/*
 * Lets a user reach customer service by phone or SMS. The phone number and service hours come from
 * the current city through UserManager, or, when no current city is set, from AppConfigManager's
 * default city. showServiceDialog asks for confirmation in a CommonDialog before calling,
 * callService starts a call or dialer intent at once, and sendServiceSms opens the SMS composer.
 */
package com.prilavia.littlebee.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.growingio.android.sdk.agent.VdsAgent;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.AppConfigManager;
import com.prilavia.littlebee.global.UserManager;

public class ServiceCallUtils {

    //显示联系客服的提示框
    public static void showServiceDialog(final FragmentActivity activity, int type){
        final String telephone;
        String serviceTime = null;
        String serviceTelephone = null;
        // The current city takes priority; the default city is consulted only when there is none,
        // and if both are missing both values stay null.
        if (UserManager.getCurrentCity() == null) {
            if (AppConfigManager.getDefaultCity() != null) {
                serviceTime = AppConfigManager.getDefaultCity().serviceTime;
                serviceTelephone = AppConfigManager.getDefaultCity().serviceTelephone;
            }
        } else {
            serviceTime = UserManager.getServiceTime();
            serviceTelephone = UserManager.getServiceTelephone();
        }
        // A null or empty number skips the dialog entirely, so the method then does nothing
        // visible.
        if (!TextUtils.isEmpty(serviceTelephone)) {
            CommonDialog dialog = new CommonDialog();
            String title;
            // type picks the title: 1 and 2 show fixed messages saying staff will serve the user,
            // while 0 and any other value show the hotline number.
            switch (type) {
                case 0:
                    title = "客服热线：" + serviceTelephone;
                    break;
                case 1:
                    title = "您的车太新，我们安排人工为您服务!";
                    break;
                case 2:
                    title = "您的车很特别，我们安排人工为您服务!";
                    break;
                default:
                    title = "客服热线：" + serviceTelephone;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title",title);
            bundle.putString("content","服务时间："+serviceTime);
            bundle.putString("okText","马上接通");
            bundle.putString("cancelText","取消");
            // Copied into the final local so the anonymous OK listener can capture it.
            telephone = serviceTelephone;
            dialog.setArguments(bundle);
            dialog.setOkListener(new CommonDialog.OkListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    // ACTION_CALL places the call without showing the dialer, which needs the
                    // CALL_PHONE permission; the dialog itself is dismissed first.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + telephone));
                    activity.startActivity(intent);
                }
            });
            dialog.setCancelListener(new CommonDialog.CancelListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            dialog.show(fragmentManager,"");
            // Also reports the shown dialog to VdsAgent, only when isRightClass accepts the
            // CommonDialog.show signature.
            if (VdsAgent.isRightClass("com/prilavia/littlebee/fragment/dialog/CommonDialog", "show",
                    "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                    "android/support/v4/app/DialogFragment")) {
                VdsAgent.showDialogFragment(dialog, fragmentManager, "");
            }
        }
    }

    //打开系统发送短信
    public static void sendServiceSms(FragmentActivity activity, String phone, String smsText){
        // A null phone becomes an empty "smsto:" address, leaving the recipient for the user to
        // fill in; the message text goes in the sms_body extra.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        sendIntent.putExtra("sms_body", smsText);
        activity.startActivity(sendIntent);
    }

    //打电话
    public static void callService(Context context, int type){
        final String telephone;
        if (UserManager.getCurrentCity() == null) {
            if (AppConfigManager.getDefaultCity() == null) {
                telephone = null;
            }else
            telephone = AppConfigManager.getDefaultCity().serviceTelephone;
        } else {
            telephone = UserManager.getServiceTelephone();
        }
        // type 0 calls at once with ACTION_CALL; any other value opens the dialer pre-filled with
        // the number, which needs no call permission.
        if(type==0){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + telephone));
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
            // NEW_TASK lets this intent start from a non-Activity context such as the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
