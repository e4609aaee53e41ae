/*
 * Stand-in for DialogUtil (com.hss01248.dialog.config.ConfigBean): what a StyledDialog.build*
 * call collected, the few setters the app chains on it (setBtnText, setCancelable,
 * setTransparentBehind) and show(), which builds the dialog's views in code, shows it over the
 * activity in front and returns it.
 */
package com.hss01248.dialog.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.hss01248.dialog.interfaces.MyItemDialogListener;

import java.util.List;

public class ConfigBean {

    public static final int TYPE_LOADING = 1;
    public static final int TYPE_MD_LOADING = 2;
    public static final int TYPE_IOS_ALERT = 3;
    public static final int TYPE_IOS_CENTER_LIST = 4;
    public static final int TYPE_IOS_BOTTOM = 5;
    public static final int TYPE_CUSTOM_VIEW = 6;

    private static final int IOS_BLUE = 0xFF007AFF;
    private static final int TEXT_GREY = 0xFF8E8E93;
    private static final int LINE = 0xFFDCDCDC;

    public int type;
    public CharSequence title;
    public CharSequence msg;
    public CharSequence bottomTxt;
    public List<? extends CharSequence> words;
    public MyDialogListener listener;
    public MyItemDialogListener itemListener;
    public View customView;
    public int gravity = Gravity.CENTER;
    public CharSequence text1 = "确定";
    public CharSequence text2 = "取消";
    public boolean cancelable = true;
    public boolean outsideTouchable = false;
    public boolean transparentBehind = false;
    public Dialog dialog;

    public ConfigBean(int type) {
        this.type = type;
    }

    /**
     * Texts of the alert's buttons, first (left) to second; a null or empty text leaves that
     * button out.
     */
    public ConfigBean setBtnText(CharSequence... btnsText) {
        text1 = btnsText.length > 0 ? btnsText[0] : null;
        text2 = btnsText.length > 1 ? btnsText[1] : null;
        return this;
    }

    /**
     * @param cancelable       closed by the back key
     * @param outsideTouchable closed by a tap beside it
     */
    public ConfigBean setCancelable(boolean cancelable, boolean outsideTouchable) {
        this.cancelable = cancelable;
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * true: the screen behind the dialog is not darkened.
     */
    public ConfigBean setTransparentBehind(boolean transparentBehind) {
        this.transparentBehind = transparentBehind;
        return this;
    }

    /**
     * Shows the dialog over the activity in front and returns it. From another thread the
     * dialog is shown on the main thread and null is returned.
     */
    public Dialog show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return null;
        }
        boolean loading = type == TYPE_LOADING || type == TYPE_MD_LOADING;
        if (loading && StyledDialog.getShowingLoading() != null) {
            return StyledDialog.getShowingLoading();
        }
        Activity activity = StyledDialog.getTopActivity();
        if (activity == null) {
            return null;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(transparentBehind || loading ? Color.TRANSPARENT : 0x66000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outsideTouchable) {
                    dialog.cancel();
                }
            }
        });
        View content = buildContent(activity);
        content.setClickable(true);
        root.addView(content);
        dialog.setContentView(root);
        // The window fills the screen, so a tap beside the content is handled by root above.
        dialog.setCancelable(cancelable);
        if (loading) {
            StyledDialog.setLoading(dialog);
        }
        dialog.show();
        return dialog;
    }

    private View buildContent(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        switch (type) {
            case TYPE_LOADING:
            case TYPE_MD_LOADING:
                return buildLoading(context);
            case TYPE_IOS_ALERT: {
                View panel = buildAlert(context);
                panel.setLayoutParams(new FrameLayout.LayoutParams(width * 3 / 4,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return panel;
            }
            case TYPE_IOS_CENTER_LIST: {
                View panel = buildList(context);
                panel.setLayoutParams(new FrameLayout.LayoutParams(width * 3 / 4,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return panel;
            }
            case TYPE_IOS_BOTTOM:
                return buildBottom(context);
            default: {
                ViewGroup.LayoutParams params = customView.getLayoutParams();
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                        params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
                if (customView.getParent() != null) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                customView.setLayoutParams(frameParams);
                return customView;
            }
        }
    }

    private View buildLoading(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(type == TYPE_LOADING ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER);
        int padding = dp(context, 16);
        panel.setPadding(padding, padding, padding, padding);
        panel.setBackground(round(type == TYPE_LOADING ? 0xCC000000 : Color.WHITE, dp(context, 8)));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        panel.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        TextView text = text(context, msg != null ? msg : "加载中...", 14,
                type == TYPE_LOADING ? Color.WHITE : Color.DKGRAY);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == TYPE_LOADING) {
            textParams.topMargin = dp(context, 10);
        } else {
            textParams.leftMargin = dp(context, 16);
        }
        panel.addView(text, textParams);
        panel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return panel;
    }

    private View buildAlert(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(round(Color.WHITE, dp(context, 12)));
        int padding = dp(context, 16);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(context, title, 17, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(padding, dp(context, 20), padding, TextUtils.isEmpty(msg) ? dp(context, 20) : dp(context, 6));
            panel.addView(titleView, matchWrap());
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView msgView = text(context, msg, 14, Color.DKGRAY);
            msgView.setPadding(padding, TextUtils.isEmpty(title) ? dp(context, 20) : 0, padding, dp(context, 20));
            panel.addView(msgView, matchWrap());
        }
        panel.addView(line(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (!TextUtils.isEmpty(text1)) {
            TextView first = button(context, text1, TextUtils.isEmpty(text2) ? IOS_BLUE : TEXT_GREY);
            first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onFirst();
                    }
                }
            });
            buttons.addView(first, new LinearLayout.LayoutParams(0, dp(context, 44), 1));
        }
        if (!TextUtils.isEmpty(text1) && !TextUtils.isEmpty(text2)) {
            buttons.addView(line(context), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!TextUtils.isEmpty(text2)) {
            TextView second = button(context, text2, IOS_BLUE);
            second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSecond();
                    }
                }
            });
            buttons.addView(second, new LinearLayout.LayoutParams(0, dp(context, 44), 1));
        }
        panel.addView(buttons, matchWrap());
        return panel;
    }

    /**
     * The rows of words in a white rounded panel, scrolling when they are many.
     */
    private View buildList(Context context) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; words != null && i < words.size(); i++) {
            if (i > 0) {
                rows.addView(line(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final CharSequence word = words.get(i);
            final int position = i;
            TextView row = button(context, word, IOS_BLUE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (itemListener != null) {
                        itemListener.onItemClick(word, position);
                    }
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackground(round(Color.WHITE, dp(context, 12)));
        scrollView.addView(rows);
        return scrollView;
    }

    private View buildBottom(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(context, 8);
        panel.setPadding(margin, margin, margin, margin);
        panel.addView(buildList(context), matchWrap());
        if (!TextUtils.isEmpty(bottomTxt)) {
            TextView bottom = button(context, bottomTxt, IOS_BLUE);
            bottom.setTypeface(Typeface.DEFAULT_BOLD);
            bottom.setBackground(round(Color.WHITE, dp(context, 12)));
            bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (itemListener != null) {
                        itemListener.onBottomBtnClick();
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
            params.topMargin = margin;
            panel.addView(bottom, params);
        }
        panel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return panel;
    }

    private static TextView text(Context context, CharSequence value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static TextView button(Context context, CharSequence value, int color) {
        TextView view = text(context, value, 16, color);
        view.setClickable(true);
        return view;
    }

    private static View line(Context context) {
        View view = new View(context);
        view.setBackgroundColor(LINE);
        return view;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static GradientDrawable round(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
