/*
 * Turns a list of ChatModel messages into chat rows for a list view. getItemViewType maps each
 * message's sender side and content type to a row code, and getView switches on that code to
 * inflate a layout, fill a holder and bind fields, most of them parsed from the JSON in the
 * message's data. User-side rows that carry a status icon show a spinner or a retry icon. Their
 * timers and clicks do not change the model; they call broadcastRefresh and resendMessage, which
 * send permission-guarded broadcasts for other components to handle. updateTimeView is shared by
 * nearly every branch to show or hide the send time, and setModels must be called before the list
 * asks for a count.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prilavia.littlebee.Manifest;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.model.ImImageModel;
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.util.ImageSaver;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;
import com.prilavia.littlebee.util.ScreenUtil;
import com.prilavia.littlebee.util.SystemUtils;
import com.prilavia.littlebee.view.DelayOnClickListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-owned list. It keeps no per-row state of its own, so everything a row
 * shows comes from its ChatModel at the moment getView runs.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Used for layout inflation, Glide requests, toasts, clipboard copies and every broadcast this
     * adapter sends.
     */
    private Context context;
    /**
     * Null until setModels is called; every read goes straight to this reference.
     */
    private List<ChatModel> models;

    /**
     * Stores only the context; the message list comes later through setModels.
     */
    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show up once the
     * caller notifies the adapter.
     */
    public void setModels(List<ChatModel> models) {
        this.models = models;
    }

    /**
     * Throws a NullPointerException if setModels has not been called yet, because models is read
     * without a check.
     */
    @Override
    public int getCount() {
        // The row count equals the message count; there are no separate header or date rows.
        return models.size();
    }

    /**
     * Returns the ChatModel at that position; getItemViewType casts the result back to ChatModel.
     */
    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever messages are inserted or removed ahead
     * of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Splits first on sourceType (1 versus anything else) and then on the message type. For
     * example, sourceType 1 with type 2 gives code 3 (user image row), while sourceType 5 with
     * type 2 gives code 4 (other-side image row). Any pair not listed falls through to -1.
     */
    @Override
    public int getItemViewType(int position) {
        ChatModel chatModel = (ChatModel) getItem(position);
        // User-side messages. Type 0 exists only on this side, and types 3, 4 and 50 are not
        // mapped here, so a user message of type 3 yields -1.
        if (chatModel.realmGet$sourceType() == 1) {          // 用户
            switch (chatModel.realmGet$type()) {
                case 0:
                    return 12;
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 10:
                    return 7;
                case 11:
                    return 5;
                case 12:
                    return 9;
                case 13:
                    return 13;
                case 20:
                    return 15;
                default:
                    break;
            }
        } else {                                       // 客服系统
            // Every sourceType other than 1 lands here. Types 3, 4 and 50 exist only on this side,
            // while type 0 has no entry and yields -1.
            switch (chatModel.realmGet$type()) {
                case 1:
                    return 2;
                case 2:
                    return 4;
                case 3:
                    return 11;
                case 4:
                    return 17;
                case 10:
                    return 8;
                case 11:
                    return 6;
                case 12:
                    return 10;
                case 13:
                    return 14;
                case 20:
                    return 16;
                case 50:
                    return 18;
                default:
                    break;
            }
        }
        // -1 matches no case in getView and is drawn by its default branch as a text bubble.
        return -1;
    }

    /**
     * Builds a fresh row for the position. The convertView argument is always replaced, and each
     * branch binds its fields straight from the model before returning the new view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row code computed here chooses both the layout and the binding code below.
        int itemViewType = getItemViewType(position);
        // Declared as the base ViewHolder and assigned a subclass in each case. For that reason it
        // is not effectively final, and each anonymous callback below needs a separate final copy.
        ViewHolder holder = null;
        // Final so that the timers and click listeners created below can capture the message they
        // belong to.
        final ChatModel chatModel = models.get(position);

        // A new row view is inflated every time: getViewTypeCount() is not overridden,
        // so a recycled view may belong to another layout.
        switch (itemViewType) {
            // A single text view; nothing from the model is bound into it here.
            case 0:
                holder = new TimeTalkHolder();
                // Inflating with a null root means the layout's top-level layout_ attributes have
                // no parent to apply to, so the list supplies default row params.
                convertView = LayoutInflater.from(context).inflate(R.layout.time_talk_item, null);
                ((TimeTalkHolder) holder).textView = (TextView) convertView.findViewById(R.id.text);

                // The tag is keyed by the layout resource id. View.setTag(int, Object) accepts
                // only ids defined in resources, which layout ids are. Each layout uses its
                // own key.
                convertView.setTag(R.layout.time_talk_item, holder);
                break;
            // Codes 1 and 15 share the user text bubble. Code 1 shows data as plain text, while
            // code 15 treats data as JSON and shows its "text" field.
            case 1:
            case 15:
                holder = new MeTalkHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_talk_item, null);
                ((MeTalkHolder) holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((MeTalkHolder) holder).statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                ((MeTalkHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.me_talk_item, holder);

                // Status 1 draws the animated spinner, status 2 draws the fail icon with a retry
                // click, and any other status hides the icon while keeping its space (INVISIBLE,
                // not GONE).
                if (chatModel.realmGet$status() == 1) {
                    ((MeTalkHolder) holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeTalkHolder) holder).statusIcon.setImageResource(R.drawable.chat_loading);

                    // The cast only works while chat_loading is an animation-list drawable; any
                    // other drawable type makes it throw a ClassCastException.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ((MeTalkHolder) holder).statusIcon.getDrawable();
                    animationDrawable.start();

                    // Final copy of the holder for the delayed runnable, which needs the status
                    // icon after getView has returned.
                    final MeTalkHolder holderRef = (MeTalkHolder) holder;
                    ((MeTalkHolder) holder).statusIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holderRef.statusIcon.getDrawable()).stop();
                            // Without checking the message's current status, this sends state 2,
                            // the value this adapter draws with the fail icon, for this message's
                            // hash. Whether a row changes depends on whoever receives the
                            // broadcast.
                            broadcastRefresh(chatModel.getHash(), 2);
                        }
                    }, 5000);
                } else if (chatModel.realmGet$status() == 2) {
                    ((MeTalkHolder) holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeTalkHolder) holder).statusIcon.setImageResource(R.drawable.icon_fail_send);

                    ((MeTalkHolder) holder).statusIcon.setOnClickListener(new DelayOnClickListener() {
                        // DelayOnClickListener routes the click into onDelayClick; the retry steps
                        // all live inside it.
                        @Override
                        public void onDelayClick(View v) {
                            // State 1 goes out first so that a redraw shows the spinner, and then
                            // the stored message is handed off for sending again.
                            broadcastRefresh(chatModel.getHash(), 1);
                            resendMessage(chatModel);
                        }
                    });
                } else {
                    ((MeTalkHolder) holder).statusIcon.setVisibility(View.INVISIBLE);
                }

                // Code 1 has plain text in data; code 15 falls to the JSON branch.
                if (itemViewType == 1) {
                    ((MeTalkHolder) holder).msgText.setText(chatModel.realmGet$data());
                } else {
                    try {
                        // On malformed JSON the exception is printed and the bubble keeps its
                        // layout default text. A missing "text" key makes optString return an
                        // empty string.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String question = jsonObject.optString("text");
                        ((MeTalkHolder) holder).msgText.setText(question);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The time label is shown or hidden according to the model's isShowTime flag.
                updateTimeView(chatModel, ((MeTalkHolder) holder).timeText);

                ((MeTalkHolder) holder).msgText.setOnLongClickListener(new View.OnLongClickListener() {
                    // Long-press copies whatever the bubble currently shows.
                    @Override
                    public boolean onLongClick(View v) {
                        Logger.logInfo("ChatMessageAdapter", "onLongClick");
                        // The text is read from the clicked TextView, so the copy matches what is
                        // displayed, whether that came from plain data or from the JSON "text"
                        // field.
                        SystemUtils.copyToClipboard(context, ((TextView) v).getText().toString());
                        // The toast text tells the user the message was copied.
                        Toast.makeText(context, "消息已复制", Toast.LENGTH_SHORT).show();
                        // Returning false leaves the long click unconsumed, so other long-click
                        // handling on the view can still run.
                        return false;
                    }
                });
                break;
            // Codes 2 and 16 are the other side's text bubble. Code 2 shows plain data, while code
            // 16 reads the JSON "text" field; there is no status icon or retry on this side.
            case 2:
            case 16:
                holder = new ServiceTalkHolder();
                // Same layout as the default branch at the end of the switch.
                convertView = LayoutInflater.from(context).inflate(R.layout.service_talk_item, null);
                ((ServiceTalkHolder) holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((ServiceTalkHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_talk_item, holder);

                // Code 2 shows data as plain text; code 16 parses it as JSON.
                if (itemViewType == 2) {
                    ((ServiceTalkHolder) holder).msgText.setText(chatModel.realmGet$data());
                } else {
                    try {
                        // A JSON parse failure leaves the bubble with its layout default text and
                        // only prints the stack trace.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String question = jsonObject.optString("text");
                        ((ServiceTalkHolder) holder).msgText.setText(question);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The time label follows isShowTime, as in the other branches.
                updateTimeView(chatModel, ((ServiceTalkHolder) holder).timeText);

                ((ServiceTalkHolder) holder).msgText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same copy-on-long-press behaviour as the user bubble, reading the text
                        // from the view.
                        Logger.logInfo("ChatMessageAdapter", "onLongClick");
                        SystemUtils.copyToClipboard(context, ((TextView) v).getText().toString());
                        Toast.makeText(context, "消息已复制", Toast.LENGTH_SHORT).show();
                        // Not consumed, so other long-click handling can still run.
                        return false;
                    }
                });
                break;
            // User image row: a status icon like the text bubble, plus a picture loaded from a URL
            // found in data.
            case 3:
                holder = new MeImageHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_image_item, null);
                ((MeImageHolder) holder).avatar = (ImageView) convertView.findViewById(R.id.iv_me);
                ((MeImageHolder) holder).statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                ((MeImageHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.me_image_item, holder);

                // The spinner, 5-second state 2 broadcast and retry click are the same as in the
                // user text bubble.
                if (chatModel.realmGet$status() == 1) {
                    ((MeImageHolder) holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeImageHolder) holder).statusIcon.setImageResource(R.drawable.chat_loading);

                    // Requires chat_loading to be an animation-list drawable for the cast to
                    // succeed.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ((MeImageHolder) holder).statusIcon.getDrawable();
                    animationDrawable.start();

                    // Final copy of the holder so the delayed runnable can stop the spinner.
                    final MeImageHolder holderRef = (MeImageHolder) holder;
                    ((MeImageHolder) holder).statusIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holderRef.statusIcon.getDrawable()).stop();
                            // Sends state 2 for this hash after 5 seconds without reading the
                            // current status.
                            broadcastRefresh(chatModel.getHash(), 2);
                        }
                    }, 5000);
                } else if (chatModel.realmGet$status() == 2) {
                    ((MeImageHolder) holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeImageHolder) holder).statusIcon.setImageResource(R.drawable.icon_fail_send);

                    ((MeImageHolder) holder).statusIcon.setOnClickListener(new DelayOnClickListener() {
                        @Override
                        public void onDelayClick(View v) {
                            // Sends state 1, then hands the message off to be sent again, in the
                            // same order as the other retry handlers.
                            broadcastRefresh(chatModel.getHash(), 1);
                            resendMessage(chatModel);
                        }
                    });
                } else {
                    ((MeImageHolder) holder).statusIcon.setVisibility(View.INVISIBLE);
                }
                // The time is bound before the image request starts, so it is visible while the
                // picture is still loading.
                updateTimeView(chatModel, ((MeImageHolder) holder).timeText);

                // Without data there is no image request, and the avatar view keeps whatever the
                // layout defines.
                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    Gson gson = new Gson();
                    // Gson maps the data JSON onto ImImageModel; only constantImageUrl is used
                    // below. Gson reports malformed JSON with an unchecked exception, which this
                    // block does not catch.
                    ImImageModel imageModel = gson.fromJson(chatModel.realmGet$data(), ImImageModel.class);
                    // A null result (for example, data that parses to JSON null) skips the load.
                    if (imageModel != null) {

                        // Final copy of the holder for Glide's callbacks, which run after getView
                        // returns.
                        final MeImageHolder holderRef = (MeImageHolder) holder;
                        // A SimpleTarget receives the decoded Bitmap instead of Glide writing into
                        // the view, so the code can size the view from the bitmap before showing
                        // it.
                        Glide.with(context).load(imageModel.constantImageUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                // The bitmap's own pixel size drives the view size.
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                // The cast assumes the image view's parent is a LinearLayout; any
                                // other parent makes this cast throw.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderRef.avatar.getLayoutParams();
                                // Halves each side in pixels. A 600x400 bitmap gives a 300x200 px
                                // view; odd sizes round down, so 301 becomes 150.
                                layoutParams.width = width / 2;
                                layoutParams.height = height / 2;
                                // Setting the params again is what triggers a new layout pass with
                                // the changed size.
                                holderRef.avatar.setLayoutParams(layoutParams);

                                // Corners are rounded with a 20 dp radius, converted to pixels for
                                // the current screen density.
                                holderRef.avatar.setImageBitmap(ImageSaver.toRoundCorner(bitmap, ScreenUtil.dpToPx(context, 20.0F)));
                            }

                            // Called when the request starts; the placeholder argument is ignored.
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                // Shows an animated placeholder that stays until onResourceReady
                                // replaces the drawable with the rounded bitmap.
                                holderRef.avatar.setImageResource(R.drawable.user_img_loading);
                                // The cast and start assume user_img_loading is an animation-list
                                // drawable.
                                AnimationDrawable drawable = (AnimationDrawable) holderRef.avatar.getDrawable();
                                drawable.start();
                            }
                        });
                    }
                }
                break;
            // Other-side image row. It uses the same halved-size, rounded-corner loading as the
            // user image row, but has no status icon and a different placeholder.
            case 4:
                holder = new ServiceImageHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_image_item, null);
                ((ServiceImageHolder) holder).avatar = (ImageView) convertView.findViewById(R.id.iv_service);
                ((ServiceImageHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_image_item, holder);

                // The time is bound before the image request starts.
                updateTimeView(chatModel, ((ServiceImageHolder) holder).timeText);

                // Without data no request is made and the view keeps its layout content.
                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    Gson gson = new Gson();
                    // Malformed JSON surfaces as Gson's unchecked exception, not as a
                    // JSONException.
                    ImImageModel imageModel = gson.fromJson(chatModel.realmGet$data(), ImImageModel.class);
                    if (imageModel != null) {
                        // Final copy of the holder for Glide's callbacks.
                        final ServiceImageHolder holderRef = (ServiceImageHolder) holder;
                        // A SimpleTarget is used so the view can be sized from the bitmap before
                        // it is shown.
                        Glide.with(context).load(imageModel.constantImageUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();

                                // Requires the image view's parent to be a LinearLayout.
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holderRef.avatar.getLayoutParams();
                                // Half the bitmap's pixel size: a 800x600 picture gets a 400x300
                                // px view.
                                layoutParams.width = width / 2;
                                layoutParams.height = height / 2;
                                holderRef.avatar.setLayoutParams(layoutParams);

                                // Corner radius of 20 dp, turned into pixels for the current
                                // screen.
                                holderRef.avatar.setImageBitmap(ImageSaver.toRoundCorner(bitmap, ScreenUtil.dpToPx(context, 20.0F)));
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                // Other-side placeholder animation, replaced once the bitmap
                                // arrives.
                                holderRef.avatar.setImageResource(R.drawable.service_img_loading);
                                // The cast assumes service_img_loading is an animation-list
                                // drawable.
                                AnimationDrawable drawable = (AnimationDrawable) holderRef.avatar.getDrawable();
                                drawable.start();
                            }
                        });
                    }
                }
                break;
            // User licence card: six text fields from the data JSON plus the usual status icon.
            case 5:
                holder = new MeLicenseHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_license_layout, null);
                ((MeLicenseHolder) holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((MeLicenseHolder) holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                ((MeLicenseHolder) holder).vinText = (TextView) convertView.findViewById(R.id.tv_vin);
                ((MeLicenseHolder) holder).engineText = (TextView) convertView.findViewById(R.id.tv_engine);
                ((MeLicenseHolder) holder).registerDateText = (TextView) convertView.findViewById(R.id.tv_registerDate);
                ((MeLicenseHolder) holder).modelText = (TextView) convertView.findViewById(R.id.tv_model);
                ((MeLicenseHolder) holder).statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                ((MeLicenseHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.me_license_layout, holder);

                // The spinner, timed state 2 broadcast and retry click are the same as in the
                // other user rows.
                if (chatModel.realmGet$status() == 1) {
                    ((MeLicenseHolder) holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeLicenseHolder) holder).statusIcon.setImageResource(R.drawable.chat_loading);

                    // chat_loading has to be an animation-list drawable for this cast.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ((MeLicenseHolder) holder).statusIcon.getDrawable();
                    animationDrawable.start();

                    // Final copy of the holder for the delayed runnable.
                    final MeLicenseHolder holderRef = (MeLicenseHolder) holder;
                    ((MeLicenseHolder) holder).statusIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holderRef.statusIcon.getDrawable()).stop();
                            // Sends state 2 for this hash 5000 ms after the row was built.
                            broadcastRefresh(chatModel.getHash(), 2);
                        }
                    }, 5000);
                } else if (chatModel.realmGet$status() == 2) {
                    ((MeLicenseHolder) holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeLicenseHolder) holder).statusIcon.setImageResource(R.drawable.icon_fail_send);

                    ((MeLicenseHolder) holder).statusIcon.setOnClickListener(new DelayOnClickListener() {
                        @Override
                        public void onDelayClick(View v) {
                            //1. 将信息状态改为：UPLOADSTART
                            //2. 刷新界面
                            //3. 重新发送
                            broadcastRefresh(chatModel.getHash(), 1);
                            // Runs after the state 1 broadcast, matching the order given in the
                            // comment above.
                            resendMessage(chatModel);
                        }
                    });
                } else {
                    ((MeLicenseHolder) holder).statusIcon.setVisibility(View.INVISIBLE);
                }
                // The time label follows isShowTime.
                updateTimeView(chatModel, ((MeLicenseHolder) holder).timeText);

                // Empty or missing data leaves every field at its layout default.
                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // On a JSONException none of the six fields are set, because the parse
                        // comes before any setText call.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        // optString gives an empty string for a missing key, so an absent field
                        // shows as blank rather than failing.
                        String plateNo = jsonObject.optString("plateNo");
                        String owner = jsonObject.optString("owner");
                        String vin = jsonObject.optString("vin");
                        String engineNo = jsonObject.optString("engineNo");
                        String registerDate = jsonObject.optString("registerDate");
                        String model = jsonObject.optString("model");

                        ((MeLicenseHolder) holder).carNumText.setText(plateNo);
                        ((MeLicenseHolder) holder).nameText.setText(owner);
                        ((MeLicenseHolder) holder).vinText.setText(vin);
                        ((MeLicenseHolder) holder).engineText.setText(engineNo);
                        ((MeLicenseHolder) holder).registerDateText.setText(registerDate);
                        ((MeLicenseHolder) holder).modelText.setText(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Other-side licence card with the same six JSON fields and no status icon.
            case 6:
                holder = new ServiceLicenseHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_license_layout, null);
                ((ServiceLicenseHolder) holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((ServiceLicenseHolder) holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                ((ServiceLicenseHolder) holder).vinText = (TextView) convertView.findViewById(R.id.tv_vin);
                ((ServiceLicenseHolder) holder).engineText = (TextView) convertView.findViewById(R.id.tv_engine);
                ((ServiceLicenseHolder) holder).registerDateText = (TextView) convertView.findViewById(R.id.tv_registerDate);
                ((ServiceLicenseHolder) holder).modelText = (TextView) convertView.findViewById(R.id.tv_model);
                ((ServiceLicenseHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                // The time is bound right after the tag is set, before any parsing.
                convertView.setTag(R.layout.service_license_layout, holder);
                updateTimeView(chatModel, ((ServiceLicenseHolder) holder).timeText);

                // Empty data leaves every field at its layout default.
                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // On malformed JSON none of the fields are filled.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        // Missing keys come back as empty strings and show as blank text.
                        String plateNo = jsonObject.optString("plateNo");
                        String owner = jsonObject.optString("owner");
                        String vin = jsonObject.optString("vin");
                        String engineNo = jsonObject.optString("engineNo");
                        String registerDate = jsonObject.optString("registerDate");
                        String model = jsonObject.optString("model");

                        ((ServiceLicenseHolder) holder).carNumText.setText(plateNo);
                        ((ServiceLicenseHolder) holder).nameText.setText(owner);
                        ((ServiceLicenseHolder) holder).vinText.setText(vin);
                        ((ServiceLicenseHolder) holder).engineText.setText(engineNo);
                        ((ServiceLicenseHolder) holder).registerDateText.setText(registerDate);
                        ((ServiceLicenseHolder) holder).modelText.setText(model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // User ID card: a name and a number from the data JSON, plus the status icon.
            case 7:
                holder = new MeIdHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_id_layout, null);
                ((MeIdHolder) holder).idText = (TextView) convertView.findViewById(R.id.tv_id);
                ((MeIdHolder) holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                ((MeIdHolder) holder).statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                ((MeIdHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.me_id_layout, holder);

                // The spinner, timed state 2 broadcast and retry click are the same as in the
                // other user rows.
                if (chatModel.realmGet$status() == 1) {
                    ((MeIdHolder)holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeIdHolder)holder).statusIcon.setImageResource(R.drawable.chat_loading);

                    // The cast assumes chat_loading is an animation-list drawable.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ((MeIdHolder)holder).statusIcon.getDrawable();
                    animationDrawable.start();

                    // Final copy of the holder so the runnable can reach the icon.
                    final MeIdHolder holderRef = (MeIdHolder) holder;
                    ((MeIdHolder)holder).statusIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holderRef.statusIcon.getDrawable()).stop();
                            // Sends state 2 for this hash after 5 seconds.
                            broadcastRefresh(chatModel.getHash(), 2);
                        }
                    }, 5000);
                } else if (chatModel.realmGet$status() == 2) {
                    ((MeIdHolder)holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeIdHolder)holder).statusIcon.setImageResource(R.drawable.icon_fail_send);

                    ((MeIdHolder) holder).statusIcon.setOnClickListener(new DelayOnClickListener() {
                        @Override
                        public void onDelayClick(View v) {
                            broadcastRefresh(chatModel.getHash(), 1);
                            // Sent after the state 1 broadcast, as in the other retry handlers.
                            resendMessage(chatModel);
                        }
                    });
                } else {
                    ((MeIdHolder)holder).statusIcon.setVisibility(View.INVISIBLE);
                }
                // The time label follows isShowTime.
                updateTimeView(chatModel, ((MeIdHolder)holder).timeText);

                try {
                    // Parses data as JSON without the emptiness check that the other branches use.
                    JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                    // idName goes to nameText and idNo to idText; a missing key shows as blank.
                    String id_name = jsonObject.optString("idName");
                    String id_no = jsonObject.optString("idNo");

                    ((MeIdHolder)holder).nameText.setText(id_name);
                    ((MeIdHolder)holder).idText.setText(id_no);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Other-side ID card with the same two JSON fields and no status icon.
            case 8:
                holder = new ServiceIdHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_id_layout, null);
                ((ServiceIdHolder)holder).idText = (TextView) convertView.findViewById(R.id.tv_id);
                ((ServiceIdHolder)holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                ((ServiceIdHolder)holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_id_layout, holder);
                // The time is bound before parsing, so it shows even if the JSON is bad.
                updateTimeView(chatModel, ((ServiceIdHolder)holder).timeText);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // A parse failure leaves both text views at their layout defaults.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String id_name = jsonObject.optString("idName");
                        String id_no = jsonObject.optString("idNo");

                        ((ServiceIdHolder)holder).nameText.setText(id_name);
                        ((ServiceIdHolder)holder).idText.setText(id_no);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // User card row: a picture, a car number and a formatted amount from the data JSON,
            // plus the status icon.
            case 9:
                holder = new MeCardHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_card_layout, null);
                ((MeCardHolder)holder).image = (ImageView) convertView.findViewById(R.id.iv_img);
                ((MeCardHolder)holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((MeCardHolder)holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((MeCardHolder)holder).statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                ((MeCardHolder)holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.me_card_layout, holder);

                // The spinner, timed state 2 broadcast and retry click are the same as in the
                // other user rows.
                if (chatModel.realmGet$status() == 1) {
                    ((MeCardHolder)holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeCardHolder)holder).statusIcon.setImageResource(R.drawable.chat_loading);

                    // chat_loading must be an animation-list drawable for this cast.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ((MeCardHolder)holder).statusIcon.getDrawable();
                    animationDrawable.start();

                    // Final copy of the holder for the delayed runnable.
                    final MeCardHolder holderRef = (MeCardHolder) holder;
                    ((MeCardHolder)holder).statusIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holderRef.statusIcon.getDrawable()).stop();
                            // Sends state 2 for this hash after 5000 ms.
                            broadcastRefresh(chatModel.getHash(), 2);
                        }
                    }, 5000);
                } else if (chatModel.realmGet$status() == 2) {
                    ((MeCardHolder)holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeCardHolder)holder).statusIcon.setImageResource(R.drawable.icon_fail_send);

                    ((MeCardHolder) holder).statusIcon.setOnClickListener(new DelayOnClickListener() {
                        @Override
                        public void onDelayClick(View v) {
                            broadcastRefresh(chatModel.getHash(), 1);
                            // Sent after the state 1 broadcast, matching the other retry handlers.
                            resendMessage(chatModel);
                        }
                    });
                } else {
                    ((MeCardHolder)holder).statusIcon.setVisibility(View.INVISIBLE);
                }
                // The time label follows isShowTime.
                updateTimeView(chatModel, ((MeCardHolder)holder).timeText);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // Of the seven values read, only image, carNumber and realPrice reach the
                        // view.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String calcRecordItemId = jsonObject.optString("calcRecordItemId");
                        String insuranceCompany = jsonObject.optString("insuranceCompany");
                        String supplierName = jsonObject.optString("supplierName");
                        String image = jsonObject.optString("image");
                        String carNumber = jsonObject.optString("carNumber");
                        // optLong returns 0 when realPrice is missing or not numeric, so the
                        // amount line then shows the formatting of 0.
                        long realPrice = jsonObject.optLong("realPrice");
                        String calcUrl = jsonObject.optString("calcUrl");

                        // Glide loads straight into the image view; an empty image string comes
                        // from a missing key.
                        Glide.with(context).load(image).into(((MeCardHolder)holder).image);
                        ((MeCardHolder)holder).carNumText.setText(carNumber);
                        ((MeCardHolder)holder).msgText.setText("实付金额：￥" + FormatUtil.formatCents(realPrice));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Other-side card row with the same three bound fields and no status icon.
            case 10:
                holder = new ServiceCardHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_card_layout, null);
                ((ServiceCardHolder)holder).image = (ImageView) convertView.findViewById(R.id.iv_img);
                ((ServiceCardHolder)holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((ServiceCardHolder)holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((ServiceCardHolder)holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_card_layout, holder);
                // The time is bound before parsing.
                updateTimeView(chatModel, ((ServiceCardHolder)holder).timeText);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // On malformed JSON the picture and both texts stay at their layout
                        // defaults.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String calcRecordItemId = jsonObject.optString("calcRecordItemId");
                        String insuranceCompany = jsonObject.optString("insuranceCompany");
                        String supplierName = jsonObject.optString("supplierName");
                        String image = jsonObject.optString("image");
                        String carNumber = jsonObject.optString("carNumber");
                        // A missing realPrice gives 0 through optLong.
                        long realPrice = jsonObject.optLong("realPrice");
                        String calcUrl = jsonObject.optString("calcUrl");

                        // The picture loads straight into the holder's image view.
                        Glide.with(context).load(image).into(((ServiceCardHolder)holder).image);
                        ((ServiceCardHolder)holder).carNumText.setText(carNumber);
                        ((ServiceCardHolder)holder).msgText.setText("实付金额：￥" + FormatUtil.formatCents(realPrice));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Other-side file row: an icon chosen from the file suffix, the file name, and a
            // formatted size.
            case 11:
                holder = new ServiceFileHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_file_layout, null);
                ((ServiceFileHolder)holder).image = (ImageView) convertView.findViewById(R.id.iv_img);
                ((ServiceFileHolder)holder).fileText = (TextView) convertView.findViewById(R.id.tv_file);
                ((ServiceFileHolder)holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((ServiceFileHolder)holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_file_layout, holder);
                // The time is bound before parsing.
                updateTimeView(chatModel, ((ServiceFileHolder)holder).timeText);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // Only fileName, fileSuffix and fileSize are shown; on a parse failure the
                        // icon and texts keep their layout defaults.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String fileUrl = jsonObject.optString("fileUrl");
                        String fileName = jsonObject.optString("fileName");
                        String fileSuffix = jsonObject.optString("fileSuffix");
                        // fileSize is read as a string and handed to FormatUtil.formatFileSize as
                        // is.
                        String fileSize = jsonObject.optString("fileSize");

                        // Checks run in order with case-sensitive contains. "xlsx" picks the excel
                        // icon and "docx" the word icon; "PDF", "png" or an empty suffix fall
                        // through to the word icon.
                        if (fileSuffix.contains("xls")) {
                            ((ServiceFileHolder)holder).image.setImageResource(R.drawable.excel);
                        } else if (fileSuffix.contains("doc")) {
                            ((ServiceFileHolder)holder).image.setImageResource(R.drawable.word);
                        } else if (fileSuffix.contains("pdf")) {
                            ((ServiceFileHolder)holder).image.setImageResource(R.drawable.pdf);
                        } else {
                            ((ServiceFileHolder)holder).image.setImageResource(R.drawable.word);
                        }

                        ((ServiceFileHolder)holder).fileText.setText(fileName);
                        ((ServiceFileHolder)holder).msgText.setText(FormatUtil.formatFileSize(fileSize));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // User-side row for message type 0: a card with a send button, no status icon and no
            // time label.
            case 12:
                holder = new MeUrlHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_url_layout, null);
                ((MeUrlHolder)holder).image = (ImageView) convertView.findViewById(R.id.iv_img);
                ((MeUrlHolder)holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((MeUrlHolder)holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((MeUrlHolder)holder).sendText = (TextView) convertView.findViewById(R.id.tv_send);

                // Nothing is bound when data is empty, so the send button then has no listener.
                convertView.setTag(R.layout.me_url_layout, holder);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // A parse failure leaves the card unfilled and the send button without a
                        // listener, since the listener is set inside the try.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String calcRecordItemId = jsonObject.optString("calcRecordItemId");
                        String insuranceCompany = jsonObject.optString("insuranceCompany");
                        String supplierName = jsonObject.optString("supplierName");
                        String image = jsonObject.optString("image");
                        String carNumber = jsonObject.optString("carNumber");
                        // optLong returns 0 when realPrice is missing.
                        long realPrice = jsonObject.optLong("realPrice");
                        String calcUrl = jsonObject.optString("calcUrl");

                        // The picture loads straight into the holder's image view.
                        Glide.with(context).load(image).into(((MeUrlHolder)holder).image);
                        ((MeUrlHolder)holder).carNumText.setText(carNumber);
                        ((MeUrlHolder)holder).msgText.setText("实付金额：￥" + FormatUtil.formatCents(realPrice));

                        ((MeUrlHolder)holder).sendText.setOnClickListener(new DelayOnClickListener() {
                            // Sending turns this row into a regular user card.
                            @Override
                            public void onDelayClick(View v) {
                                //1. 将信息状态改为：UPLOADSTART
                                //2. 刷新界面
                                //3. 重新发送
                                chatModel.realmSet$type(12);
                                // The new type is written to storage by hash as well as to the
                                // in-memory model, so a reload keeps it. With sourceType 1, type
                                // 12 maps to row code 9, so the next redraw shows the card layout
                                // with a status icon instead of the send button.
                                MessageDao.getInstance().updateTypeByHash(chatModel.getHash(), 12);
                                // Sends state 1 so the redrawn card shows the spinner while the
                                // message goes out.
                                broadcastRefresh(chatModel.getHash(), 1);
                                // The model handed over already carries type 12.
                                resendMessage(chatModel);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // User text card: up to ten optional rows, each hidden when its JSON value is empty,
            // plus the status icon.
            case 13:
                holder = new MeTextCardHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.me_text_card_layout, null);
                ((MeTextCardHolder)holder).companyNameText = (TextView) convertView.findViewById(R.id.tv_company_name);
                ((MeTextCardHolder)holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((MeTextCardHolder)holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                ((MeTextCardHolder)holder).vinText = (TextView) convertView.findViewById(R.id.tv_vin);
                ((MeTextCardHolder)holder).engineText = (TextView) convertView.findViewById(R.id.tv_engine);
                ((MeTextCardHolder)holder).registerDateText = (TextView) convertView.findViewById(R.id.tv_registerDate);
                ((MeTextCardHolder)holder).modelText = (TextView) convertView.findViewById(R.id.tv_model);
                ((MeTextCardHolder)holder).carPriceText = (TextView) convertView.findViewById(R.id.tv_car_price);
                ((MeTextCardHolder)holder).registerDate1Text = (TextView) convertView.findViewById(R.id.tv_register_date1);
                ((MeTextCardHolder)holder).registerDate2Text = (TextView) convertView.findViewById(R.id.tv_register_date2);
                ((MeTextCardHolder)holder).companyNameLayout = (LinearLayout) convertView.findViewById(R.id.ll_company_name);
                ((MeTextCardHolder)holder).carNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_car_num);
                ((MeTextCardHolder)holder).nameLayout = (LinearLayout) convertView.findViewById(R.id.ll_name);
                ((MeTextCardHolder)holder).vinLayout = (LinearLayout) convertView.findViewById(R.id.ll_vin);
                ((MeTextCardHolder)holder).engineLayout = (LinearLayout) convertView.findViewById(R.id.ll_engine);
                ((MeTextCardHolder)holder).registerDateLayout = (LinearLayout) convertView.findViewById(R.id.ll_registerDate);
                ((MeTextCardHolder)holder).modelLayout = (LinearLayout) convertView.findViewById(R.id.ll_model);
                ((MeTextCardHolder)holder).carPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_car_price);
                ((MeTextCardHolder)holder).registerDate1Layout = (LinearLayout) convertView.findViewById(R.id.ll_register_date1);
                ((MeTextCardHolder)holder).registerDate2Layout = (LinearLayout) convertView.findViewById(R.id.ll_register_date2);
                ((MeTextCardHolder)holder).statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                ((MeTextCardHolder)holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.me_text_card_layout, holder);

                // The spinner, timed state 2 broadcast and retry click are the same as in the
                // other user rows.
                if (chatModel.realmGet$status() == 1) {
                    ((MeTextCardHolder)holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeTextCardHolder)holder).statusIcon.setImageResource(R.drawable.chat_loading);

                    // The cast requires chat_loading to be an animation-list drawable.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ((MeTextCardHolder)holder).statusIcon.getDrawable();
                    animationDrawable.start();

                    // Final copy of the holder for the delayed runnable.
                    final MeTextCardHolder holderRef = (MeTextCardHolder) holder;
                    ((MeTextCardHolder)holder).statusIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) holderRef.statusIcon.getDrawable()).stop();
                            // Sends state 2 for this hash after 5000 ms.
                            broadcastRefresh(chatModel.getHash(), 2);
                        }
                    }, 5000);
                } else if (chatModel.realmGet$status() == 2) {
                    ((MeTextCardHolder)holder).statusIcon.setVisibility(View.VISIBLE);
                    ((MeTextCardHolder)holder).statusIcon.setImageResource(R.drawable.icon_fail_send);

                    ((MeTextCardHolder) holder).statusIcon.setOnClickListener(new DelayOnClickListener() {
                        @Override
                        public void onDelayClick(View v) {
                            broadcastRefresh(chatModel.getHash(), 1);
                            // Sent after the state 1 broadcast.
                            resendMessage(chatModel);
                        }
                    });
                } else {
                    ((MeTextCardHolder)holder).statusIcon.setVisibility(View.INVISIBLE);
                }
                // The time label follows isShowTime.
                updateTimeView(chatModel, ((MeTextCardHolder)holder).timeText);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // On malformed JSON every optional row keeps the visibility it has in the
                        // layout, because none of the setVisibility calls run.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String companyName = jsonObject.optString("companyName");
                        String plateNumber = jsonObject.optString("plateNumber");
                        String carOwner = jsonObject.optString("carOwner");
                        String vin = jsonObject.optString("vin");
                        String engineNo = jsonObject.optString("engineNo");
                        String registerDate = jsonObject.optString("registerDate");
                        String vehicleName = jsonObject.optString("vehicleName");
                        // optLong gives 0 for a missing or non-numeric carPrice, which the price
                        // check below treats as absent.
                        long carPrice = jsonObject.optLong("carPrice");
                        String forceBeginTime = jsonObject.optString("forceBeginTime");
                        String businessBeginTime = jsonObject.optString("businessBeginTime");

                        // GONE removes the whole label-and-value row so no empty line is left.
                        // Both branches set visibility, so the outcome never depends on the
                        // layout's default.
                        if (TextUtils.isEmpty(companyName)) {
                            ((MeTextCardHolder)holder).companyNameLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).companyNameLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).companyNameText.setText(companyName);
                        }

                        if (TextUtils.isEmpty(plateNumber)) {
                            ((MeTextCardHolder)holder).carNumLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).carNumLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).carNumText.setText(plateNumber);
                        }

                        if (TextUtils.isEmpty(carOwner)) {
                            ((MeTextCardHolder)holder).nameLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).nameLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).nameText.setText(carOwner);
                        }

                        if (TextUtils.isEmpty(vin)) {
                            ((MeTextCardHolder)holder).vinLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).vinLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).vinText.setText(vin);
                        }

                        if (TextUtils.isEmpty(engineNo)) {
                            ((MeTextCardHolder)holder).engineLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).engineLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).engineText.setText(engineNo);
                        }

                        if (TextUtils.isEmpty(registerDate)) {
                            ((MeTextCardHolder)holder).registerDateLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).registerDateLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).registerDateText.setText(registerDate);
                        }

                        if (TextUtils.isEmpty(vehicleName)) {
                            ((MeTextCardHolder)holder).modelLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).modelLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).modelText.setText(vehicleName);
                        }

                        // Zero or negative prices hide the row. A price of 0 from a missing key is
                        // hidden, while 12345 is shown through formatCents after a currency sign.
                        if (carPrice <= 0) {
                            ((MeTextCardHolder)holder).carPriceLayout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).carPriceLayout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).carPriceText.setText("￥" + FormatUtil.formatCents(carPrice));
                        }

                        // forceBeginTime fills the first extra date row; businessBeginTime fills
                        // the second one below.
                        if (TextUtils.isEmpty(forceBeginTime)) {
                            ((MeTextCardHolder)holder).registerDate1Layout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).registerDate1Layout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).registerDate1Text.setText(forceBeginTime);
                        }

                        if (TextUtils.isEmpty(businessBeginTime)) {
                            ((MeTextCardHolder)holder).registerDate2Layout.setVisibility(View.GONE);
                        } else {
                            ((MeTextCardHolder)holder).registerDate2Layout.setVisibility(View.VISIBLE);
                            ((MeTextCardHolder)holder).registerDate2Text.setText(businessBeginTime);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Other-side text card with the same ten optional rows and no status icon.
            case 14:
                holder = new ServiceTextCardHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_text_card_layout, null);
                ((ServiceTextCardHolder)holder).companyNameText = (TextView) convertView.findViewById(R.id.tv_company_name);
                ((ServiceTextCardHolder)holder).carNumText = (TextView) convertView.findViewById(R.id.tv_car_num);
                ((ServiceTextCardHolder)holder).nameText = (TextView) convertView.findViewById(R.id.tv_name);
                ((ServiceTextCardHolder)holder).vinText = (TextView) convertView.findViewById(R.id.tv_vin);
                ((ServiceTextCardHolder)holder).engineText = (TextView) convertView.findViewById(R.id.tv_engine);
                ((ServiceTextCardHolder)holder).registerDateText = (TextView) convertView.findViewById(R.id.tv_registerDate);
                ((ServiceTextCardHolder)holder).modelText = (TextView) convertView.findViewById(R.id.tv_model);
                ((ServiceTextCardHolder)holder).carPriceText = (TextView) convertView.findViewById(R.id.tv_car_price);
                ((ServiceTextCardHolder)holder).registerDate1Text = (TextView) convertView.findViewById(R.id.tv_register_date1);
                ((ServiceTextCardHolder)holder).registerDate2Text = (TextView) convertView.findViewById(R.id.tv_register_date2);
                ((ServiceTextCardHolder)holder).companyNameLayout = (LinearLayout) convertView.findViewById(R.id.ll_company_name);
                ((ServiceTextCardHolder)holder).carNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_car_num);
                ((ServiceTextCardHolder)holder).nameLayout = (LinearLayout) convertView.findViewById(R.id.ll_name);
                ((ServiceTextCardHolder)holder).vinLayout = (LinearLayout) convertView.findViewById(R.id.ll_vin);
                ((ServiceTextCardHolder)holder).engineLayout = (LinearLayout) convertView.findViewById(R.id.ll_engine);
                ((ServiceTextCardHolder)holder).registerDateLayout = (LinearLayout) convertView.findViewById(R.id.ll_registerDate);
                ((ServiceTextCardHolder)holder).modelLayout = (LinearLayout) convertView.findViewById(R.id.ll_model);
                ((ServiceTextCardHolder)holder).carPriceLayout = (LinearLayout) convertView.findViewById(R.id.ll_car_price);
                ((ServiceTextCardHolder)holder).registerDate1Layout = (LinearLayout) convertView.findViewById(R.id.ll_register_date1);
                ((ServiceTextCardHolder)holder).registerDate2Layout = (LinearLayout) convertView.findViewById(R.id.ll_register_date2);
                ((ServiceTextCardHolder)holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_text_card_layout, holder);

                // The time is bound before parsing.
                updateTimeView(chatModel, ((ServiceTextCardHolder)holder).timeText);

                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    try {
                        // A parse failure leaves all rows as the layout defines them.
                        JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                        String companyName = jsonObject.optString("companyName");
                        String plateNumber = jsonObject.optString("plateNumber");
                        String carOwner = jsonObject.optString("carOwner");
                        String vin = jsonObject.optString("vin");
                        String engineNo = jsonObject.optString("engineNo");
                        String registerDate = jsonObject.optString("registerDate");
                        String vehicleName = jsonObject.optString("vehicleName");
                        // A missing carPrice becomes 0 and hides the price row below.
                        long carPrice = jsonObject.optLong("carPrice");
                        String forceBeginTime = jsonObject.optString("forceBeginTime");
                        String businessBeginTime = jsonObject.optString("businessBeginTime");

                        // Empty values hide their row with GONE; non-empty values show the row and
                        // set its text.
                        if (TextUtils.isEmpty(companyName)) {
                            ((ServiceTextCardHolder)holder).companyNameLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).companyNameLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).companyNameText.setText(companyName);
                        }

                        if (TextUtils.isEmpty(plateNumber)) {
                            ((ServiceTextCardHolder)holder).carNumLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).carNumLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).carNumText.setText(plateNumber);
                        }

                        if (TextUtils.isEmpty(carOwner)) {
                            ((ServiceTextCardHolder)holder).nameLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).nameLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).nameText.setText(carOwner);
                        }

                        if (TextUtils.isEmpty(vin)) {
                            ((ServiceTextCardHolder)holder).vinLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).vinLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).vinText.setText(vin);
                        }

                        if (TextUtils.isEmpty(engineNo)) {
                            ((ServiceTextCardHolder)holder).engineLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).engineLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).engineText.setText(engineNo);
                        }

                        if (TextUtils.isEmpty(registerDate)) {
                            ((ServiceTextCardHolder)holder).registerDateLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).registerDateLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).registerDateText.setText(registerDate);
                        }

                        if (TextUtils.isEmpty(vehicleName)) {
                            ((ServiceTextCardHolder)holder).modelLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).modelLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).modelText.setText(vehicleName);
                        }

                        // Prices of 0 or less hide the row; positive values go through formatCents
                        // after a currency sign.
                        if (carPrice <= 0) {
                            ((ServiceTextCardHolder)holder).carPriceLayout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).carPriceLayout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).carPriceText.setText("￥" + FormatUtil.formatCents(carPrice));
                        }

                        // The two date rows are shown or hidden independently of each other.
                        if (TextUtils.isEmpty(forceBeginTime)) {
                            ((ServiceTextCardHolder)holder).registerDate1Layout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).registerDate1Layout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).registerDate1Text.setText(forceBeginTime);
                        }

                        if (TextUtils.isEmpty(businessBeginTime)) {
                            ((ServiceTextCardHolder)holder).registerDate2Layout.setVisibility(View.GONE);
                        } else {
                            ((ServiceTextCardHolder)holder).registerDate2Layout.setVisibility(View.VISIBLE);
                            ((ServiceTextCardHolder)holder).registerDate2Text.setText(businessBeginTime);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Other-side row for type 4: a bubble showing the JSON "text" field.
            case 17:
                holder = new ServiceCustomHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_custom_item, null);
                ((ServiceCustomHolder) holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((ServiceCustomHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_custom_item, holder);

                // The time is bound before parsing.
                updateTimeView(chatModel, ((ServiceCustomHolder)holder).timeText);

                try {
                    // Parses data without an emptiness check; a JSONException leaves the bubble at
                    // its layout text.
                    JSONObject jsonObject = new JSONObject(chatModel.realmGet$data());
                    // A missing "text" key shows an empty bubble.
                    String text = jsonObject.optString("text");
                    ((ServiceCustomHolder) holder).msgText.setText(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((ServiceCustomHolder) holder).msgText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Copies the text currently shown in the bubble.
                        Logger.logInfo("ChatMessageAdapter", "onLongClick");
                        SystemUtils.copyToClipboard(context, ((TextView) v).getText().toString());
                        Toast.makeText(context, "消息已复制", Toast.LENGTH_SHORT).show();
                        // Not consumed, so other long-click handling can still run.
                        return false;
                    }
                });
                break;
            // Other-side row for type 50: an animated image controlled by the data value.
            case 18:
                holder = new ServiceInputHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.service_input_layout, null);
                ((ServiceInputHolder) holder).avatar = (ImageView) convertView.findViewById(R.id.iv_service);

                convertView.setTag(R.layout.service_input_layout, holder);

                // Empty data leaves the image as the layout defines it, with no animation started
                // or stopped.
                if (chatModel != null && !TextUtils.isEmpty(chatModel.realmGet$data())) {
                    ((ServiceInputHolder) holder).avatar.setImageResource(R.drawable.service_img_loading);
                    // The string "1" starts the animation; any other non-empty value sets the same
                    // drawable and stops it, leaving it still.
                    if ("1".equals(chatModel.realmGet$data())) {
                        // The cast assumes service_img_loading is an animation-list drawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) ((ServiceInputHolder) holder).avatar.getDrawable();
                        animationDrawable.start();
                    } else {
                        AnimationDrawable animationDrawable = (AnimationDrawable) ((ServiceInputHolder) holder).avatar.getDrawable();
                        animationDrawable.stop();
                    }
                }
                break;
            // Handles -1 and any other code without a case, drawing the row as an other-side text
            // bubble.
            default:
                Logger.logInfo("ChatMessageAdapter", "消息类型没有找到");

                holder = new ServiceTalkHolder();
                // Uses the same layout and holder as codes 2 and 16.
                convertView = LayoutInflater.from(context).inflate(R.layout.service_talk_item, null);
                ((ServiceTalkHolder) holder).msgText = (TextView) convertView.findViewById(R.id.tv_msg);
                ((ServiceTalkHolder) holder).timeText = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(R.layout.service_talk_item, holder);
                // The time label follows isShowTime.
                updateTimeView(chatModel, ((ServiceTalkHolder) holder).timeText);

                // Shows the model's text field when it is non-empty, and otherwise a fixed notice
                // that this message type is not supported yet.
                if (TextUtils.isEmpty(chatModel.realmGet$text())) {
                    ((ServiceTalkHolder)holder).msgText.setText("暂不支持该消息类型，请升级最新版本");
                } else {
                    ((ServiceTalkHolder)holder).msgText.setText(chatModel.realmGet$text());
                }

                ((ServiceTalkHolder) holder).msgText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Logs the long press before copying to the clipboard.
                        Logger.logInfo("ChatMessageAdapter", "onLongClick");
                        SystemUtils.copyToClipboard(context, chatModel.realmGet$data());
                        Toast.makeText(context, "消息已复制", Toast.LENGTH_SHORT).show();
                        // Not consumed, so other long-click handling can still run.
                        return false;
                    }
                });
                break;
        }
        // Every branch, including default, has replaced convertView with a newly inflated row by
        // this point.
        return convertView;
    }

    /**
     * Called by the retry handlers and the send button, always after a state 1 broadcast, so
     * listeners see the new state before the resend request.
     */
    public void resendMessage(ChatModel chatModel) {
        // The whole ChatModel travels as an extra, so ChatModel has to stay Serializable or
        // Parcelable. Only receivers that hold the app's IM permission get it.
        Intent intent = new Intent("com.prilavia.broadcast.im.resend");
        // The extra key "Message" holds the whole model here, while in the refresh broadcast the
        // same key holds only the hash string.
        intent.putExtra("Message", chatModel);
        context.sendBroadcast(intent, Manifest.permission.IM);
    }

    /**
     * The adapter never changes a model's status itself; the new state only travels in this
     * broadcast, keyed by the message hash.
     */
    public void broadcastRefresh(String hash, int state) {
        Intent intent = new Intent("com.prilavia.broadcast.im.refresh");
        // Receivers find the message by this hash string.
        intent.putExtra("Message", hash);
        // In this adapter, 1 is sent before a resend and 2 after the 5-second spinner timeout; the
        // rows draw 1 as the spinner and 2 as the fail icon.
        intent.putExtra("Status", state);
        // Guarded by the same permission as the resend broadcast.
        context.sendBroadcast(intent, Manifest.permission.IM);
    }

    /**
     * Used by every branch except codes 0, 12 and 18.
     */
    public void updateTimeView(ChatModel chatModel, TextView view) {
        // With a null model the view is left untouched, so a layout without its own visibility
        // setting keeps whatever state it has.
        if (chatModel != null) {
            // GONE in the else branch removes the label's space entirely, not just its text.
            if (chatModel.realmGet$isShowTime()) {
                view.setVisibility(View.VISIBLE);
                // sendTime is passed to DateUtil.formatSecond and the result is shown as the
                // label.
                view.setText(DateUtil.formatSecond(chatModel.realmGet$sendTime()));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for code 0; it uses its own textView and never sets timeText.
     */
    public class TimeTalkHolder extends ViewHolder {
        // 时间
        public TextView textView;
    }

    /**
     * Holder for codes 1 and 15; statusIcon shows the spinner or the retry icon.
     */
    public class MeTalkHolder extends ViewHolder {
        // 消息
        public TextView msgText;
        // 状态
        public ImageView statusIcon;
    }

    /**
     * Holder for codes 2 and 16 and for the default branch.
     */
    public class ServiceTalkHolder extends ViewHolder {
        // 消息
        public TextView msgText;
    }

    /**
     * Holder for code 3. Despite its name, avatar receives the loaded message picture and is
     * resized to half the bitmap's size.
     */
    public class MeImageHolder extends ViewHolder {
        /**
         * Its LayoutParams are cast to LinearLayout.LayoutParams when the bitmap arrives.
         */
        public ImageView avatar;
        // 状态
        public ImageView statusIcon;
    }

    /**
     * Holder for code 4; avatar shows the placeholder animation and then the rounded picture.
     */
    public class ServiceImageHolder extends ViewHolder {
        /**
         * Resized to half the bitmap's pixel size once the image loads.
         */
        public ImageView avatar;
    }

    /**
     * Holder for code 7; idText takes idNo and nameText takes idName.
     */
    public class MeIdHolder extends ViewHolder {
        // 身份证ID
        public TextView idText;
        // 姓名
        public TextView nameText;
        // 状态
        public ImageView statusIcon;
    }

    /**
     * Holder for code 8, with the same two fields as the user ID card but no status icon.
     */
    public class ServiceIdHolder extends ViewHolder {
        // 身份证ID
        public TextView idText;
        // 姓名
        public TextView nameText;
    }

    /**
     * Holder for code 5; its fields are filled from plateNo, owner, vin, engineNo, registerDate
     * and model.
     */
    public class MeLicenseHolder extends ViewHolder {
        // 车牌号
        public TextView carNumText;
        /**
         * Receives the registerDate string exactly as stored in the JSON.
         */
        public TextView registerDateText;
        // VIN号
        public TextView vinText;
        // 所有人
        public TextView nameText;
        // 引擎号
        public TextView engineText;
        /**
         * Receives the JSON "model" field.
         */
        public TextView modelText;
        // 状态
        public ImageView statusIcon;
    }

    /**
     * Holder for code 6, with the same fields as the user licence card minus the status icon.
     */
    public class ServiceLicenseHolder extends ViewHolder {
        // 车牌号
        public TextView carNumText;
        /**
         * Filled from the registerDate key.
         */
        public TextView registerDateText;
        // VIN号
        public TextView vinText;
        // 所有人
        public TextView nameText;
        // 引擎号
        public TextView engineText;
        /**
         * Filled from the "model" key.
         */
        public TextView modelText;
    }

    /**
     * Holder for code 10: picture, car number and formatted amount.
     */
    public class ServiceCardHolder extends ViewHolder {
        /**
         * Glide loads the image URL straight into this view.
         */
        public ImageView image;
        public TextView carNumText;
        /**
         * Shows the amount label followed by the formatCents result.
         */
        public TextView msgText;
    }

    /**
     * Holder for code 9: the same fields as the other-side card plus the status icon.
     */
    public class MeCardHolder extends ViewHolder {
        public ImageView image;
        public TextView carNumText;
        public TextView msgText;
        /**
         * Spinner for status 1, fail icon with retry for status 2, and INVISIBLE otherwise.
         */
        public ImageView statusIcon;
    }

    /**
     * Holder for code 14. Each text view pairs with the layout row of the same prefix, and the row
     * is hidden when its value is empty.
     */
    public class ServiceTextCardHolder extends ViewHolder {
        public TextView companyNameText;
        public TextView carNumText;
        public TextView nameText;
        public TextView vinText;
        public TextView engineText;
        public TextView registerDateText;
        public TextView modelText;
        /**
         * Shows a currency sign followed by the formatCents result.
         */
        public TextView carPriceText;
        /**
         * Shows forceBeginTime.
         */
        public TextView registerDate1Text;
        /**
         * Shows businessBeginTime.
         */
        public TextView registerDate2Text;

        /**
         * These rows are toggled between VISIBLE and GONE; the text views inside them are only set
         * when the row is shown.
         */
        public LinearLayout companyNameLayout;
        public LinearLayout carNumLayout;
        public LinearLayout nameLayout;
        public LinearLayout vinLayout;
        public LinearLayout engineLayout;
        public LinearLayout registerDateLayout;
        public LinearLayout modelLayout;
        /**
         * Hidden when carPrice is 0 or less.
         */
        public LinearLayout carPriceLayout;
        public LinearLayout registerDate1Layout;
        public LinearLayout registerDate2Layout;
    }

    /**
     * Holder for code 13, with the same ten row pairs as the other-side text card plus the status
     * icon.
     */
    public class MeTextCardHolder extends ViewHolder {
        public TextView companyNameText;
        public TextView carNumText;
        public TextView nameText;
        public TextView vinText;
        public TextView engineText;
        public TextView registerDateText;
        public TextView modelText;
        public TextView carPriceText;
        public TextView registerDate1Text;
        public TextView registerDate2Text;
        /**
         * Spinner, fail icon with retry, or INVISIBLE, depending on the status.
         */
        public ImageView statusIcon;

        /**
         * Each row is GONE when its JSON value is empty.
         */
        public LinearLayout companyNameLayout;
        public LinearLayout carNumLayout;
        public LinearLayout nameLayout;
        public LinearLayout vinLayout;
        public LinearLayout engineLayout;
        public LinearLayout registerDateLayout;
        public LinearLayout modelLayout;
        /**
         * Hidden when carPrice is 0 or less.
         */
        public LinearLayout carPriceLayout;
        public LinearLayout registerDate1Layout;
        public LinearLayout registerDate2Layout;
    }

    /**
     * Holder for code 17; msgText shows the JSON "text" field and supports copy on long press.
     */
    public class ServiceCustomHolder extends ViewHolder {
        public TextView msgText;
    }

    /**
     * Holder for code 11.
     */
    public class ServiceFileHolder extends ViewHolder {
        /**
         * Shows the excel, word or pdf icon chosen from the suffix check.
         */
        public ImageView image;
        public TextView fileText;
        /**
         * Shows the file size after FormatUtil.formatFileSize.
         */
        public TextView msgText;
    }

    /**
     * Holder for code 12; it has no time label or status icon.
     */
    public class MeUrlHolder extends ViewHolder {
        public ImageView image;
        public TextView carNumText;
        public TextView msgText;
        /**
         * Clicking it changes the message to type 12, stores that change, and sends it.
         */
        public TextView sendText;
    }

    /**
     * Holder for code 18; avatar holds the animation that is started or stopped by the data value.
     */
    public class ServiceInputHolder extends ViewHolder {
        public ImageView avatar;
    }

    /**
     * Static base for every holder. The subclasses are inner classes, so each one also keeps a
     * reference to its adapter.
     */
    public static class ViewHolder {
        // 时间
        public TextView timeText;
    }
}
