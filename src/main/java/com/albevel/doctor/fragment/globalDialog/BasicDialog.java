/*
 * Shows a prompt whose title, optional message and two button labels come from the fragment
 * arguments, and reports a cancel or confirm tap to an optional DialogActionListener before
 * dismissing itself. onCreateView inflates the layout, binds the views and wires their clicks,
 * then applies the arguments. onClick routes taps by view id and reads the listener only then, so
 * it can be set any time before a tap.
 */
package com.albevel.doctor.fragment.globalDialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.fragment.BaseQueueDialogFragment;
import com.albevel.doctor.fragment.globalDialog.listener.DialogActionListener;
import com.albevel.doctor.util.CommonUtil;

public class BasicDialog extends BaseQueueDialogFragment implements
        View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * May stay null, in which case a tap only dismisses the dialog.
     */
    private DialogActionListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_basic_dialog, container, false);
        // Must run before the argument reads below, which use the view fields it assigns.
        bindViews(rootView);
        // With no arguments, every view keeps the text and visibility from the layout.
        if (getArguments() != null) {
            titleView.setText(getArguments().getString("key_dialog_title", ""));

            String content = getArguments().getString("key_dialog_content", "");
            String cancelText = getArguments().getString("key_dialog_cancel", "");
            String confirmText = getArguments().getString("key_dialog_confirm", "");

            // An absent or empty message collapses its view with GONE, so it takes no space.
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentView.setText(CommonUtil.nullToEmpty(content));


            // Empty or missing labels fall back to the shared strings, for example an empty
            // key_dialog_cancel shows R.string.common_cancel.
            cancelView.setText(TextUtils.isEmpty(cancelText) ? getString(R.string.common_cancel) : cancelText);
            confirmView.setText(TextUtils.isEmpty(confirmText) ?
                    getString(R.string.common_confirm) : confirmText);

            // A missing key reads 0 and keeps the layout's title color.
            int titleColor = getArguments().getInt("key_dialog_title_color", 0);
            if (titleColor != 0)
                titleView.setTextColor(titleColor);
            // The flag reads false when absent, so both buttons show unless it is set.
            if (getArguments().getBoolean("key_dialog_positive_only")) cancelView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                if (listener != null) listener.onCancel();
                // The listener runs first, so it acts while the dialog is still showing.
                dismiss();
                break;
            case R.id.tvConfirm:
                if (listener != null) listener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setDialogActionListener(DialogActionListener listener) {
        this.listener = listener;
    }

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tvTitle);
        contentView = rootView.findViewById(R.id.tvContent);
        cancelView = rootView.findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);
        confirmView = rootView.findViewById(R.id.tvConfirm);
        confirmView.setOnClickListener(this);
    }
}
