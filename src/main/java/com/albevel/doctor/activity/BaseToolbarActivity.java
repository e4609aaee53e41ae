/*
 * Configures a common header from a ToolbarConfig annotation on the activity class, and can
 * register the activity on the event bus for its lifetime. The header views are looked up after
 * super.onCreate, which calls initView. The content view must therefore be set by then, or every
 * lookup returns null and the header is left untouched. Subclasses opt into the event bus by
 * overriding useEventBus.
 */
package com.albevel.doctor.activity;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevel.doctor.R;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.cache.EventBusHolder;

public abstract class BaseToolbarActivity extends BaseFragmentActivity {
    private ImageView ivBack, ivRight;
    private TextView tvRight, tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ToolbarConfig is @Inherited, so subclasses of an annotated activity are configured too.
        if (this.getClass().isAnnotationPresent(ToolbarConfig.class)) {
            ToolbarConfig toolbarConfig = this.getClass().getAnnotation(ToolbarConfig.class);
            // Each header view may be absent from the layout. Every use below checks for null
            // first.
            ivBack = findViewById(R.id.common_back);
            tvTitle = findViewById(R.id.common_header_title);
            tvRight = findViewById(R.id.common_header_right_text);
            ivRight = findViewById(R.id.common_header_right_icon);
            if (null != ivBack && toolbarConfig.showBackButton()) {
                ivBack.setVisibility(View.VISIBLE);
            }

            // The default of -1 leaves the title as it appears in the layout.
            if (null != tvTitle && toolbarConfig.titleRes() > -1) {
                tvTitle.setText(getString(toolbarConfig.titleRes()));
            }

            if (null != tvRight && toolbarConfig.rightTextRes() > -1) {
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(toolbarConfig.rightTextRes());
            }

            // The default of -1 fails the > 0 check, so the icon stays hidden.
            if (null != ivRight && toolbarConfig.rightIconRes() > 0) {
                ivRight.setImageResource(toolbarConfig.rightIconRes());
                ivRight.setVisibility(View.VISIBLE);
            }
            // With customBackClick set, no listener is attached and the subclass must handle the
            // back click itself.
            if (null != ivBack && !toolbarConfig.customBackClick()) {
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        // useEventBus is read again in onDestroy, so it must return the same value both times or
        // registration and unregistration will not match.
        if (useEventBus()) {
            EventBusHolder.getInstance().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The base class runs first, closing receivers and disposing subscriptions, before the bus
        // registration is removed.
        super.onDestroy();
        if (useEventBus()) {
            EventBusHolder.getInstance().unregister(this);
        }
    }

    /**
     * Override to return true so the activity receives bus events between onCreate and onDestroy.
     */
    public boolean useEventBus() {
        return false;
    }

    protected void setRightTextColor(@ColorRes int colorRes) {
        // Does nothing when the layout has no right-hand text view.
        if (null != tvRight)
            tvRight.setTextColor(ContextCompat.getColor(this,colorRes));
    }

    protected void setRightTextBg(@DrawableRes int res) {
        if (null != tvRight)
            tvRight.setBackgroundResource(res);
    }

    protected void setTitleText(@StringRes int res) {
        if (null != tvTitle)
            tvTitle.setText(res);
    }
}
