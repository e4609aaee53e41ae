/*
 * Reserves a gap after each item but the last in getItemOffsets and paints a rectangle of the same
 * size into it in onDraw; both use isLast, so the gaps and the lines stay in step.
 */
package com.albevel.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given colour and thickness between the rows of a RecyclerView. orientation
 * is the list's: LinearLayoutManager.VERTICAL (1) puts the line under each row but the last,
 * HORIZONTAL (0) to the right of each item but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int size;
    private Paint paint = new Paint();

    public DividerDecoration(Context context, int orientation, @ColorRes int colorRes, @DimenRes int dimenRes) {
        this.orientation = orientation;
        // At least one pixel for any thickness above 0.
        this.size = context.getResources().getDimensionPixelSize(dimenRes);
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets no offset, so no gap trails the list.
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == RecyclerView.VERTICAL) {
            // The gap goes below the row for vertical lists and to the right of the item
            // otherwise; any value other than VERTICAL is treated as horizontal.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                // bottomMargin places the line past the row's margin, where the offset gap begins,
                // and the rounded translation keeps it attached to a row while it animates.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // Spans the list's width inside its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Counts against the state's item count: with 5 items, position 4 is last (4 >= 4); a
        // child with no adapter position (-1) counts as last only when the count is 0.
        return parent.getChildAdapterPosition(view) >= state.getItemCount() - 1;
    }
}
