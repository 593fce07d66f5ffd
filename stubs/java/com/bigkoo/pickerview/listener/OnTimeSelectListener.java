/*
 * Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnTimeSelectListener, which no
 * registry serves. Written from the app's caller (Send).
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** 点“确定”时回调选中的时间；v 是 show(View) 时传入的视图。 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
