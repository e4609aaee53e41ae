/*
 * Runs a one-to-one doctor chat screen over the shared socket.io client. It shows up to 15 stored
 * messages from DatabaseHelper, asks the server for records with "pull_message_record", and adds
 * incoming SessionMessage objects that arrive as EventBus MessageWrapper events. The business type
 * and order id in the intent's CustomMsg decide what sits below the list: a text input bar, an
 * accept/refuse panel, a bed-info button, or a form that creates a transfer or diagnose order
 * through DoctorApi. Outgoing text and photos are emitted as "send_msg" SendMsg JSON. For
 * transfers, photos are compressed and uploaded one after another before the order is created.
 */
package com.albevel.doctor.biz.im;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.PhotoViewHolder;
import cn.jiguang.imui.messages.TxtViewHolder;

import com.allen.library.SuperTextView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.diagnose.DiagnoseNotifyDialogFragment;
import com.albevel.doctor.biz.diagnose.DiagnoseOrder;
import com.albevel.doctor.biz.transfer.BedInfoDialogFragment;
import com.albevel.doctor.biz.transfer.BedInfoEvent;
import com.albevel.doctor.biz.transfer.TranNotifyDialogFragment;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.imageLoader.AppImageLoader;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.consult.OrderInfo;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.model.home.User;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.Photo;
import com.albevel.doctor.model.im.SendMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.model.network.UploadPhotoResponse;
import com.albevel.doctor.model.transfer.BedInfo;
import com.albevel.doctor.model.transfer.TransferOrderDetail;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.BitmapUtil;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.JsonUtil;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.util.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转诊、诊后对话页面
 */
