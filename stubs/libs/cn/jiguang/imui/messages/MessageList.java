// Stand-in for Aurora IMUI (cn.jiguang.imui): the chat's message list, a RecyclerView laid out
// bottom-up (reversed LinearLayoutManager: MsgListAdapter's index 0, the newest, at the bottom).
// Scrolling the oldest message into view asks the adapter's OnLoadMoreListener for more.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.jiguang.imui.commons.models.IMessage;

public class MessageList extends RecyclerView {

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    }

    public <MESSAGE extends IMessage> void setAdapter(final MsgListAdapter<MESSAGE> adapter) {
        super.setAdapter(adapter);
        adapter.setLayoutManager(getLayoutManager());
        addOnScrollListener(new ScrollMoreListener(this, adapter));
    }

    /** Calls onLoadMore once per page when the last adapter item (the oldest) is visible. */
    private static class ScrollMoreListener extends OnScrollListener {

        private final MessageList mList;
        private final MsgListAdapter<?> mAdapter;
        private int mPage = 0;
        private int mPreviousTotal = 0;
        private boolean mLoading = false;

        ScrollMoreListener(MessageList list, MsgListAdapter<?> adapter) {
            mList = list;
            mAdapter = adapter;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final int totalCount = mAdapter.getItemCount();
            if (mLoading && totalCount > mPreviousTotal) {
                mLoading = false;
            }
            if (mLoading || totalCount == 0) {
                return;
            }
            if (layoutManager.findLastVisibleItemPosition() >= totalCount - 1) {
                mLoading = true;
                mPreviousTotal = totalCount;
                mPage++;
                final int page = mPage;
                // Posted: the adapter may be changed by the listener, which RecyclerView does not
                // allow while it is scrolling or laying out.
                mList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter.getOnLoadMoreListener() != null) {
                            mAdapter.getOnLoadMoreListener().onLoadMore(page, totalCount);
                        }
                    }
                });
            }
        }
    }
}
