/*
 * Stand-in for Android-PickerView's com.bigkoo.pickerview.view.BasePickerView, which no registry
 * serves: the container, dialog and show/dismiss that Send uses. Built from Android widgets in
 * code (no layout resources). Written from the app's caller, not from the library's source.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * 选择器外壳：一个 FrameLayout（根）里放内容容器（竖直 LinearLayout，白底，贴底部）。
 * 根视图放进 {@link Dialog} 显示。
 */
public class BasePickerView {

    protected final PickerOptions options;
    protected final Context context;
    /** 子类把按钮条和滚轮放进这里。 */
    protected final LinearLayout contentContainer;
    private final Dialog dialog;
    /** show(View) 时传入的视图，确定时交回给监听器。 */
    protected View clickView;

    public BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;

        FrameLayout rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** 显示选择器；v 是触发显示的视图，确定时作为 onTimeSelect 的第二个参数。 */
    public void show(View v) {
        clickView = v;
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** 显示选择器的对话框。 */
    public Dialog getDialog() {
        return dialog;
    }

    /** 内容容器；它的父视图是 FrameLayout，可设 FrameLayout.LayoutParams。 */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
