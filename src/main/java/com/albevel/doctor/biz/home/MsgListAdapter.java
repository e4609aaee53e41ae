/*
 * Fills each notification row with the message title, a sender-and-content line and a formatted
 * time. A red point is visible only while the message is unread. convert passes straight to the
 * protected bindItem, so a subclass can change the binding by overriding it.
 */
package com.albevel.doctor.biz.home;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.model.im.NotifyMsg;
import com.albevel.doctor.util.TimeFormatUtil;

public class MsgListAdapter extends BaseQuickAdapter<NotifyMsg, BaseViewHolder> {

    public MsgListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotifyMsg item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, NotifyMsg message) {
        helper.setText(R.id.tvName, message.getTitle())
                .setText(R.id.tvContent, buildContent(message))
                .setText(R.id.tvTime, TimeFormatUtil.formatMessageTime(message.getTime()).toString());
        helper.getView(R.id.redPoint).setVisibility(message.isUnread()?View.VISIBLE:View.GONE);

    }

    /**
     * Returns an empty string for a null message. Otherwise it joins the sender name and content
     * with a full-width colon, and a null part shows as "null" through string concatenation.
     */
    private String buildContent(NotifyMsg msg) {
        if (msg == null) return "";

        return msg.getSend_by_name() + "：" + msg.getContent();
    }
}
