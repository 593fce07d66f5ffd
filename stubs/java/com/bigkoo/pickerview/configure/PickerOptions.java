/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: the settings
 * that TimePickerBuilder collects and TimePickerView reads. Written from the app's caller (Send).
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** 时间选择器的设置。 */
public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public View.OnClickListener cancelListener;
    /** 可选范围；null 表示不限（按 1900 年初到 2100 年底）。 */
    public Calendar startDate;
    public Calendar endDate;
    /** 年、月、日、时、分、秒各滚轮是否显示。 */
    public boolean[] type = {true, true, true, false, false, false};
}
