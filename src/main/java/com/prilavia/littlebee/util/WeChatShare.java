/*
 * Sends text, web pages, images and mini-program cards to WeChat through the Open SDK's IWXAPI,
 * and can also open the WeChat app itself. One instance, created when the class loads, registers
 * the API with the app id held by UserManager, or with a fixed string when that is empty. Each
 * share first runs checkShareEnvironment, then builds a WXMediaMessage around a typed media
 * object, wraps it in a SendMessageToWX.Req with a timestamped transaction id and a chat or
 * timeline scene, and sends it. The ByUrl variants load a cover with Glide and share from the load
 * callback.
 */
package com.prilavia.littlebee.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.LittleBeeApplication;
import com.prilavia.littlebee.global.UserManager;

public class WeChatShare {

    /**
     * Built on class load, so the constructor reads UserManager's app id only once; an id stored
     * later is not registered by this instance.
     */
    private final static WeChatShare instance = new WeChatShare();

    public static WeChatShare getInstance() {
        return instance;
    }

    public IWXAPI api;

    public WeChatShare() {
        // Created from the static application context, so it depends on
        // LittleBeeApplication.globalContext being assigned before this class is first used.
        api = WXAPIFactory.createWXAPI(LittleBeeApplication.globalContext,  null);
        if (!TextUtils.isEmpty(UserManager.getWechatAppid())) {
            api.registerApp(UserManager.getWechatAppid());
        } else {
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }


    /**
     * Only shows a toast for no network or no WeChat install; it returns nothing, so every caller
     * goes on to build and send its request whatever the outcome.
     */
    private void checkShareEnvironment(Context context) {
        if (!SystemUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "请检查您的当前网络状态");
        } else if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(context, "您还未安装微信请先安装");
        } else if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
        }
    }

    /**
     * 分享文字到微信
     *
     * @param context         上下文对象
     * @param text            文字内容
     * @param toTimeline      true 分享到朋友圈 false 分享给好友
     */
    public void shareText(Context context, String text, boolean toTimeline) {
        checkShareEnvironment(context);

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("text");
        req.message = msg;
        // Timeline posts to the user's Moments feed; Session sends to a chat the user picks.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }


    /**
     * 发送网址到微信
     *
     * @param context       上下文对象
     * @param cover         缩略图
     * @param shareTitle    分享标题
     * @param shareDescribe 分享描述
     * @param shareUrl      分享url
     * @param toTimeline    true 分享到朋友圈 false 分享给好友
     */
    public void shareWebpage(Context context, Bitmap cover, String shareTitle,
                             String shareDescribe, String shareUrl, boolean toTimeline) {
        checkShareEnvironment(context);

        Bitmap thumbBitmap;
        // A null cover falls back to the launcher icon decoded from resources.
        if (cover == null) {
            cover = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);
        }
        //图片太大
        if (cover.getHeight() > 100 || cover.getWidth() > 100) {
            // A cover over 100 px on either side is handed to BitmapUtil.scaleBitmap with a 100 by
            // 100 bound, e.g. 120×80 takes this branch while 80×60 takes the copy below.
            thumbBitmap = BitmapUtil.scaleBitmap(cover, 100, 100);
        } else {
            thumbBitmap = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight());
        }
        WXWebpageObject web = new WXWebpageObject(shareDescribe);
        web.webpageUrl = shareUrl;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = web;
        // The thumbnail travels as PNG bytes produced by BitmapUtil.
        msg.thumbData = BitmapUtil.toPngBytes(thumbBitmap, true);
        msg.title = shareTitle;
        msg.description = shareDescribe;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("text");
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareWebpageByUrl(final Context context, String coverUrl, final String shareTitle,
                             final String shareDescribe, final String shareUrl, final boolean toTimeline) {
        if (!TextUtils.isEmpty(coverUrl)) {
            // Glide loads a center-cropped bitmap sized 50 dp square, showing the launcher icon as
            // placeholder; the share runs only in onResourceReady, so a failed load shares
            // nothing.
            Glide.with(context).load(coverUrl)
                 .asBitmap().centerCrop()
                 .placeholder(R.mipmap.ic_launcher)
                 .into(new SimpleTarget<Bitmap>(ScreenUtil.dpToPx(context, 50.0F), ScreenUtil.dpToPx(context, 50.0F)) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Runs on the main thread after the image arrives, so the share
                            // happens after shareWebpageByUrl has already returned.
                            shareWebpage(context,bitmap,shareTitle,shareDescribe,shareUrl,toTimeline);
                        }
                    });
        } else {
            // Null or empty coverUrl skips loading and shares at once with the launcher icon.
            shareWebpage(context,null,shareTitle,shareDescribe,shareUrl,toTimeline );
        }
    }

    /**
     * Appends the current millisecond time to the type tag, e.g. "img" at 1000 ms gives "img1000";
     * a null type yields the bare number. Two requests of one type in the same millisecond get
     * equal ids.
     */
    private String buildTransactionId(String type) {
        return ((type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis());
    }

    /**
     * 发送图片 到微信
     *
     * @param context    上下文对象
     * @param bmp        图片内容
     * @param toTimeline true 分享到朋友圈 false 分享给好友
     */
    public void shareImage(Context context, Bitmap bmp, boolean toTimeline) {
        checkShareEnvironment(context);
        // bmp is used twice: whole in the image object, and stretched to exactly 100×100 for the
        // thumbnail whatever its aspect ratio, so a 400×200 image gets a squashed thumbnail.
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        Bitmap thump = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        msg.thumbData = BitmapUtil.toPngBytes(thump, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    //小程序分享
    public void shareMiniProgram(Context context,String userName, String path, int miniprogramType, Bitmap bitmap,
                                      String title, String description, String webpageUrl){
        checkShareEnvironment(context);
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl= webpageUrl;
        miniProgramObj.userName=userName;     // 小程序原始id
        miniProgramObj.path=path;            //小程序页面路径；
        miniProgramObj.miniprogramType=miniprogramType;// 正式版:0，测试版:1，体验版:2
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // A null or empty title or description leaves that message field at its default rather
        // than setting it.
        if (!TextUtils.isEmpty(title)) {
            msg.title = title;
        }
        if (!TextUtils.isEmpty(description)) {
            msg.description = description;
        }
        // setThumbImage turns the bitmap into thumbnail bytes itself; a null bitmap falls back to
        // the launcher icon.
        if (bitmap != null) {
            msg.setThumbImage(bitmap);
        } else {
            msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("miniProgram");
        req.message = msg;
        // Mini-program cards always go to a chat; there is no timeline option.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    //小程序分享
    public void shareMiniProgramByUrl(final Context context,final String userName, final String path, final int miniprogramType, String coverUrl,
                                   final String title, final String description, final String webpageUrl){
        // Unlike shareWebpageByUrl, Glide loads the cover at its original size with no crop and no
        // placeholder.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(context).load(coverUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            shareMiniProgram(context,userName,path,miniprogramType,bitmap,title,description,webpageUrl);
                        }
                    });
        } else {
            shareMiniProgram(context,userName,path,miniprogramType,null,title,description,webpageUrl);
        }

    }

    /**
     * Starts WeChat's launcher activity by explicit component; NEW_TASK allows any Context, and if
     * the app is absent the resulting ActivityNotFoundException is turned into a long toast.
     */
    public void openWeChat(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(context, "检查到您手机没有安装微信，请安装后使用该功能",
                    Toast.LENGTH_LONG);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        }
    }


}
