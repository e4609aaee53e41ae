// Stand-in for Android-PickerView (com.bigkoo.pickerview): the one-level options picker. Built by
// its Builder, given its items by setPicker, shown by show(); confirm calls
// onOptionsSelect(options1, options2, options3, v) with the chosen item's index as options1.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener optionsSelectListener;
    private final NumberPicker wheelOptions1;

    private OptionsPickerView(Builder builder) {
        super(builder);
        optionsSelectListener = builder.optionsSelectListener;
        initViews(null, builder);
        wheelOptions1 = addWheel(R.id.pickerview_options1);
        wheelOptions1.setWrapSelectorWheel(false);
    }

    /** Shows these items on the wheel, by their toString(), the first one chosen. */
    public void setPicker(List<T> optionsItems) {
        String[] texts = new String[optionsItems.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(optionsItems.get(i));
        }
        if (texts.length == 0) {
            setWheelValues(wheelOptions1, 0, 0, null);
        } else {
            setWheelValues(wheelOptions1, 0, texts.length - 1, texts);
        }
        wheelOptions1.setValue(0);
    }

    @Override
    protected void returnData() {
        if (optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wheelOptions1.getValue(), 0, 0, null);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder extends BasePickerView.PickerOptions<Builder> {

        private final OnOptionsSelectListener optionsSelectListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.optionsSelectListener = listener;
        }

        public Builder setContentTextSize(int textSizeContent) {
            this.textSizeContent = textSizeContent;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
