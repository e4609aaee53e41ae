/*
 * Binds chat messages with a check box per row: photo messages show a thumbnail read from the JSON
 * content, any other type shows the text. Check states are kept by adapter position in a
 * SparseBooleanArray, written when a box is clicked, read back when a row rebinds, and turned into
 * message ids by getCheckedMsgIds.
 */
package com.albevel.doctor.biz.consult.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albevel.doctor.R;
import com.albevel.doctor.imageLoader.AppImageLoader;
import com.albevel.doctor.model.im.Photo;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理完成前的聊天记录适配器
 */
public class EditChatHistoryAdapter extends BaseQuickAdapter<SessionMessage, BaseViewHolder> {
    /**
     * Keys are adapter positions, values the box state at the last click; a position never clicked
     * reads as false.
     */
    private SparseBooleanArray checkedStates;

    public EditChatHistoryAdapter(int layoutResId) {
        super(layoutResId);
        checkedStates = new SparseBooleanArray();
    }

    @Override
    protected void convert(final BaseViewHolder holder, SessionMessage item) {
        bindItem(holder, item);
    }

    protected void bindItem(final BaseViewHolder holder, SessionMessage item) {
        holder.setText(R.id.tvName, item.getFrom_user_name());
        TextView contentView = holder.getView(R.id.tvContent);
        ImageView imageView = holder.getView(R.id.ivContent);
        switch (item.getMessage_type()) {
            case SessionMessage.MSG_TYPE_PHOTO:
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Photo photo = JsonUtil.fromJson(item.getContent(), Photo.class);
                if (photo != null) {
                    AppImageLoader.getInstance().display(photo.getThumbnailsurl(), imageView);
                }
                break;
            default:
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(CommonUtil.nullToEmpty(item.getContent()));
                break;
        }
        // 设置其选中状态CheckBox
        final CheckBox checkBox = holder.getView(R.id.checkbox);
        // The listener reads the holder's position at click time, so a recycled holder records the
        // row it shows now.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates.put(holder.getAdapterPosition(), checkBox.isChecked());
            }
        });
        // Set after the listener; setChecked does not fire an OnClickListener, so restoring the
        // state does not write it back.
        checkBox.setChecked(checkedStates.get(holder.getAdapterPosition()));
    }

    /**
     * 获取选中的消息Id
     */
    public List<String> getCheckedMsgIds() {
        // Unchecked boxes stay in the array as false and are skipped; a key past the end of the
        // data gives a null item and is skipped too. Example: check rows 0 and 2, then uncheck 0:
        // the array holds {0:false, 2:true} and one id, row 2's, comes back.
        int count = checkedStates.size();
        List<String> checkedMsgIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SessionMessage msg = getItem(checkedStates.keyAt(i));
            if (checkedStates.valueAt(i) && msg != null) {
                checkedMsgIds.add(msg.getMsg_id());
            }
        }
        return checkedMsgIds;
    }
}
