/*
 * Shows a chat conversation with the IM service: stored messages from MessageDao fill a
 * pull-to-refresh list, ImService is bound to send messages, and a broadcast receiver handles
 * incoming messages, send acknowledgements, history paging and the peer's typing state. The field
 * `messages` is the single list behind the adapter, and every change to it is followed by sorting,
 * recomputing the time separators and notifying the adapter. Calls must happen in lifecycle order:
 * onAttach stores hostContext, onCreateView builds the views and the receiver, onActivityCreated
 * registers the receiver and binds the service, onServiceConnected sends any initial message from
 * the arguments, and onDestroy unbinds and unregisters. The attach menus let the user upload
 * images, which may add recognition messages, or pick a recently priced car and one of its
 * insurance offers to send as a price message.
 */
package com.prilavia.littlebee.fragment;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bugtags.library.core.ui.HorizontalListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.Manifest;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.ChatMessageAdapter;
import com.prilavia.littlebee.adapter.PriceConAdapter;
import com.prilavia.littlebee.adapter.PriceConItemAdapter;
import com.prilavia.littlebee.activity.ChatActivity;
import com.prilavia.littlebee.activity.FilePreviewActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.util.ToastUtils;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.MessageDao;
import com.prilavia.littlebee.util.PreferenceStore;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.ChatModel;
import com.prilavia.littlebee.model.ImImageModel;
import com.prilavia.littlebee.model.PriceConItemModel;
import com.prilavia.littlebee.model.PriceConModel;
import com.prilavia.littlebee.model.UploadImgModel;
import com.prilavia.littlebee.service.ImService;
import com.prilavia.littlebee.view.ImageScaleDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

import weex.activity.WeexWebActivity;

/**
 * Acts as its own TextWatcher to enable the send button, as the single click listener for every
 * button and tab, and as the refresh listener that requests message history when the list is
 * pulled.
 */
