/*
 * Stand-in for SuperTextView (com.allen.library.SuperTextView): a row of a left, a centre and a
 * right TextView. In XML it reads android:text (the centre text), android:textColor,
 * android:textSize and android:gravity (of the centre text), and the documented sLeftTextString,
 * sCenterTextString, sRightTextString, sRightTvDrawableRight, sUseShape, sShapeSolidColor and
 * sShapeCornersRadius; android:background, padding, clicks and setEnabled are a View's. In code:
 * setCenterString, getRightTextView, setRightTvDrawableRight, and setShapeSolidColor followed by
 * setUseShape, which paints the view with a rounded shape of that colour.
 */
package com.allen.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out three single-line TextViews in a horizontal LinearLayout and reads only the attributes
 * listed above. The library's class is a RelativeLayout and takes many more attributes, such as
 * left and right icons, top and bottom texts, divider lines, and right-side switches or
 * checkboxes, none of which this stub reads.
 */
public class SuperTextView extends LinearLayout {

    private final TextView leftTextView;
    private final TextView centerTextView;
    private final TextView rightTextView;
    private int shapeSolidColor;
    private float shapeCornersRadius;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        // android:gravity is the centre text's; the row itself centres its texts vertically.
        setGravity(Gravity.CENTER_VERTICAL);
        int margin = Math.round(10 * getResources().getDisplayMetrics().density);

        leftTextView = newTextView(context);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.CENTER_VERTICAL;
        addView(leftTextView, leftParams);

        centerTextView = newTextView(context);
        centerTextView.setGravity(Gravity.CENTER);
        addView(centerTextView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        rightTextView = newTextView(context);
        rightTextView.setCompoundDrawablePadding(margin / 2);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        addView(rightTextView, rightParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.SuperTextView_android_textSize)) {
            float size = a.getDimension(R.styleable.SuperTextView_android_textSize, 0);
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        ColorStateList color = a.getColorStateList(R.styleable.SuperTextView_android_textColor);
        if (color != null) {
            leftTextView.setTextColor(color);
            centerTextView.setTextColor(color);
            rightTextView.setTextColor(color);
        }
        centerTextView.setGravity(a.getInt(R.styleable.SuperTextView_android_gravity, Gravity.CENTER));
        CharSequence centerText = a.getText(R.styleable.SuperTextView_sCenterTextString);
        centerTextView.setText(centerText != null ? centerText : a.getText(R.styleable.SuperTextView_android_text));
        CharSequence leftText = a.getText(R.styleable.SuperTextView_sLeftTextString);
        if (leftText != null) {
            leftTextView.setText(leftText);
            leftTextView.setPadding(0, 0, margin, 0);
        }
        CharSequence rightText = a.getText(R.styleable.SuperTextView_sRightTextString);
        if (rightText != null) {
            rightTextView.setText(rightText);
        }
        Drawable rightDrawable = a.getDrawable(R.styleable.SuperTextView_sRightTvDrawableRight);
        if (rightDrawable != null) {
            setRightTvDrawableRight(rightDrawable);
        }
        shapeSolidColor = a.getColor(R.styleable.SuperTextView_sShapeSolidColor, 0);
        shapeCornersRadius = a.getDimension(R.styleable.SuperTextView_sShapeCornersRadius, 0);
        boolean useShape = a.getBoolean(R.styleable.SuperTextView_sUseShape, false);
        a.recycle();
        if (useShape) {
            setUseShape();
        }
    }

    private static TextView newTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF373737);
        textView.setSingleLine(true);
        return textView;
    }

    public SuperTextView setCenterString(CharSequence string) {
        centerTextView.setText(string);
        return this;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * The drawable right of the right text; null removes it.
     */
    public SuperTextView setRightTvDrawableRight(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        rightTextView.setCompoundDrawables(null, null, drawable, null);
        return this;
    }

    /**
     * Fill colour of the shape; takes effect on setUseShape.
     */
    public SuperTextView setShapeSolidColor(int color) {
        shapeSolidColor = color;
        return this;
    }

    /**
     * Paints the view with the shape set so far (fill colour, corner radius).
     */
    public SuperTextView setUseShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(shapeSolidColor);
        shape.setCornerRadius(shapeCornersRadius);
        setBackground(shape);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        leftTextView.setEnabled(enabled);
        centerTextView.setEnabled(enabled);
        rightTextView.setEnabled(enabled);
    }
}
