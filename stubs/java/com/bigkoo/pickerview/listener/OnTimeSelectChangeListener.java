/*
 * Stand-in for Android-PickerView's com.bigkoo.pickerview.listener.OnTimeSelectChangeListener,
 * which no registry serves. Written from the app's caller (Send).
 */
package com.bigkoo.pickerview.listener;

import java.util.Date;

/** 任一滚轮改变后回调当前的时间。 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