@Instrumented
public class ChatFragment extends Fragment implements TextWatcher, View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Set in onAttach and used for adapters, dialogs, toasts, receiver registration and service
     * binding; the null checks below skip work when it is still unset.
     */
    private Context hostContext;
    /**
     * Replaced in onCreateView by the stored history, then changed only by adding, removing and
     * sorting, each time followed by notifyDataSetChanged so the list view stays in step.
     */
    private List<ChatModel> messages = new ArrayList<>();
    private ChatMessageAdapter chatAdapter;
    private ImageView backButton;
    private TextView titleView, sendButton, nameView;
    private PullToRefreshListView messageListView;
    private EditText inputEditText;
    private LinearLayout menuLayout, menuOneLayout, menuTwoLayout, menuCover;
    private HorizontalListView carListView, insuranceListView;
    private TextView firstTab, secondTab, thirdTab, fourthTab;
    /**
     * Null until onServiceConnected; sendMessage silently drops messages while it is null.
     */
    private ImService.ImBinder serviceBinder;
    private BroadcastReceiver imReceiver;
    /**
     * Built with the base action for single incoming messages; the other actions are added in
     * onCreateView before the receiver is registered.
     */
    private IntentFilter imFilter = new IntentFilter("com.prilavia.broadcast.im");
    private ImageView uploadButton, addButton, coverImage;
    private CircleImageView headerImage;
    private PriceConAdapter carAdapter;
    private PriceConItemAdapter insuranceAdapter;
    /**
     * Insurance offers of the car last chosen in the price menu; clicks in the insurance list
     * index into it by position.
     */
    private List<PriceConItemModel> insuranceItems = new ArrayList<>();
    /**
     * Plate of the last chosen car that had one, kept empty otherwise, and passed to
     * CalcTextUtils.buildCalcParams with the chosen offer.
     */
    private String plateNumber = "";
    private ImageScaleDialog imageDialog;
    /**
     * Placeholder row shown while the peer is typing; set when it is added to messages and cleared
     * when removed, so at most one such row exists.
     */
    private ChatModel typingModel;

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    /**
     * Stores the type and payload under "TYPE" and "PARAMS"; sendInitialMessage reads them once
     * the service connects and sends them as the first message, while newInstance leaves no
     * arguments and so sends nothing.
     */
    public static ChatFragment newInstanceWithArgs(int type, String params) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putString("PARAMS", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("ChatFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.chat_contain, container, false);
        menuLayout = (LinearLayout) view.findViewById(R.id.ll_menu);
        menuOneLayout = (LinearLayout) view.findViewById(R.id.ll_menu_one);
        menuTwoLayout = (LinearLayout) view.findViewById(R.id.ll_menu_two);
        headerImage = (CircleImageView) view.findViewById(R.id.headerView);
        coverImage = (ImageView) view.findViewById(R.id.iv_screen_cover);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        uploadButton = (ImageView) view.findViewById(R.id.iv_upload);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        carListView = (HorizontalListView) view.findViewById(R.id.hlv);
        insuranceListView = (HorizontalListView) view.findViewById(R.id.hlv_company);
        firstTab = (TextView) view.findViewById(R.id.tv1);
        secondTab = (TextView) view.findViewById(R.id.tv2);
        thirdTab = (TextView) view.findViewById(R.id.tv3);
        fourthTab = (TextView) view.findViewById(R.id.tv4);
        menuCover = (LinearLayout) view.findViewById(R.id.menu_cover);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        addButton = (ImageView) view.findViewById(R.id.iv_add);
        sendButton = (TextView) view.findViewById(R.id.tv_send);
        inputEditText = (EditText) view.findViewById(R.id.et_input);
        // While the field has focus the hint is cleared; when focus leaves, the default hint is
        // put back.
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @Instrumented
            public void onFocusChange(View view, boolean hasFocus) {
                VdsAgent.onFocusChange(this, view, hasFocus);
                if (hasFocus) {
                    inputEditText.setHint("");
                } else {
                    inputEditText.setHint("在这里输入想说的话");
                }
            }
        });
        messageListView = (PullToRefreshListView) view.findViewById(R.id.lv);
        // Only pulling from the top is enabled, which triggers onPullDownToRefresh; the "top"
        // broadcast later switches the mode to DISABLED.
        messageListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // hostContext is already set here because onAttach runs before onCreateView.
        chatAdapter = new ChatMessageAdapter(hostContext);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VdsAgent.onItemClick(this, adapterView, view, position, id);
                // Click positions are one ahead of the message indices (position 0 is the list's
                // header), so position 1 maps to messages[0]; the bounds check ignores taps
                // outside the message range.
                if (messages != null && position - 1 >= 0 && position - 1 < messages.size()) {
                    ChatModel message = messages.get(position - 1);
                    // Type 2 is an image message whose data is JSON for ImImageModel; the picture
                    // opens in a zoom dialog that closes on a single tap.
                    if (message != null && message.realmGet$type() == 2) {
                        ImImageModel imImageModel = new Gson().fromJson(message.realmGet$data(), ImImageModel.class);
                        if (imImageModel != null) {
                            imageDialog = new ImageScaleDialog(hostContext);
                            imageDialog.loadImage(imImageModel.constantImageUrl);
                            imageDialog.setTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    imageDialog.dismiss();
                                }
                            });
                            imageDialog.show();
                            // Each isRightClass test reports the shown dialog to VdsAgent under
                            // the first type that matches; tracked stops the later tests once one
                            // has matched.
                            boolean tracked = false;
                            if (VdsAgent.isRightClass("com/prilavia/littlebee/view/ImageScaleDialog", "show", "()V",
                                    "android/app/Dialog")) {
                                VdsAgent.showDialog(imageDialog);
                                tracked = true;
                            }
                            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/ImageScaleDialog", "show",
                                    "()V", "android/widget/Toast")) {
                                VdsAgent.showToast((Toast) (Object) imageDialog);
                                tracked = true;
                            }
                            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/ImageScaleDialog", "show",
                                    "()V", "android/app/TimePickerDialog")) {
                                VdsAgent.showDialog((TimePickerDialog) (Object) imageDialog);
                                tracked = true;
                            }
                            if (!tracked && VdsAgent.isRightClass("com/prilavia/littlebee/view/ImageScaleDialog", "show",
                                    "()V", "android/widget/PopupMenu")) {
                                VdsAgent.showPopupMenu((PopupMenu) (Object) imageDialog);
                            }
                        }
                    } else if (message != null && message.realmGet$type() == 3) {
                        Intent intent = FilePreviewActivity.createIntent(hostContext, message);
                        startActivity(intent);
                    } else if (message != null && message.realmGet$type() == 12) {
                        WXStorageModule storage = new WXStorageModule();
                        try {
                            JSONObject priceJson = new JSONObject(message.realmGet$data());
                            int from = priceJson.optInt("pageFrom");
                            if (from == 3 || from == 4) {
                                storage.setItem("CALC_PRICE_DETAILS", message.realmGet$data(), new JSCallback() {
                                    @Override
                                    public void invoke(Object o) {

                                    }

                                    @Override
                                    public void invokeAndKeepAlive(Object o) {

                                    }
                                });
                                Intent intent = WeexWebActivity.createIntent(hostContext, "detail.html", EnvConfig.DETAILS_PAGE_URL);
                                hostContext.startActivity(intent);
                            } else {
                                storage.setItem("CALC_PRICE", message.realmGet$data(), new JSCallback() {
                                    @Override
                                    public void invoke(Object o) {

                                    }

                                    @Override
                                    public void invokeAndKeepAlive(Object o) {

                                    }
                                });
                                Intent intent = WeexWebActivity.createIntent(hostContext, "discount.html", EnvConfig.discountPageRoot);
                                hostContext.startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Together with the base action, these are exactly the actions the receiver built below
        // dispatches on.
        imFilter.addAction("com.prilavia.broadcast.im.list");
        imFilter.addAction("com.prilavia.broadcast.im.complete");
        imFilter.addAction("com.prilavia.broadcast.im.top");
        imFilter.addAction("com.prilavia.broadcast.im.refresh");
        imFilter.addAction("com.prilavia.broadcast.im.resend");
        imFilter.addAction("com.prilavia.broadcast.im.toast");
        imFilter.addAction("com.prilavia.broadcast.im.input");

        // The view is rebuilt from storage each time it is created, so messages reflects
        // everything MessageDao holds at this point.
        messages = MessageDao.getInstance().queryAllMessages();
        chatAdapter.setModels(messages);
        messageListView.setAdapter(chatAdapter);
        messageListView.setOnRefreshListener(this);

        uploadButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        menuCover.setOnClickListener(this);
        // Keeps the send button's click listener in step with whether the input holds text.
        inputEditText.addTextChangedListener(this);

        // Handles the broadcasts from the IM service; each branch compares the intent action
        // against one of the actions registered in imFilter.
        imReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.prilavia.broadcast.im".equals(intent.getAction())) {
                    // A single incoming message goes through addMessage, the same path as a local
                    // send, so it is stored, sorted in and scrolled to.
                    ChatModel model = (ChatModel) intent.getSerializableExtra("Message");
                    addMessage(model);
                } else if ("com.prilavia.broadcast.im.list".equals(intent.getAction())) {
                    // A batch from history paging is stored and merged through addMessages, which
                    // does not scroll, so the reader's position is kept.
                    List<ChatModel> models = (List<ChatModel>) intent.getSerializableExtra("Message");
                    addMessages(models);
                } else if ("com.prilavia.broadcast.im.complete".equals(intent.getAction())) {
                    // Ends the pull spinner once the service reports that the history request is
                    // finished.
                    if (messageListView.isRefreshing()) {
                        messageListView.onRefreshComplete();
                    }
                } else if ("com.prilavia.broadcast.im.top".equals(intent.getAction())) {
                    // Received when no older history remains; disabling the pull stops further
                    // history requests.
                    messageListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else if ("com.prilavia.broadcast.im.refresh".equals(intent.getAction())) {
                    // Acknowledgement for a sent message: the message hash, the new status (0 if
                    // absent) and the server id (Long.MAX_VALUE if absent) are applied, then the
                    // list is re-sorted, separators recomputed and the view scrolled to the end.
                    String hash = intent.getStringExtra("Message");
                    int status = intent.getIntExtra("Status", 0);
                    long id = intent.getLongExtra("Message_ID", Long.MAX_VALUE);
                    Logger.logInfo("ChatFragment", "刷新列表:" + hash + ",status:" + status + ",id:" + id);
                    updateMessageStatus(hash, status, id);
                    Collections.sort(messages);
                    refreshShowTimes();
                    chatAdapter.notifyDataSetChanged();
                    messageListView.getRefreshableView().smoothScrollToPosition(messages.size());
                } else if ("com.prilavia.broadcast.im.resend".equals(intent.getAction())) {
                    // The message goes straight to the service, bypassing addMessage, so it is
                    // neither stored again nor added to the list a second time.
                    Logger.logInfo("ChatFragment", "重新发送消息");
                    ChatModel model = (ChatModel) intent.getSerializableExtra("Message");
                    sendMessage(model);
                } else if ("com.prilavia.broadcast.im.toast".equals(intent.getAction())) {
                    String message = intent.getStringExtra("Message");
                    ToastUtils.showDebugToast(hostContext, message);
                } else if ("com.prilavia.broadcast.im.input".equals(intent.getAction())) {
                    // Typing state: data "1" adds one placeholder ChatModel of type 50 unless one
                    // is already shown; any other value removes it. The placeholder is never
                    // written to MessageDao, and setSelection jumps to the end without animation.
                    ChatModel model = (ChatModel) intent.getSerializableExtra("Message");
                    String content = model.realmGet$data();
                    if ("1".equals(content)) {
                        if (typingModel == null) {
                            typingModel = new ChatModel(50, "1", 2);
                            messages.add(typingModel);
                            Collections.sort(messages);
                            chatAdapter.notifyDataSetChanged();
                            messageListView.getRefreshableView().setSelection(messages.size());
                        }
                    } else {
                        if (typingModel != null) {
                            messages.remove(typingModel);
                            typingModel = null;
                            Collections.sort(messages);
                            chatAdapter.notifyDataSetChanged();
                            messageListView.getRefreshableView().setSelection(messages.size());
                        }
                    }
                }
            }
        };
        return view;
    }

    @Override
    public void onAttach(Context context) {
        Logger.logInfo("ChatFragment", "onAttach");
        super.onAttach(context);
        // Stored after super.onAttach so every later lifecycle step can use the host context.
        hostContext = context;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        Logger.logInfo("ChatFragment", "onResume");
        super.onResume();
        // Coming back to the screen re-sorts, recomputes separators and jumps to the last row;
        // setSelection(size) lands past the last message because of the header offset.
        Collections.sort(messages);
        refreshShowTimes();
        chatAdapter.notifyDataSetChanged();
        messageListView.getRefreshableView().setSelection(messages.size());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.logInfo("ChatFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if (hostContext != null) {
            // Registering with Manifest.permission.IM means only broadcasters holding that
            // permission reach the receiver; BIND_AUTO_CREATE creates the service if it is not
            // running. Both are undone in onDestroy.
            hostContext.registerReceiver(imReceiver, imFilter, Manifest.permission.IM, null);
            Intent serviceIntent = new Intent(hostContext, ImService.class);
            hostContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            updateBackButton();
            loadServiceHead();
        }
    }

    /**
     * Connection for ImService: on connect it keeps the binder, asks it to reconnect, and only
     * then sends the initial message, because sendMessage drops anything sent while the binder is
     * null. A disconnect leaves the old binder in place.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.logInfo("ChatFragment", "onServiceConnected");
            serviceBinder = (ImService.ImBinder) iBinder;
            serviceBinder.reConnect();
            sendInitialMessage();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Runs on every service connection; with no arguments nothing is sent, and a missing "TYPE"
     * key reads as 0 through getInt.
     */
    private void sendInitialMessage() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type = bundle.getInt("TYPE");
            String params = bundle.getString("PARAMS");
            ChatModel model = new ChatModel(type, params, 1);
            addMessage(model);
            sendMessage(model);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // Finishes the host only when it is a FragmentActivity; updateBackButton hides this
            // button when hosted by MainContainActivity.
            case R.id.iv_back:
                if (hostContext instanceof FragmentActivity) {
                    ((FragmentActivity) hostContext).finish();
                }
                break;
            // The upload icon and the first tab both open the upload dialog with type 0; the
            // second and third tabs pass 4 and 2 below. Each closes the menu afterwards.
            case R.id.iv_upload:
                pickImage(0);
                setMenuVisible(false);
                break;
            // Toggles the attach menu together with its dimming cover.
            case R.id.iv_add:
                if (menuLayout.isShown()) {
                    setMenuVisible(false);
                } else {
                    setMenuVisible(true);
                }
                break;
            // Only reachable when the input holds text, since onTextChanged removes this listener
            // when the field is empty. Clearing the input afterwards fires onTextChanged, which
            // removes the listener again.
            case R.id.tv_send:
                ChatModel model = new ChatModel(1, inputEditText.getText().toString(), 1);
                addMessage(model);
                sendMessage(model);
                inputEditText.setText("");
                break;
            // Tapping the dimmed area closes all three menus.
            case R.id.menu_cover:
                setMenuVisible(false);
                setMenuOneVisible(false);
                setMenuTwoVisible(false);
                break;
            // Dismissing the banner by tap has the same effect as the timeout in loadServiceHead:
            // content shown again and IM_COVER saved as false so the banner never appears again.
            case R.id.iv_screen_cover:
                coverImage.setVisibility(View.GONE);
                if (hostContext instanceof MainContainActivity) {
                    ((MainContainActivity) hostContext).setContentVisible(true);
                }
                PreferenceStore.getInstance(hostContext).setBoolean("IM_COVER", false);
                break;
            case R.id.tv1:
                pickImage(0);
                setMenuVisible(false);
                break;
            case R.id.tv2:
                pickImage(4);
                setMenuVisible(false);
                break;
            case R.id.tv3:
                pickImage(2);
                setMenuVisible(false);
                break;
            case R.id.tv4:
                showPriceList();
                setMenuVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three menu setters toggles its own panel and the shared menuCover, so the last
     * call decides the cover: in showPriceList, setMenuVisible(false) followed by
     * setMenuOneVisible(true) leaves the cover visible, while the reverse order would hide it.
     */
    private void setMenuVisible(boolean isShown) {
        if (isShown) {
            menuLayout.setVisibility(View.VISIBLE);
            menuCover.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.GONE);
            menuCover.setVisibility(View.GONE);
        }
    }

    private void setMenuOneVisible(boolean isShown) {
        if (isShown) {
            menuOneLayout.setVisibility(View.VISIBLE);
            menuCover.setVisibility(View.VISIBLE);
        } else {
            menuOneLayout.setVisibility(View.GONE);
            menuCover.setVisibility(View.GONE);
        }
    }

    /**
     * Inside MainContainActivity the back button is hidden; in any other host it finishes the
     * activity.
     */
    private void updateBackButton() {
        if (hostContext instanceof MainContainActivity) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private void setMenuTwoVisible(boolean isShown) {
        if (isShown) {
            menuTwoLayout.setVisibility(View.VISIBLE);
            menuCover.setVisibility(View.VISIBLE);
        } else {
            menuTwoLayout.setVisibility(View.GONE);
            menuCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Reads the field's whole text rather than the changed span; the click listener is attached
     * only when the text is non-empty, so an empty message cannot be sent.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            sendButton.setBackgroundResource(R.drawable.im_text_send_bg);
            sendButton.setOnClickListener(null);
        } else {
            sendButton.setBackgroundResource(R.drawable.im_text_send_bg);
            sendButton.setOnClickListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logInfo("ChatFragment", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo("ChatFragment", "onStop");
    }

    /**
     * Undoes the binding and registration made in onActivityCreated, using the same hostContext
     * guard.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("ChatFragment", "onDestroy");
        if (hostContext != null) {
            hostContext.unbindService(serviceConnection);
            hostContext.unregisterReceiver(imReceiver);
        }
    }

    /***
     * 添加一条消息
     */
    private void addMessage(ChatModel model) {
        // The message is stored through MessageDao before it enters the list; after sorting,
        // separators are recomputed and the list smooth-scrolls to the end. Used both for local
        // sends and for single incoming messages.
        MessageDao.getInstance().addMessage(model);
        messages.add(model);
        Collections.sort(messages);
        refreshShowTimes();
        chatAdapter.notifyDataSetChanged();
        messageListView.getRefreshableView().smoothScrollToPosition(messages.size());
    }

    /***
     * 批量添加消息
     */
    private void addMessages(List<ChatModel> models) {
        // Same steps as addMessage for a whole batch, but without scrolling.
        MessageDao.getInstance().addMessages(models);
        messages.addAll(models);
        Collections.sort(messages);
        refreshShowTimes();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag, then marks a message when its send time is at least 300000 ms after the
     * previous one. Example: times 0, 120000 and 480000 mark only the third, since 480000 − 120000
     * = 360000 while 120000 − 0 is below the limit. The first message is never marked, and with
     * one message or none all flags stay false.
     */
    private void refreshShowTimes() {
        clearShowTimes();
        if (messages != null && messages.size() > 1) {
            for (int i = 0; i < messages.size() - 1; i++) {
                ChatModel preModel = messages.get(i);
                ChatModel nextModel = messages.get(i + 1);
                // show the time when at least five minutes passed since the previous message
                if (nextModel.realmGet$sendTime() - preModel.realmGet$sendTime() >= 300000L) {
                    nextModel.realmSet$isShowTime(true);
                }
            }
        }
    }

    /**
     * Resets every flag so refreshShowTimes starts clean after a re-sort, skipping null entries.
     */
    private void clearShowTimes() {
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ChatModel chatModel = messages.get(i);
                if (chatModel != null) {
                    chatModel.realmSet$isShowTime(false);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Sends a type 104 request whose JSON is built by concatenation from ImService.cid and the
        // first stored message id, so with cid 7 and id 1500 the data is {"cid": 7,"messageId":
        // 1500}. Results arrive as the "list" and "complete" broadcasts.
        sendMessage(new ChatModel(104, "{\"cid\": " + ImService.cid + ",\"messageId\": " + MessageDao.getInstance().queryFirstId() + "}", 1));
    }

    /**
     * Same request shape with type 101 and the last stored id; this fragment only sets
     * PULL_FROM_START or DISABLED, so its own settings never trigger it.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        sendMessage(new ChatModel(101, "{\"cid\": " + ImService.cid + ",\"messageId\": " + MessageDao.getInstance().queryLastId() + "}", 1));
    }

    private void sendMessage(ChatModel model) {
        // Messages sent before the service connects are dropped here, not queued.
        if (serviceBinder != null) {
            serviceBinder.sendMessage(model);
        }
    }

    /***
     * 更新消息列表中某条消息的状态
     */
    private void updateMessageStatus(String hash, int status, long id) {
        // Updates every entry whose hash matches and whose status is not 0, both in memory and
        // through MessageDao.updateIdByHash; entries with status 0 are left as they are, and the
        // loop does not stop at the first match.
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ChatModel model = messages.get(i);
                if (hash.equals(model.getHash()) && model.realmGet$status() != 0) {
                    model.realmSet$status(status);
                    model.realmSet$id(id);
                    MessageDao.getInstance().updateIdByHash(model.getHash(), id, status);
                }
            }
        }
    }

    /**
     * Delegates to whichever host can show the upload dialog: ChatActivity or MainContainActivity,
     * while any other host does nothing. 400 * 2 = 800 is passed as the first argument; the first
     * callback is ignored, and the second receives the UploadImgModel and hands it to
     * handleUploadResult.
     */
    private void pickImage(int type) {
        if (hostContext instanceof ChatActivity) {
            ((ChatActivity) hostContext).setUploadParams(400 * 2, type, new JSCallback() {
                @Override
                public void invoke(Object o) {

                }

                @Override
                public void invokeAndKeepAlive(Object o) {

                }
            }, new JSCallback() {
                @Override
                public void invoke(Object o) {
                    UploadImgModel imgModel = (UploadImgModel) o;
                    Logger.logInfo("ChatFragment", "loading:" + imgModel.loading + ",data:" + imgModel.data);
                    handleUploadResult(imgModel);
                }

                @Override
                public void invokeAndKeepAlive(Object o) {

                }
            });
        } else if (hostContext instanceof MainContainActivity) {
            ((MainContainActivity) hostContext).showUploadDialog(400 * 2, type, new JSCallback() {
                @Override
                public void invoke(Object o) {

                }

                @Override
                public void invokeAndKeepAlive(Object o) {

                }
            }, new JSCallback() {
                @Override
                public void invoke(Object o) {
                    UploadImgModel imgModel = (UploadImgModel) o;
                    Logger.logInfo("ChatFragment", "loading:" + imgModel.loading + ",data:" + imgModel.data);
                    handleUploadResult(imgModel);
                }

                @Override
                public void invokeAndKeepAlive(Object o) {

                }
            });
        }
    }

    private void handleUploadResult(UploadImgModel imgModel) {
        // The image message is always added and sent first with the raw upload data; recognition
        // handling follows.
        ChatModel imageModel = new ChatModel(2, imgModel.data, 1);
        addMessage(imageModel);
        sendMessage(imageModel);
        // If the parsed image is type 2 or 4, a non-empty discernJson becomes a follow-up message
        // of type 10 or 11; an empty discernJson only shows discernInfo as a toast. Other image
        // types end with the image message.
        if (imgModel != null && !TextUtils.isEmpty(imgModel.data)) {
            ImImageModel imImageModel = new Gson().fromJson(imgModel.data, ImImageModel.class);
            if (imImageModel != null) {
                if (imImageModel.type == 2) {
                    if (TextUtils.isEmpty(imImageModel.discernJson)) {
                        Toast toast = Toast.makeText(hostContext, imImageModel.discernInfo, Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        ChatModel licenseModel = new ChatModel(10, imImageModel.discernJson, 1);
                        addMessage(licenseModel);
                        sendMessage(licenseModel);
                    }
                } else if (imImageModel.type == 4) {
                    if (TextUtils.isEmpty(imImageModel.discernJson)) {
                        Toast toast = Toast.makeText(hostContext, imImageModel.discernInfo, Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    } else {
                        ChatModel licenseModel = new ChatModel(11, imImageModel.discernJson, 1);
                        addMessage(licenseModel);
                        sendMessage(licenseModel);
                    }
                }
            }
        }
    }

    private void showPriceList() {
        // Posts listImRecord.html and reads beanList into PriceConModel objects. A non-empty list
        // opens the car menu, picking a car opens the insurance menu, and picking an offer sends a
        // type 12 message; an empty list shows a toast.
        RequestManager.sendRequest(Request.Method.POST, "listImRecord.html", null, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T result) {
                if (!TextUtils.isEmpty(result.toString())) {
                    JSONObject resultJson = (JSONObject) result;
                    List<PriceConModel> priceCons = new Gson().fromJson(resultJson.optJSONArray("beanList").toString(),
                            new TypeToken<List<PriceConModel>>() {
                            }.getType());
                    if (priceCons != null && priceCons.size() > 0) {
                        // Replacing the whole menu first hides the attach menu, then shows the car
                        // menu, which leaves the cover visible.
                        carAdapter = new PriceConAdapter(hostContext, priceCons);
                        carListView.setAdapter(carAdapter);
                        setMenuVisible(false);
                        setMenuOneVisible(true);
                        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            @Instrumented
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                VdsAgent.onItemClick(this, adapterView, view, position, id);
                                setMenuOneVisible(false);
                                setMenuTwoVisible(true);
                                // priceCons is captured by this listener, and the click position
                                // indexes it directly.
                                PriceConModel conModel = priceCons.get(position);
                                if (conModel != null) {
                                    if (!TextUtils.isEmpty(conModel.plateNumber)) {
                                        plateNumber = conModel.plateNumber;
                                        // The title shows the chosen plate, and plateNumber keeps
                                        // it for the price message built below.
                                        titleView.setText(conModel.plateNumber);
                                    }
                                    if (conModel.insuranceList != null && conModel.insuranceList.size() > 0) {
                                        // insuranceItems is replaced with the list the adapter
                                        // shows, so the inner click's position indexes the same
                                        // offers.
                                        insuranceItems = conModel.insuranceList;
                                        insuranceAdapter = new PriceConItemAdapter(hostContext, conModel.insuranceList);
                                        insuranceListView.setAdapter(insuranceAdapter);
                                        insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            @Instrumented
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                VdsAgent.onItemClick(this, adapterView, view, position, id);
                                                setMenuVisible(false);
                                                setMenuOneVisible(false);
                                                setMenuTwoVisible(false);
                                                // All menus close before the type 12 message is
                                                // built from the chosen offer and plate, stored,
                                                // shown and sent.
                                                String params = CalcTextUtils.buildCalcParams(insuranceItems.get(position), plateNumber);
                                                ChatModel model = new ChatModel(12, params, 1);
                                                addMessage(model);
                                                sendMessage(model);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        Toast toast = Toast.makeText(hostContext, "暂无最近算价车辆", Toast.LENGTH_LONG);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures show the request's message as a long toast; nothing else changes.
                Toast toast = Toast.makeText(hostContext, msg, Toast.LENGTH_LONG);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    private void loadServiceHead() {
        // Posts getImServiceHead.html and fills in the agent's name and avatar from headImage.
        // While IM_COVER is unset or true, the bannerImage covers the screen and the host's main
        // content is hidden.
        RequestManager.sendRequest(Request.Method.POST, "getImServiceHead.html", null, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T result) {
                if (!TextUtils.isEmpty(result.toString())) {
                    JSONObject resultJson = (JSONObject) result;
                    String cover = resultJson.optString("bannerImage");
                    String head = resultJson.optString("headImage");
                    String name = resultJson.optString("name");
                    nameView.setText(name);
                    if (hostContext != null) {
                        Glide.with(hostContext).load(head).into(headerImage);
                    }
                    boolean isShowCover = PreferenceStore.getInstance(hostContext).getBoolean("IM_COVER", true);
                    if (isShowCover) {
                        if (hostContext != null) {
                            Glide.with(hostContext).load(cover).into(coverImage);
                        }
                        if (hostContext instanceof MainContainActivity) {
                            ((MainContainActivity) hostContext).setContentVisible(false);
                        }
                        coverImage.setVisibility(View.VISIBLE);
                        coverImage.setOnClickListener(ChatFragment.this);
                        // After 3000 ms the banner hides itself, restores the content and saves
                        // IM_COVER as false, the same steps as tapping it, so it is shown at most
                        // until one of these runs.
                        coverImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setVisibility(View.GONE);
                                if (hostContext instanceof MainContainActivity) {
                                    ((MainContainActivity) hostContext).setContentVisible(true);
                                }
                                PreferenceStore.getInstance(hostContext).setBoolean("IM_COVER", false);
                            }
                        }, 3000);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast toast = Toast.makeText(hostContext, msg, Toast.LENGTH_LONG);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these lifecycle overrides also reports the change to VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