@ToolbarConfig(customBackClick = true)
public class ChatActivity extends BaseToolbarActivity implements View.OnClickListener,
    MsgListAdapter.OnLoadMoreListener, MsgListAdapter.OnMsgClickListener,
    MsgListAdapter.OnMsgStatusViewClickListener {

    /**
     * Form inflated by showTransferSendView; submitTransfer hides it once the server returns the
     * new order.
     */
    private LinearLayout transferSendLayout;
    /**
     * Full path of the empty .jpg file that openCamera creates and hands to the camera as
     * EXTRA_OUTPUT. It is read back when request 10003 returns RESULT_OK, so it must be set before
     * the camera starts.
     */
    String cameraImagePath;
    /**
     * Set inside the compression callback, either to the compressed output or, when compression
     * fails, to the original file. uploadPhoto then sends this file.
     */
    File compressedPhoto;
    private MessageList messageList;
    private MsgListAdapter<SessionMessage> msgAdapter;
    /**
     * Socket taken from AppManager once in initView. Every send on this page emits on it, and
     * several paths check connected() before emitting.
     */
    private io.socket.client.Socket imClient;
    /**
     * CustomMsg from the intent, attached to every SendMsg. It is null when the intent lacks
     * "key_custom", and then bizType, sponsorId and orderId keep their default 0. The transfer and
     * diagnose create flows write the new order id into it, and submitTransfer also writes
     * img_ratio into it before each photo message.
     */
    private CustomMsg customMsg;
    private String toUserName;
    /**
     * An empty value together with a transfer or diagnose bizType marks a session that does not
     * exist yet: history is skipped, incoming messages are ignored, and the create form is shown.
     * The field is overwritten with the server's session id when an order is created.
     */
    private String sessionId;
    /**
     * Compared with the current user id to choose between the sponsor panels and the receiver
     * panels. In a consult it also decides whether the terminate action is shown.
     */
    private int sponsorId;
    private int toUserId;
    private int myUserId;
    private int orderId;
    /**
     * Chooses the branch in initView, onActivityResult, sendPhoto, uploadPhoto and
     * loadOrderStatus. Its value comes only from customMsg.
     */
    private int bizType;
    /**
     * Container that showInputBar and each panel builder append their inflated views to, below the
     * message list.
     */
    private LinearLayout rootLayout;
    private TextView headerTitle;
    /**
     * Header action. In a consult the sponsor sees it as terminate, which is handled in onClick.
     * In the sponsor's diagnose state 2 it gets its own notify-patient listener instead.
     */
    private TextView headerRightText;
    /**
     * Holds the most recent double-choice panel, so that the async success callbacks and
     * onEvent(BedInfoEvent) can hide it later.
     */
    private LinearLayout choiceLayout;
    private int patientId;
    /**
     * Kept as a field, not a local, because submitTransfer may run only after a chain of async
     * uploads and still needs the text typed in the transfer form.
     */
    private String diagnoseInfo;
    private String sponsorMsgText;
    /**
     * Upload queue for the transfer form: the non-empty slot paths in slot order. submitTransfer
     * also reads it by index to get the aspect ratio of each uploaded photo.
     */
    private List<String> pendingPhotoPaths = new ArrayList<>();
    /**
     * Position in pendingPhotoPaths of the upload in progress. Each successful transfer upload
     * advances it by one.
     */
    private int uploadIndex = 0;
    /**
     * Listener for the input bar's add-photo icon. It shows a bottom dialog with the options from
     * CommonUtil.getPhotoOptions and passes the chosen index on to onPhotoSourceChosen.
     */
    private View.OnClickListener photoChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            com.hss01248.dialog.StyledDialog.buildBottomItemDialog(CommonUtil.getPhotoOptions(ChatActivity.this), getString(R.string.common_cancel),
                new com.hss01248.dialog.interfaces.MyItemDialogListener() {
                    @Override
                    public void onItemClick(CharSequence text, int index) {
                        onPhotoSourceChosen(index);
                    }
                }).show();
        }
    };
    /**
     * Slot in the transfer form that the next camera or album result fills. It is -1 until a
     * slot's add or delete control has been used.
     */
    private int selectedPhotoIndex = -1;
    /**
     * Slot number mapped to path, with an empty string for an empty slot. showTransferSendView
     * seeds keys 0, 1 and 2. refreshPhotoList reads keys 0 to size-1 in turn, so slots are blanked
     * rather than removed.
     */
    private SparseArray<String> photoPaths = new SparseArray<>(3);
    private SelectPhotoViewAdapter selectPhotoAdapter = new SelectPhotoViewAdapter(R.layout
        .layout_select_photo_adapter_item);
    /**
     * Upload results for the transfer form, in upload order. Because each success appends exactly
     * one entry, index i matches pendingPhotoPaths.get(i).
     */
    private List<Photo> uploadedPhotos = new ArrayList<>();

    /**
     * Builds the page from the intent extras, then hands off to the flow for the business type.
     * Only the default branch and the consult path can show the input bar without a server round
     * trip.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_chat);

        rootLayout = findViewById(R.id.llRoot);
        headerRightText = findViewById(R.id.common_header_right_text);
        headerRightText.setOnClickListener(this);
        headerTitle = findViewById(R.id.common_header_title);
        messageList = findViewById(R.id.messageList);
        // Stored once; pullHistoryRecords reads the socket from AppManager again on its own.
        imClient = AppManager.getInstance().getImSocket();
        // Registered before initAdapter asks for the records, so none arrives unheard; the later
        // register in BaseToolbarActivity.onCreate then finds it registered.
        com.albevel.doctor.cache.EventBusHolder.getInstance().register(this);
        findViewById(R.id.common_back).setOnClickListener(this);

        // myUserId is compared with sponsor and sender ids and passed to the adapter as the sender
        // id.
        myUserId = AppManager.getInstance().getUserId();
        if (getIntent() != null) {
            // A missing extra gives 0, which fails the toUserId > 0 test below and leaves the page
            // with no adapter and no input area.
            toUserId = getIntent().getIntExtra("key_to_uid", 0);
            toUserName = getIntent().getStringExtra("key_to_name");
            // put user
            User user = new User(toUserId, toUserName, "not_empty_string_to_show_avatar");
            DataCache.getInstance().putUser(toUserId, user);

            headerTitle.setText(toUserName);

            // Normalised through nullToEmpty, so a missing session extra takes the
            // TextUtils.isEmpty branches used below and in onEvent.
            sessionId = CommonUtil.nullToEmpty(getIntent().getStringExtra("key_session_id"));
            customMsg = (CustomMsg) getIntent().getSerializableExtra("key_custom");
            if (customMsg != null) {
                bizType = customMsg.getBiz_type();
                sponsorId = customMsg.getSponsor_id();
                orderId = customMsg.getOrder_id();
            }
            // Only exitChat uses keyId, as the key whose unread flag is cleared.
            // buildKeyChatIntent is the only builder here that sets it.
            keyId = getIntent().getStringExtra("key_key_id");
            LogUtil.logDebug("toUser is " + user + " sId " + sessionId + " bizType "
                + bizType + " sponsorId " + sponsorId + " orderId " + orderId);
        }

        if (toUserId > 0) {
            // Chatting with yourself only shows a toast. No adapter, input bar or panel is
            // created, so the page stays empty.
            if (toUserId == myUserId) {
                ToastUtil.showToast(R.string.can_not_chat_to_yourself);
            } else {
                // Runs before any state dispatch, so msgAdapter exists by the time the async
                // callbacks and the scroll helper use it.
                initAdapter();
                // 根据 customMsg 来补充状态
                switch (bizType) {
                    case Order.ORDER_TYPE_CONSULT: {
                        // 咨询
                        loadOrderStatus(orderId);
                        break;
                    }
                    case Order.ORDER_TYPE_TRANSFER: {
                        // 转诊：会话未建立时按发起流程处理
                        if (TextUtils.isEmpty(sessionId)) {
                            if (getIntent() != null) {
                                Patient patient = (Patient) getIntent().getSerializableExtra
                                    ("key_patient");
                                // Status 0 is passed because no order has been fetched yet. A
                                // sponsor who has a patient gets the form, a receiver gets the
                                // accept/refuse panel, and a sponsor without a patient gets
                                // nothing.
                                dispatchTransferState(sponsorId, orderId, patient, 0);
                            }
                        } else {
                            // When a session already exists, the panel waits for the transfer
                            // detail request and then dispatches with the real status.
                            loadOrderStatus(orderId);
                        }
                        break;
                    }
                    case Order.ORDER_TYPE_DIAGNOSE: {
                        // 诊后：会话未建立时按发起流程处理
                        if (TextUtils.isEmpty(sessionId)) {
                            if (getIntent() != null) {
                                Patient patient = (Patient) getIntent().getSerializableExtra
                                    ("key_patient");
                                dispatchDiagnoseState(sponsorId, orderId, patient, 0);
                            }
                        } else {
                            loadOrderStatus(orderId);
                        }
                        break;
                    }
                    default: {
                        // Every other bizType, including the case where customMsg was missing and
                        // 0 matches none of the cases above, goes straight to free chat.
                        showInputBar();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Makes the basic chat intent. All three builders write the keys that initView reads.
     * customMsg must be non-null because the business type, sponsor and order id come from it.
     */
    public static Intent buildChatIntent(Context context, int toUid, String name, String
        sessionId, @NonNull CustomMsg customMsg) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("key_to_uid", toUid);
        intent.putExtra("key_to_name", name);
        intent.putExtra("key_session_id", sessionId);
        intent.putExtra("key_custom", customMsg);
        return intent;
    }

    /**
     * Adds "key_patient", which is what makes a sponsor with no session see the transfer or
     * diagnose create form instead of a status panel.
     */
    public static Intent buildPatientChatIntent(Context context, int toUid, String name, String
        sessionId, Patient patient, @NonNull CustomMsg customMsg) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("key_to_uid", toUid);
        intent.putExtra("key_to_name", name);
        intent.putExtra("key_session_id", sessionId);
        intent.putExtra("key_custom", customMsg);
        intent.putExtra("key_patient", patient);
        return intent;
    }

    private String keyId;

    /**
     * Adds "key_key_id", so that leaving the page clears that notification's unread flag in
     * exitChat.
     */
    public static Intent buildKeyChatIntent(Context context, int toUid, String toUserName,
                                            String sessionId,
                                            @NonNull CustomMsg customMsg, String keyId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("key_to_uid", toUid);
        intent.putExtra("key_to_name", toUserName);
        intent.putExtra("key_session_id", sessionId);
        intent.putExtra("key_custom", customMsg);
        intent.putExtra("key_key_id", keyId);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back: {
                exitChat();
                break;
            }
            case R.id.common_header_right_text: {
                com.hss01248.dialog.StyledDialog.buildIosAlert(getString(R.string.terminate_conversation_confirm),
                    getString(R.string.terminate_conversation_notice), new com.hss01248.dialog.interfaces.MyDialogListener() {
                        @Override
                        public void onFirst() {
                        }

                        @Override
                        public void onSecond() {
                            // onSecond() completes the order, and onFirst() does nothing. On success the
                            // terminate event is posted before the page finishes.
                            DoctorApi.getInstance().completeOrder(orderId, new ResultSubscriber<Void>
                                (disposable) {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    ToastUtil.showToast(R.string.common_operate_success);
                                    // The tag is posted to the default EventBus so other screens
                                    // can react, and the page then closes.
                                    EventBus.getDefault().post("event_terminate_consult_order");
                                    finish();
                                }
                            });
                        }
                    }).setBtnText(getString(R.string.common_cancel), getString(R.string.common_confirm)).show();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitChat();
    }

    /**
     * Pages older messages in from the local database only. It runs only while the database holds
     * more rows for this pair and session than the adapter has loaded. Example: count 40 with
     * totalCount 15 loads the next 15 older than the last adapter item; with count 15 nothing
     * happens.
     */
    @Override
    public void onLoadMore(int page, int totalCount) {
        int count = DatabaseHelper.getInstance().countSessionMessages(myUserId, toUserId,
            sessionId);
        if (msgAdapter != null) {
            List<SessionMessage> messages = msgAdapter.getMessageList();
            if (totalCount < count
                && messages != null
                && messages.size() > 0) {
                // The last item is the far end of the list, where older pages are appended with
                // addToEnd. Its time is the cursor for the next page.
                SessionMessage lastMsg = messages.get(messages.size() - 1);
                List<SessionMessage> messageList = DatabaseHelper.getInstance()
                    .querySessionMessagesBefore(myUserId, toUserId, 15,
                        lastMsg.getTime(), sessionId);
                if (messageList != null && !messageList.isEmpty()) {
                    msgAdapter.addToEnd(messageList);
                }
            }
        }
    }

    @Override
    public void onMessageClick(IMessage message) {
        // The cast holds because the adapter is typed to SessionMessage.
        openMessage((SessionMessage) message);
    }

    public void openMessage(SessionMessage message) {
        switch (message.getMessage_type()) {
            // Photo messages open the viewer. Other types do nothing on click.
            case SessionMessage.MSG_TYPE_PHOTO: {
                showImageViewer(this, message);
                break;
            }
        }
    }

    @Override
    public void onStatusViewClick(IMessage message) {
        onMessageStatusClick((SessionMessage) message);
    }

    public void onMessageStatusClick(SessionMessage message) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000: {
                if (resultCode == RESULT_OK) {
                    // Only the first Uri is used; openAlbum also limits the picker to one image.
                    List<Uri> select = Matisse.obtainResult(data);
                    if (select != null && !select.isEmpty()) {
                        // In a transfer the image only fills the selected slot of the form and is
                        // uploaded later on send. In every other type it is compressed, uploaded
                        // and sent at once.
                        switch (bizType) {
                            case Order.ORDER_TYPE_TRANSFER:
                                setPhotoAt(selectedPhotoIndex, CommonUtil.getPathFromUri(this, select.get(0)));
                                break;
                            default:
                                sendPhoto(CommonUtil.getPathFromUri(this, select.get(0)));
                                break;
                        }

                    }
                }
                break;
            }
            case 10002: {
                // The settings screen's result code is not checked; only the permission state on
                // return matters.
                LogUtil.logDebug("check has permission " + AndPermission.hasPermission(this, Permission.STORAGE));
                // On return with request code 10002, the permission is checked again and the chosen
                // source opens only if it is now granted.
                if (AndPermission.hasPermission(this, Permission.STORAGE)) {
                    openChosenPhotoSource();
                }
                break;
            }
            case 10003: {
                if (resultCode == RESULT_OK) {
                    switch (bizType) {
                        case Order.ORDER_TYPE_TRANSFER:
                            // cameraImagePath is the file the camera was told to write to, so the
                            // path is valid only after RESULT_OK.
                            setPhotoAt(selectedPhotoIndex, cameraImagePath);
                            break;
                        default:
                            sendPhoto(cameraImagePath);
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds the message adapter with four holder layouts (photo and text, sent and received) and
     * an image loader, then fills it from the local database and asks the server for records.
     */
    private void initAdapter() {
        ImageLoader imageLoader = new ImageLoader() {

            @Override
            public void loadAvatarImage(ImageView avatarImageView, String avatarUrl) {
                // Avatars load through AppImageLoader with ic_default_avatar as the placeholder.
                AppImageLoader.getInstance().loadImage(avatarUrl, R.drawable.ic_default_avatar, avatarImageView);
            }

            @Override
            public void loadImage(final ImageView imageView, String url) {
                Glide.with(ChatActivity.this)
                    .load(url)
                    .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable,
                                      com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                            // The photo view is resized to twice the drawable's intrinsic size
                            // before the image is set. Example: a 120x80 drawable gives a 240x160
                            // view.
                            int width = drawable.getIntrinsicWidth();
                            int height = drawable.getIntrinsicHeight();

                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.width = width * 2;
                            layoutParams.height = height * 2;
                            imageView.setLayoutParams(layoutParams);

                            imageView.setImageDrawable(drawable);
                        }
                    });
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        holdersConfig.setReceivePhotoMsg(PhotoViewHolder.class, R.layout.item_receive_photo);
        holdersConfig.setSendPhotoMsg(PhotoViewHolder.class, R.layout.item_send_photo);
        holdersConfig.setReceiverTxtMsg(TxtViewHolder.class, R.layout.item_receive_txt);
        holdersConfig.setSenderTxtMsg(TxtViewHolder.class, R.layout.item_send_text);

        msgAdapter = new MsgListAdapter<>(String.valueOf(myUserId), holdersConfig, imageLoader);
        msgAdapter.setOnLoadMoreListener(this);
        msgAdapter.setOnMsgClickListener(this);
        msgAdapter.setMsgStatusViewClickListener(this);
        messageList.setAdapter(msgAdapter);

        // No adapter data and no history request here.
        if ((bizType == Order.ORDER_TYPE_TRANSFER
            || bizType == Order.ORDER_TYPE_DIAGNOSE) && TextUtils.isEmpty(sessionId)) {
            // 表示刚点击 转诊、诊后 按钮，会话并未建立，因此不应有历史记录而不展示输入框
        } else {
            // Asks for at most 15 stored messages for this user pair in this session.
            List<SessionMessage> messages = DatabaseHelper.getInstance().querySessionMessages
                (myUserId, toUserId, 15, sessionId);
            if (messages != null && !messages.isEmpty()) {
                // 需要先将其反序显示，再以第一条消息的时间去拉取消息记录
                Collections.reverse(messages);
                msgAdapter.addToEnd(messages);
                // The timestamp sent with the pull is that of the message at position 0 after the
                // reversal.
                pullHistoryRecords(messages.get(0).getTime());
            } else {
                // With no local messages the pull starts from timestamp 0.
                pullHistoryRecords(0);
            }
            // Position 0 is also where scrollToBottomDelayed scrolls when the input gains focus.
            msgAdapter.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Each call inflates a new input bar and appends it to rootLayout. The bar's views and
     * listeners are local to that call.
     */
    private void showInputBar() {
        LinearLayout inputLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
            .layout_chat_input, null);
        rootLayout.addView(inputLayout);
        ImageView photoView = inputLayout.findViewById(R.id.ivAdd);
        EditText contentEdit = inputLayout.findViewById(R.id.etContent);
        SuperTextView sendButton = inputLayout.findViewById(R.id.tvSend);

        photoView.setOnClickListener(photoChooseListener);
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the field also scrolls, after a delay, to position 0 of the list.
                scrollToBottomDelayed(v);
            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollToBottomDelayed(v);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When imClient.connected() is false, the disconnect toast is shown and the typed text is
                // kept.
                if (!imClient.connected()) {
                    ToastUtil.showToast(R.string.im_disconnect);
                } else {
                    // Text is trimmed, so a blank or spaces-only entry is ignored without a toast
                    // and left in the field.
                    String textMsg = contentEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(textMsg)) {
                        SendMsg sendMsg = new SendMsg(sessionId, myUserId, toUserId,
                            SessionMessage.MSG_TYPE_TEXT, AppManager.getInstance().getAccount(),
                            toUserName, textMsg, customMsg);
                        // The field is cleared before the emit. Nothing is added to the adapter
                        // here; the list only grows through onEvent(MessageWrapper).
                        contentEdit.setText("");
                        imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                    }
                }
            }
        });
    }

    /**
     * Chooses the transfer panel from role, patient and status. A sponsor with a patient gets the
     * send form, a sponsor at STATUS_ARRANGED gets the bed-info button, and a receiver at status 0
     * gets accept/refuse. Every other combination adds nothing, and no branch here adds the input
     * bar.
     */
    private void dispatchTransferState(int sponsorId, final int orderId, Patient patient, int
        transferStatus) {
        if (sponsorId == AppManager.getInstance().getUserId()) {
            // 我是转诊请求发起人
            // 如果刚点击 “发起转诊” 按钮，需要拿到病人信息再发请求
            if (patient != null) {
                // 显示转诊病人信息发送表单
                showTransferSendView(patient);
            } else {
                switch (transferStatus) {
                    case TransferOrderDetail.STATUS_ARRANGED:
                        showSingleChoice();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // 我是转诊请求接收人
            switch (transferStatus) {
                case 0:
                    showTransferChoice(orderId);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 转诊 - 准备接受或者拒绝转诊
     */
    private void showTransferChoice(final int orderId) {
        choiceLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
            .layout_chat_double_choice, null);
        rootLayout.addView(choiceLayout);
        SuperTextView negativeText = choiceLayout.findViewById(R.id.tvNegative);
        SuperTextView positiveText = choiceLayout.findViewById(R.id.tvPositive);
        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拒绝转诊
                DoctorApi.getInstance().submitTransfer(orderId, 0, "", "",
                    "", "", 0, new ResultSubscriber<Order>(disposable) {
                        @Override
                        public void onSuccess(Order order) {
                            SendMsg sendMsg = new SendMsg(sessionId,
                                myUserId, toUserId, SessionMessage.MSG_TYPE_TEXT,
                                AppManager.getInstance().getAccount(), toUserName,
                                getString(R.string.tran_refuse), customMsg);
                            imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                            choiceLayout.setVisibility(View.GONE);
                        }
                    });
            }
        });

        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接受转诊
                enqueueDialogFragment(BedInfoDialogFragment.newInstance(orderId));
            }
        });
    }

    /**
     * Writes an empty string instead of removing the key, so keys stay 0 to size-1 and the slot
     * keeps its place in the list.
     */
    private void clearPhotoAt(int position) {
        photoPaths.put(position, "");
        refreshPhotoList(photoPaths);
    }

    /**
     * position is the selectedPhotoIndex recorded when the slot's add dialog item was chosen.
     */
    private void setPhotoAt(int position, String path) {
        photoPaths.put(position, path);
        refreshPhotoList(photoPaths);
    }

    /**
     * Copies the slots into a list in key order and replaces the adapter data. Example:
     * {0:"a.jpg",1:"",2:"c.png"} becomes ["a.jpg","","c.png"]. The send click reads this adapter
     * data, not photoPaths.
     */
    private void refreshPhotoList(SparseArray<String> photos) {
        int size = photos.size();
        List<String> selectPhotos = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            selectPhotos.add(photos.get(i));
        }
        selectPhotoAdapter.setNewData(selectPhotos);
    }

    /**
     * 显示转诊病人信息，填写转诊申请信息，附件
     */
    private void showTransferSendView(Patient patient) {
        transferSendLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
            .layout_chat_transfer_send_message, null);
        rootLayout.addView(transferSendLayout);

        TextView patientInfoText = transferSendLayout.findViewById(R.id
            .tvPatientInfo);
        EditText diagnoseInfoEdit = transferSendLayout.findViewById(R.id
            .etDiagnoseInfo);
        RecyclerView rvPhotoList = transferSendLayout.findViewById(R.id
            .rvSelectPhoto);

        selectPhotoAdapter.setOnItemChildClickListener(new BaseQuickAdapter
            .OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.ivDelete: {
                        // 删除
                        selectedPhotoIndex = position;
                        clearPhotoAt(selectedPhotoIndex);
                        break;
                    }
                    case R.id.tvAdd: {
                        // 添加
                        com.hss01248.dialog.StyledDialog.buildBottomItemDialog(CommonUtil.getPhotoOptions(ChatActivity.this), getString(R
                            .string.common_cancel), new com.hss01248.dialog.interfaces.MyItemDialogListener() {
                            @Override
                            public void onItemClick(CharSequence text, int index) {
                                // The slot is recorded only when a source is picked. Cancelling
                                // the dialog leaves the previous index in place for the next
                                // result.
                                selectedPhotoIndex = position;
                                onPhotoSourceChosen(index);
                            }
                        }).show();
                        break;
                    }
                }
            }
        });
        rvPhotoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
            false));
        rvPhotoList.setAdapter(selectPhotoAdapter);
        // Seeds three empty slots, which fixes the form at three attachments.
        photoPaths.put(0, "");
        photoPaths.put(1, "");
        photoPaths.put(2, "");
        refreshPhotoList(photoPaths);

        SuperTextView sendText = transferSendLayout.findViewById(R.id.tvSend);

        // patient is non-null here, because the only caller checks it.
        patientInfoText.setText(String.format(Locale.CHINA, getString(R.string
                .transfer_patient_info_template), patient.getRealName(), CommonUtil.getGenderName(patient
                .getSex()), patient.getAge()));
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug(selectPhotoAdapter.getData().toString());
                // Stored in the field because submitTransfer reads diagnoseInfo and sponsorMsgText
                // later.
                diagnoseInfo = diagnoseInfoEdit.getText().toString().trim();
                if (TextUtils.isEmpty(diagnoseInfo)) {
                    ToastUtil.showToast(R.string.input_diagnose_info);
                } else if (!imClient.connected()) {
                    ToastUtil.showToast(R.string.im_disconnect);
                } else {
                    sponsorMsgText = String.format(Locale.CHINA, getString(R.string
                        .transfer_sponsor_send_msg_template), patient.getRealName(),
                        CommonUtil.getGenderName(patient.getSex()),
                        patient.getAge(), diagnoseInfo);
                    patientId = patient.getPatientId();
                    List<String> data = selectPhotoAdapter.getData();
                    // The paths are gathered afresh in slot order, so a send after a failed one
                    // starts over. uploadIndex then walks this list, one upload per step.
                    pendingPhotoPaths.clear();
                    uploadedPhotos.clear();
                    uploadIndex = 0;
                    // Example: slots ["", "/p/a.jpg", "/p/b.png"] give pending ["/p/a.jpg",
                    // "/p/b.png"], and uploading starts with "/p/a.jpg".
                    for (String path : data) {
                        if (!TextUtils.isEmpty(path)) {
                            pendingPhotoPaths.add(path);
                        }
                    }
                    if (pendingPhotoPaths.isEmpty()) {
                        // 直接提交转诊申请
                        submitTransfer(null);
                    } else {
                        // Only the first upload starts here. uploadPhoto's onNext starts each next
                        // one and calls submitTransfer after the last.
                        sendPhoto(pendingPhotoPaths.get(uploadIndex));
                    }
                }
            }
        });
    }

    /**
     * @param photos 转诊申请附带的照片，转诊申请建立成功之后再 send message
     */
    private void submitTransfer(final List<Photo> photos) {
        String diagnoseImgs = "";
        if (photos != null && !photos.isEmpty()) {
            List<String> temp = new ArrayList<>();
            for (Photo photo : photos) {
                temp.add(photo.getRealityUrl());
            }
            diagnoseImgs = TextUtils.join(",", temp);
        }
        DoctorApi.getInstance().createOrderWithDiagnosis(toUserId, patientId,
            Order.ORDER_TYPE_TRANSFER, diagnoseInfo, diagnoseImgs,
            new ResultSubscriber<Order>(disposable) {
                @Override
                public void onSuccess(Order order) {
                    if (order != null && customMsg != null) {
                        // Updated before any SendMsg is built, so every message sent after this
                        // carries the new order id.
                        customMsg.setOrder_id(order.getOrderId());

                        // From here on the session is no longer empty, so onEvent starts showing
                        // incoming messages and later sends use the server's session.
                        sessionId = order.getSessionId();
                        SendMsg sendMsg = new SendMsg(sessionId, myUserId, toUserId,
                            SessionMessage.MSG_TYPE_TEXT, AppManager.getInstance().getAccount(),
                            toUserName, sponsorMsgText, customMsg);
                        imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                        transferSendLayout.setVisibility(View.GONE);
                        EventBus.getDefault().post("event_initiate_transfer_success");
                        // Closes the loading dialog that the last upload's callbacks left behind.
                        com.hss01248.dialog.StyledDialog.dismissLoading();
                        // 转诊申请建立成功之后再把照片作为消息发送
                        if (photos != null) {
                            for (int i = 0; i < photos.size(); i++) {
                                Photo photo = photos.get(i);
                                // Relies on uploadedPhotos and pendingPhotoPaths having the same
                                // order, so index i gives the local file whose aspect ratio
                                // matches photo i.
                                if (i < pendingPhotoPaths.size()) {
                                    customMsg.setImg_ratio(BitmapUtil.getBitmapAspectRatio
                                        (pendingPhotoPaths.get(i)));
                                }

                                SendMsg picMsg = new SendMsg(sessionId, myUserId, toUserId,
                                    SessionMessage.MSG_TYPE_PHOTO, AppManager.getInstance().getAccount(),
                                    toUserName, JsonUtil.toJsonObject(photo).toString(), customMsg);
                                imClient.emit("send_msg", JsonUtil.toJsonObject(picMsg));
                            }
                        }
                    }
                }
            });
    }

    /**
     * 转诊 - 单项选择，查看住院信息
     */
    private void showSingleChoice() {
        FrameLayout buttonLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout
            .layout_chat_single_choice, null);
        rootLayout.addView(buttonLayout);
        SuperTextView actionBtn = buttonLayout.findViewById(R.id.tvAction);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取转诊详情进行展示
                if (orderId > 0) {
                    DoctorApi.getInstance().getTransferDetail(orderId, new
                        ResultSubscriber<TransferOrderDetail>(disposable) {
                        @Override
                        public void onSuccess(TransferOrderDetail detail) {
                            if (detail != null) {
                                BedInfo bedInfo = new BedInfo(detail.getToHospital(),
                                    detail.getToDept(), detail.getBedNumber(),
                                    detail.getTransferDate(), "");
                                enqueueDialogFragment(TranNotifyDialogFragment.newInstance
                                    (bedInfo, orderId));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Chooses the diagnose panel from role, patient and status. A sponsor with a patient gets the
     * send form, and a sponsor at status 2 gets the input bar plus a notify-patient header action.
     * A receiver at status 0 gets refuse/accept and at status 2 gets the input bar. Any other
     * status adds nothing.
     */
    private void dispatchDiagnoseState(int sponsorId, final int orderId, Patient patient, int diagnoseStatus) {
        if (sponsorId == AppManager.getInstance().getUserId()) {
            // 我是诊后发起人
            if (patient != null) {
                // 显示诊后申请发送区域
                showDiagnoseSendView(patient);
            } else {
                switch (diagnoseStatus) {
                    case 2: {
                        showInputBar();
                        headerRightText.setVisibility(View.VISIBLE);
                        headerRightText.setText(R.string.notify_patient);
                        // Replaces the listener set in initView, so from now on this header action
                        // only opens DiagnoseNotifyDialogFragment for this order.
                        headerRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enqueueDialogFragment(DiagnoseNotifyDialogFragment.newInstance(orderId));
                            }
                        });
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else {
            // 我是接收人
            switch (diagnoseStatus) {
                case 0: {
                    showDiagnoseChoice(orderId);
                    break;
                }
                case 2: {
                    // 进入聊天页面
                    showInputBar();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Adds the sponsor's diagnose form. Unlike the transfer form it has no photos and creates the
     * order with an empty image string. On success it stores the new order id and session, sends
     * the summary text, hides the form and posts "event_initiate_diagnose_success".
     */
    private void showDiagnoseSendView(Patient patient) {
        LinearLayout diagnoseSendLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_chat_diagnose_send_message, null);
        rootLayout.addView(diagnoseSendLayout);

        TextView patientInfoText = diagnoseSendLayout.findViewById(R.id.tvPatientInfo);
        EditText diagnoseInfoEdit = diagnoseSendLayout.findViewById(R.id.etDiagnoseInfo);
        SuperTextView sendText = diagnoseSendLayout.findViewById(R.id.tvSend);

        patientInfoText.setText(String.format(Locale.CHINA, getString(R.string
                .transfer_patient_info_template), patient.getRealName(), CommonUtil.getGenderName(patient
                .getSex()), patient.getAge()));
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final locals that shadow the fields of the same names, captured by the callback.
                // The fields are left unchanged by this form.
                final String diagnoseInfo = diagnoseInfoEdit.getText().toString().trim();
                if (TextUtils.isEmpty(diagnoseInfo)) {
                    ToastUtil.showToast(R.string.input_diagnose_info);
                } else if (!imClient.connected()) {
                    ToastUtil.showToast(R.string.im_disconnect);
                } else {
                    final String sponsorMsgText = String.format(Locale.CHINA, getString(R.string
                        .diagnose_sponsor_send_msg_template), patient.getRealName(),
                        CommonUtil.getGenderName(patient.getSex()), patient
                            .getAge(), diagnoseInfo);
                    DoctorApi.getInstance().createOrderWithDiagnosis(toUserId, patient.getPatientId(),
                        Order.ORDER_TYPE_DIAGNOSE, diagnoseInfo, "", new ResultSubscriber<Order>
                            (disposable) {
                            @Override
                            public void onSuccess(Order order) {
                                if (order != null && customMsg != null) {
                                    customMsg.setOrder_id(order.getOrderId());

                                    sessionId = order.getSessionId();
                                    SendMsg sendMsg = new SendMsg(sessionId, myUserId, toUserId,
                                        SessionMessage.MSG_TYPE_TEXT, AppManager.getInstance().getAccount(),
                                        toUserName, sponsorMsgText, customMsg);
                                    imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                                    diagnoseSendLayout.setVisibility(View.GONE);
                                    EventBus.getDefault().post("event_initiate_diagnose_success");
                                }
                            }
                        });
                }
            }
        });
    }

    /**
     * Reuses the double-choice layout with its buttons relabelled. Refuse calls arrangeDiagnosis
     * with 0 and accept with 1; on success each sends its text and hides the panel. Only accept
     * then adds the input bar.
     */
    private void showDiagnoseChoice(final int orderId) {
        choiceLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
            .layout_chat_double_choice, null);
        rootLayout.addView(choiceLayout);
        SuperTextView refuseBtn = choiceLayout.findViewById(R.id.tvNegative);
        SuperTextView acceptBtn = choiceLayout.findViewById(R.id.tvPositive);
        refuseBtn.setCenterString(getString(R.string.refuse));
        acceptBtn.setCenterString(getString(R.string.okay));
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoctorApi.getInstance().arrangeDiagnosis(orderId, 0, new ResultSubscriber<Order>
                    (disposable) {
                    @Override
                    public void onSuccess(Order order) {
                        SendMsg sendMsg = new SendMsg(sessionId,
                            myUserId, toUserId, SessionMessage.MSG_TYPE_TEXT,
                            AppManager.getInstance().getAccount(), toUserName,
                            getString(R.string.diagnose_refuse), customMsg);
                        imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                        choiceLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoctorApi.getInstance().arrangeDiagnosis(orderId, 1, new ResultSubscriber<Order>
                    (disposable) {
                    @Override
                    public void onSuccess(Order order) {
                        SendMsg sendMsg = new SendMsg(sessionId,
                            myUserId, toUserId, SessionMessage.MSG_TYPE_TEXT,
                            AppManager.getInstance().getAccount(), toUserName,
                            getString(R.string.okay), customMsg);
                        imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                        choiceLayout.setVisibility(View.GONE);
                        showInputBar();
                    }
                });
            }
        });
    }

    /**
     * Waits 200 ms on the view's handler before scrolling to position 0. The null check covers any
     * call made before initAdapter has run.
     */
    private void scrollToBottomDelayed(View v) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (msgAdapter != null) {
                    msgAdapter.getLayoutManager().scrollToPosition(0);
                }
            }
        }, 200L);
    }

    /**
     * 根据订单状态显示对应的操作区域
     *
     * @param orderId 订单 id
     */
    private void loadOrderStatus(final int orderId) {
        // With orderId 0 or less no request is made and no panel or input bar appears. A consult
        // opened without an order therefore stays read-only.
        if (orderId > 0) {
            switch (bizType) {
                case Order.ORDER_TYPE_TRANSFER: {
                    DoctorApi.getInstance().getTransferDetail(orderId, new
                        ResultSubscriber<TransferOrderDetail>(disposable) {
                        @Override
                        public void onSuccess(TransferOrderDetail detail) {
                            if (detail != null) {
                                // The patient is passed as null, so a sponsor gets a status panel
                                // here, never the create form.
                                dispatchTransferState(sponsorId, orderId, null, detail.getTransferStatus());
                            }
                        }
                    });
                    break;
                }
                case Order.ORDER_TYPE_DIAGNOSE: {
                    DoctorApi.getInstance().getDiagnosis(orderId, new ResultSubscriber<DiagnoseOrder>(disposable) {
                        @Override
                        public void onSuccess(DiagnoseOrder diagnoseOrder) {
                            if (diagnoseOrder != null) {
                                dispatchDiagnoseState(sponsorId, orderId, null, diagnoseOrder.getAttendingStatus());
                            }
                        }
                    });
                    break;
                }
                case Order.ORDER_TYPE_CONSULT: {
                    DoctorApi.getInstance().getOrderInfo(orderId, new ResultSubscriber<OrderInfo>
                        (disposable) {
                        @Override
                        public void onSuccess(OrderInfo orderInfo) {
                            if (orderInfo != null && orderInfo.getOrderinfo() != null) {
                                int status = orderInfo.getOrderinfo().getStatus();
                                // The input bar is shown only for status 20. Every consult status
                                // still sets up the header action below.
                                if (status == 20) {
                                    // 显示输入框
                                    showInputBar();
                                }
                                // Only the sponsor sees the terminate action. For the receiver it
                                // is hidden and its text is cleared.
                                headerRightText.setVisibility(sponsorId ==
                                    myUserId ? View.VISIBLE : View.GONE);
                                headerRightText.setText(sponsorId == myUserId ? getString(R.string
                                    .terminate_conversation) : "");
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Asks the server for this session's records via "pull_message_record" with session id,
     * last_time and the other user's id. The emit has no acknowledgement callback, and nothing in
     * this method reads a reply.
     */
    private void pullHistoryRecords(long timeStamp) {
        LogUtil.logDebug("time stamp is " + timeStamp);
        // A local socket that shadows the field, read again from AppManager.
        io.socket.client.Socket imClient = AppManager.getInstance().getImSocket();
        // pull message records
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session_id", sessionId);
            jsonObject.put("last_time", timeStamp);
            jsonObject.put("to_user_id", toUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imClient.emit("pull_message_record", jsonObject);
    }

    /**
     * Common exit for the back key and the toolbar back. It clears the unread flag for keyId,
     * posts the two refresh tags to the default EventBus, then finishes.
     */
    private void exitChat() {
        LogUtil.logDebug("keyId " + keyId);
        DatabaseHelper.getInstance().updateNotifyUnread(keyId, false);
        EventBus.getDefault().post("event_refresh_msg_center");
        EventBus.getDefault().post("event_update_unread_count");
        finish();
    }

    private void onPhotoSourceChosen(int index) {
        // Recorded before the permission check, so that openChosenPhotoSource opens the same
        // source after a grant through callback 10001 or a return from settings with 10002. Any
        // index other than 0 or 1 opens nothing.
        cameraChosen = index == 0;
        switch (index) {
            // Index 0 is the camera and index 1 is the album. Both first need Permission.STORAGE, or
            // they request it.
            case 0: {
                // 拍照
                if (AndPermission.hasPermission(this, Permission.STORAGE)) {
                    openCamera();
                } else {
                    requestPhotoPermission();
                }
                break;
            }
            case 1: {
                // 从相册中选
                if (AndPermission.hasPermission(this, Permission.STORAGE)) {
                    openAlbum();
                } else {
                    requestPhotoPermission();
                }
                break;
            }
        }
    }

    /** Whether the camera (拍照) rather than the album was chosen, for after the permission is granted. */
    private boolean cameraChosen;

    /**
     * Continues a photo choice that was paused for the permission request.
     */
    private void openChosenPhotoSource() {
        if (cameraChosen) {
            openCamera();
        } else {
            openAlbum();
        }
    }

    /**
     * Opens the picker for a single JPEG or PNG in portrait, with thumbnails loaded by Glide. The
     * result arrives as request 10000.
     */
    private void openAlbum() {
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
            .theme(R.style.photo_selector_style)
            .countable(true)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
            .forResult(10000);
    }

    private void openCamera() {
        // Photos go into a Pictures folder under external storage, which is created when missing.
        String photoPath = Environment.getExternalStorageDirectory() + "/Pictures/";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(photoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is the current millisecond count plus ".jpg", so each shot gets its own
        // file.
        cameraImagePath = photoPath + System
            .currentTimeMillis() + ".jpg";
        file = new File(cameraImagePath);
        if (!file.exists()) {
            try {
                // The empty file is created ahead of time; the camera writes into it through the
                // Uri in EXTRA_OUTPUT.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 10003);
    }

    /**
     * Request code 10001 is what the permission callbacks below switch on. The rationale listener
     * shows the library's rationale dialog when the system asks for one.
     */
    private void requestPhotoPermission() {
        AndPermission.with(this)
            .permission(Permission.STORAGE)
            .callback(permissionCallback)
            .rationale(rationaleListener).requestCode(10001).start();
    }

    RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            LogUtil.logDebug("show rationale");
            AndPermission.rationaleDialog(ChatActivity.this, rationale)
                .show();
        }
    };

    PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            LogUtil.logDebug("permission onSuccess");
            switch (requestCode) {
                // Request 10001 opens the chosen source once the permission is held, and asks again
                // otherwise.
                case 10001: {
                    if (AndPermission.hasPermission(ChatActivity.this, Permission.STORAGE)) {
                        // Continues to camera or album as recorded in cameraChosen.
                        openChosenPhotoSource();
                    } else {
                        requestPhotoPermission();
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            LogUtil.logDebug("permission onFailed");
            switch (requestCode) {
                case 10001: {
                    // Only a permission denied for good leads anywhere. The settings dialog uses
                    // code 10002, so returning from settings is handled in onActivityResult. A
                    // plain denial does nothing.
                    if (AndPermission.hasAlwaysDeniedPermission(ChatActivity.this, deniedPermissions)) {
                        AndPermission.defaultSettingDialog(ChatActivity.this, 10002)
                            .show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Compresses one image with Tiny using default options, then uploads it. A loading dialog
     * covers the compression and is closed in the callback, after which uploadPhoto opens its own.
     */
    private void sendPhoto(String photoPath) {
        LogUtil.logDebug("-----> sendPhoto# the path is " + photoPath);
        switch (bizType) {
            // The default branch has no break after its checks and falls through into the transfer
            // case, so other business types are validated and then compressed and uploaded.
            // Transfer (bizType 2) enters its case directly and skips the empty-path and extension
            // checks.
            // Any new case must go above default, or it changes this fall-through.
            default: {
                if (TextUtils.isEmpty(photoPath)) {
                    ToastUtil.showToast("无法读取图片路径");
                    break;
                }
                if (!photoPath.endsWith(".jpg") && !photoPath.endsWith(".jpeg") && !photoPath
                    .endsWith("png")) {
                    ToastUtil.showToast("暂不支持该图片类型");
                    break;
                }
                // 校验通过，继续压缩并上传
            }
            case Order.ORDER_TYPE_TRANSFER: {
                // 压缩
                com.hss01248.dialog.StyledDialog.buildMdLoading().show();
                // Logs the original's bitmap details, for comparison with the "AFTER" entry.
                BitmapUtil.logBitmapInfo(this, "BEFORE", new File(photoPath));
                com.zxy.tiny.Tiny.FileCompressOptions options = new com.zxy.tiny.Tiny.FileCompressOptions();
                com.zxy.tiny.Tiny.getInstance().source(photoPath).asFile().withOptions(options).compress(new com.zxy.tiny.callback.FileCallback() {
                    @Override
                    public void callback(boolean success, String savePath, Throwable error) {
                        if (success) {
                            compressedPhoto = new File(savePath);
                            BitmapUtil.logBitmapInfo(ChatActivity.this, "AFTER", compressedPhoto);
                        } else {
                            LogUtil.logError(error);
                            LogUtil.logError("压缩图片失败，直接上传原图");
                            // When compression fails the original file is uploaded instead, so a
                            // failure here never ends the transfer chain.
                            compressedPhoto = new File(photoPath);
                        }
                        com.hss01248.dialog.StyledDialog.dismissLoading();
                        // The original path is passed so that uploadPhoto takes the media type
                        // from the original extension, whatever name the compressed file has.
                        uploadPhoto(photoPath, compressedPhoto);
                    }
                });
                break;
            }
        }
    }

    /**
     * Uploads one file as the multipart field "img". The media type follows the original path:
     * ".jpeg" gives image/jpeg, ".png" gives image/png, and anything else, such as ".jpg", gives
     * image/jpg. The result is sent as a photo message, or in a transfer it is queued for
     * submitTransfer.
     */
    private void uploadPhoto(String photoPath, File file) {
        String mediaType;
        if (photoPath.endsWith(".jpeg")) {
            mediaType = "image/jpeg";
        } else if (photoPath.endsWith(".png")) {
            mediaType = "image/png";
        } else {
            mediaType = "image/jpg";
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType),
            file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
        DoctorApi.getInstance().uploadPhoto(part, new io.reactivex.Observer<UploadPhotoResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Added to disposable together with the ResultSubscriber requests on this page. A
                // loading dialog stays up until onError or onComplete.
                disposable.add(d);
                com.hss01248.dialog.StyledDialog.buildLoading().show();
            }

            @Override
            public void onNext(UploadPhotoResponse uploadPhotoResponse) {
                // A null response, a lost socket or a non-zero code ends the work here. In a
                // transfer no next upload starts and submitTransfer is not called, so the form
                // stays up for a fresh send.
                if (uploadPhotoResponse != null) {
                    if (!imClient.connected()) {
                        ToastUtil.showToast(R.string.im_disconnect);
                    } else {
                        if (uploadPhotoResponse.getCode() != 0) {
                            ToastUtil.showToast("上传图片失败");
                        } else {
                            SendMsg sendMsg;
                            switch (bizType) {
                                case Order.ORDER_TYPE_TRANSFER: {
                                    // 不直接发送消息给对方，而是先保存上传结果，全部上传后再提交转诊申请
                                    uploadedPhotos.add(uploadPhotoResponse.getPhotoObj());
                                    // Example with two pending paths: the first success sets
                                    // uploadIndex to 1 and uploads path 1; the second sets it to 2
                                    // and submits both photos.
                                    uploadIndex++;
                                    if (uploadIndex < pendingPhotoPaths.size()) {
                                        sendPhoto(pendingPhotoPaths.get(uploadIndex));
                                    } else {
                                        submitTransfer(uploadedPhotos);
                                    }
                                    break;
                                }
                                default: {
                                    sendMsg = new SendMsg(sessionId, myUserId, toUserId,
                                        SessionMessage.MSG_TYPE_PHOTO, AppManager.getInstance().getAccount(),
                                        toUserName, JsonUtil.toJsonObject(uploadPhotoResponse.getPhotoObj()).toString(), customMsg);
                                    imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Also ends a transfer chain: the photos uploaded so far stay in uploadedPhotos
                // until the next send clears them.
                com.hss01248.dialog.StyledDialog.dismissLoading();
                ToastUtil.showToast("图片上传失败");
                LogUtil.logError(e);
            }

            @Override
            public void onComplete() {
                com.hss01248.dialog.StyledDialog.dismissLoading();
            }
        });
    }

    /**
     * Collects the URL of every photo message in the adapter list, with "" for any that fails to
     * parse so that positions stay aligned. The list is reversed relative to the adapter order and
     * opened with the clicked photo's URL. An empty adapter list opens nothing.
     */
    public void showImageViewer(Context context, SessionMessage message) {
        List<SessionMessage> messages = msgAdapter.getMessageList();
        // find photo messages
        ArrayList<String> urls = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {
            for (SessionMessage item : messages) {
                if (item.getMessage_type() == SessionMessage.MSG_TYPE_PHOTO) {
                    Photo photo = JsonUtil.fromJson(item.getContent(), Photo.class);
                    urls.add(photo == null ? "" : photo.getRealityUrl());
                }
            }
            Collections.reverse(urls);
            Photo photo = JsonUtil.fromJson(message.getContent(), Photo.class);
            context.startActivity(ImageViewerActivity.newIntentForPath(this, photo == null ?
                "" : photo.getRealityUrl(), urls));
            // Zero animations, so the viewer appears without a transition.
            overridePendingTransition(0, 0);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageWrapper wrapper) {
        if ((bizType == Order.ORDER_TYPE_DIAGNOSE
            || bizType == Order.ORDER_TYPE_TRANSFER) && TextUtils.isEmpty(sessionId)) {

        } else {
            // 如果该消息的fromUserId是myUserId或者toUserId，则直接显示
            if (wrapper != null && wrapper.getMessage() != null && msgAdapter != null) {
                SessionMessage sessionMessage = wrapper.getMessage();
                if (sessionMessage != null
                    && (sessionMessage.getFrom_user_id() == myUserId
                    || (sessionMessage.getFrom_user_id() == toUserId
                    && sessionId.equals(sessionMessage.getSession_id())))) {
                    // New messages go to the start of the list, the end opposite to where
                    // onLoadMore appends older pages.
                    msgAdapter.addToStart(sessionMessage, true);
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String tag) {
        switch (tag) {
            case "event_tran_notify_success":
            case "event_diagnose_notify_success": {
                finish();
                break;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BedInfoEvent bedInfoEvent) {
        if (bedInfoEvent != null) {
            BedInfo bedInfo = bedInfoEvent.getBedInfo();
            if (bedInfo != null) {
                // 发消息
                SendMsg sendMsg = new SendMsg(sessionId,
                    myUserId, toUserId, SessionMessage.MSG_TYPE_TEXT, AppManager.getInstance()
                    .getAccount(), toUserName, String.format(Locale.CHINA,
                    getString(R.string.tran_accept_detail_msg_template),
                    bedInfo.getHospital(), bedInfo.getDept(),
                    bedInfo.getBedNo(), bedInfo.getDate() + " " + bedInfo
                        .getTime()), customMsg);
                imClient.emit("send_msg", JsonUtil.toJsonObject(sendMsg));

                // choiceLayout is null unless a choice panel was added on this page, so the check
                // keeps the event from failing when it arrives without one.
                if (choiceLayout != null) {
                    choiceLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}
