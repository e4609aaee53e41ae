/*
 * One-button message dialog. setText stores the message and button label before showing,
 * onCreateView fills them in, using an empty message or the common confirm string when null, and
 * tapping the button dismisses the dialog and then calls the ConfirmListener.
 */
package com.albevel.doctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevel.doctor.R;

/**
 * single choice fragment
 */

public class SingleChoiceFragment extends BaseQueueDialogFragment implements View.OnClickListener {

    /**
     * These are plain fields, not arguments: a system re-created instance starts with them null
     * and shows an empty message and the default label.
     */
    private ConfirmListener listener;
    private String content;
    private String confirmText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters on the layout's root view are not
        // applied.
        View contentView = inflater.inflate(R.layout.layout_single_choice, null);
        TextView contentText = contentView.findViewById(R.id.common_content_id);
        contentText.setText((content == null ? "" : content));

        TextView confirm = contentView.findViewById(R.id.common_confirm_id);
        confirm.setText((confirmText == null ? getString(R.string.common_confirm) : confirmText));
        confirm.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.common_confirm_id:{

                // Tolerates being called after the activity saved its state; the listener runs
                // after dismissal is requested.
                dismissAllowingStateLoss();
                if (listener != null){
                    listener.onConfirm();
                }
                break;
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setOnClickSingleBtnListener(ConfirmListener listener){
        this.listener = listener;
    }

    public void setText(String content, String confirmText){
        this.content = content;
        this.confirmText = confirmText;
    }

}
