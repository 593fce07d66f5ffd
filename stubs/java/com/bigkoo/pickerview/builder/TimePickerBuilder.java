/*
 * Stand-in for Android-PickerView's com.bigkoo.pickerview.builder.TimePickerBuilder, which no
 * registry serves: the builder calls Send makes. Written from the app's caller, not from the
 * library's source.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/** 收集设置，{@link #build()} 出一个 {@link TimePickerView}。context 应是 Activity。 */
public class TimePickerBuilder {

    private final PickerOptions options = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options.context = context;
        options.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        options.timeSelectChangeListener = listener;
        return this;
    }

    /** 可选范围（含两端）；范围外的值会被拉回范围内。 */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    /** 六个开关：年、月、日、时、分、秒的滚轮是否显示。 */
    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    /** 选择器总是放在对话框里显示。 */
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    /** 点“取消”时回调，随后关闭选择器。 */
    public TimePickerBuilder addOnCancelClickListener(View.OnClickListener cancelListener) {
        options.cancelListener = cancelListener;
        return this;
    }

    /*
     * 以下三项只影响外观。这里的滚轮是系统 NumberPicker，它的行数、行距和渐隐是固定的，所以这些值不用。
     */
    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean isAlphaGradient) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
