// Stand-in for Aurora IMUI (cn.jiguang.imui): the adapter of MessageList. Index 0 holds the
// newest message; MessageList lays the rows out reversed, so the newest is at the bottom.
package cn.jiguang.imui.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;

public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<BaseMessageViewHolder<MESSAGE>> {

    private static final int TYPE_SEND_TXT = 0;
    private static final int TYPE_RECEIVE_TXT = 1;
    private static final int TYPE_SEND_IMAGE = 2;
    private static final int TYPE_RECEIVE_IMAGE = 3;

    private final String mSenderId;
    private final HoldersConfig mHolders;
    private final ImageLoader mImageLoader;
    private final List<MESSAGE> mItems = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    private OnLoadMoreListener mLoadMoreListener;
    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgStatusViewClickListener<MESSAGE> mMsgStatusViewClickListener;

    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        mSenderId = senderId;
        mHolders = holders;
        mImageLoader = imageLoader;
    }

    @Override
    public int getItemViewType(int position) {
        switch (mItems.get(position).getType()) {
            case SEND_TEXT:
                return TYPE_SEND_TXT;
            case RECEIVE_TEXT:
                return TYPE_RECEIVE_TXT;
            case SEND_IMAGE:
                return TYPE_SEND_IMAGE;
            // Any type other than the three above becomes a received photo row here; IMUI has its
            // own row types for voice, video and other messages.
            default:
                return TYPE_RECEIVE_IMAGE;
        }
    }

    @Override
    public BaseMessageViewHolder<MESSAGE> onCreateViewHolder(ViewGroup parent, int viewType) {
        Class<? extends BaseMessageViewHolder> holderClass;
        int layout;
        switch (viewType) {
            case TYPE_SEND_TXT:
                holderClass = mHolders.mSendTxtHolder;
                layout = mHolders.mSendTxtLayout;
                break;
            case TYPE_RECEIVE_TXT:
                holderClass = mHolders.mReceiveTxtHolder;
                layout = mHolders.mReceiveTxtLayout;
                break;
            case TYPE_SEND_IMAGE:
                holderClass = mHolders.mSendPhotoHolder;
                layout = mHolders.mSendPhotoLayout;
                break;
            default:
                holderClass = mHolders.mReceivePhotoHolder;
                layout = mHolders.mReceivePhotoLayout;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        boolean isSender = viewType == TYPE_SEND_TXT || viewType == TYPE_SEND_IMAGE;
        BaseMessageViewHolder<MESSAGE> holder;
        try {
            Constructor<? extends BaseMessageViewHolder> constructor = holderClass
                .getDeclaredConstructor(View.class, boolean.class);
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            BaseMessageViewHolder<MESSAGE> created = constructor.newInstance(view, isSender);
            holder = created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass, e);
        }
        holder.mIsSender = isSender;
        holder.mImageLoader = mImageLoader;
        holder.mMsgClickListener = mMsgClickListener;
        holder.mMsgStatusViewClickListener = mMsgStatusViewClickListener;
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseMessageViewHolder<MESSAGE> holder, int position) {
        holder.mMsgClickListener = mMsgClickListener;
        holder.mMsgStatusViewClickListener = mMsgStatusViewClickListener;
        holder.onBind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** Adds a newer message at index 0 (the bottom of the list); scrolls to it when asked. */
    public void addToStart(MESSAGE message, boolean scroll) {
        mItems.add(0, message);
        notifyItemInserted(0);
        if (scroll && mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages after the ones shown (above them on screen), newest first. */
    public void addToEnd(List<MESSAGE> messages) {
        int start = mItems.size();
        mItems.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    /** The messages shown, newest first. */
    public List<MESSAGE> getMessageList() {
        return new ArrayList<>(mItems);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        mMsgStatusViewClickListener = listener;
    }

    OnLoadMoreListener getOnLoadMoreListener() {
        return mLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        /** Called when the oldest message shown has been scrolled into view. */
        void onLoadMore(int page, int totalCount);
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    /** Which holder class binds which row layout, for sent and received text and photos. */
    public static class HoldersConfig {

        /**
         * Entries left unset stay null and 0 here, so a row type with none fails to inflate;
         * IMUI's HoldersConfig starts with its own default holders and layouts.
         */
        private Class<? extends BaseMessageViewHolder> mSendTxtHolder;
        private Class<? extends BaseMessageViewHolder> mReceiveTxtHolder;
        private Class<? extends BaseMessageViewHolder> mSendPhotoHolder;
        private Class<? extends BaseMessageViewHolder> mReceivePhotoHolder;
        private int mSendTxtLayout;
        private int mReceiveTxtLayout;
        private int mSendPhotoLayout;
        private int mReceivePhotoLayout;

        public void setSenderTxtMsg(Class<? extends BaseMessageViewHolder> holder, int layout) {
            mSendTxtHolder = holder;
            mSendTxtLayout = layout;
        }

        public void setReceiverTxtMsg(Class<? extends BaseMessageViewHolder> holder, int layout) {
            mReceiveTxtHolder = holder;
            mReceiveTxtLayout = layout;
        }

        public void setSendPhotoMsg(Class<? extends BaseMessageViewHolder> holder, int layout) {
            mSendPhotoHolder = holder;
            mSendPhotoLayout = layout;
        }

        public void setReceivePhotoMsg(Class<? extends BaseMessageViewHolder> holder, int layout) {
            mReceivePhotoHolder = holder;
            mReceivePhotoLayout = layout;
        }
    }
}
