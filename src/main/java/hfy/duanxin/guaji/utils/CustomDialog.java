/*
 * Builds dialogs from a layout with a caller-chosen window size, position and animation. It also
 * offers ready-made alert, confirm, agreement and loading dialogs. The ready-made ones share one
 * theme and center gravity, and the message dialogs take 80% of the screen width. The message
 * dialogs report their outcome through ResultCallBack from the dismiss listener, so every way of
 * closing a shown dialog gives exactly one callback.
 */
package hfy.duanxin.guaji.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import hfy.duanxin.guaji.R;

/**
 * 自定义对话框：指定布局、窗口宽高、位置和动画。另有几个常用的静态对话框：提示、确认、协议确认和加载中。
 */
public class CustomDialog extends Dialog {

    /**
     * 对话框的结果回调。提示框关闭时回调 true；确认框"确定"回调 true，"取消"或返回键回调 false。
     */
    public interface ResultCallBack {
        void callback(boolean result);
    }

    /**
     * @param context   须是 Activity
     * @param width     窗口宽度（像素，或 ViewGroup.LayoutParams 的 MATCH_PARENT/WRAP_CONTENT）
     * @param height    窗口高度，同上
     * @param layout    内容布局
     * @param theme     对话框主题
     * @param gravity   窗口位置，如 Gravity.CENTER
     * @param animStyle 窗口动画样式，0 表示不设
     */
    public CustomDialog(Context context, int width, int height, int layout, int theme, int gravity, int animStyle) {
        super(context, theme);
        // The content view is set before the window is adjusted, and the helpers' findViewById
        // calls rely on this layout already being in place.
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        // Width, height and gravity take effect only once the changed params are written back to
        // the window.
        window.setAttributes(params);
        if (animStyle != 0) {
            window.setWindowAnimations(animStyle);
        }
    }

    /** 静态对话框的宽度：屏幕宽度的 80%。 */
    private static int dialogWidth(Context context) {
        // A 1080-pixel-wide screen gives (int) (1080 * 0.8) = 864 pixels.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
    }

    /**
     * 提示框：一条消息和"确定"按钮。对话框关闭时（按确定或返回键）回调 cb.callback(true)；cb 可为 null。
     */
    public static void showAlterDialog(Context context, String msg, final ResultCallBack cb) {
        final CustomDialog dialog = new CustomDialog(context, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_custom_alert, R.style.Theme_dialog, Gravity.CENTER, 0);
        TextView tvMsg = dialog.findViewById(R.id.alterMsg);
        tvMsg.setText(msg);
        Button btnOk = dialog.findViewById(R.id.btn_submit);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses. The callback comes from the dismiss listener, so
                // closing with the back key reports true as well.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (cb != null) {
                    cb.callback(true);
                }
            }
        });
        dialog.show();
    }

    /**
     * 确认框："确定"回调 true，"取消"或返回键回调 false。cb 可为 null，此时只关闭对话框。
     */
    public static void showConfirmDialog(Context context, String msg, ResultCallBack cb) {
        showTwoButtonDialog(context, msg, "取消", "确定", true, cb);
    }

    /**
     * 协议确认框："同意"回调 true，"不同意"回调 false，不能用返回键关闭。
     * 返回已显示的对话框，消息在 id 为 alterMsg 的 TextView 里，调用方可替换成带链接的文字。
     */
    public static CustomDialog showAgreeConfirmDialog(Context context, String msg, ResultCallBack cb) {
        return showTwoButtonDialog(context, msg, "不同意", "同意", false, cb);
    }

    /**
     * Shared builder for the confirm and agreement dialogs. cancelable decides whether the back
     * key may close the dialog, and the button labels set here replace the layout's own text.
     */
    private static CustomDialog showTwoButtonDialog(Context context, String msg, String cancelText, String okText,
                                                    boolean cancelable, final ResultCallBack cb) {
        final CustomDialog dialog = new CustomDialog(context, dialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_custom_confirm, R.style.Theme_dialog, Gravity.CENTER, 0);
        dialog.setCancelable(cancelable);
        TextView tvMsg = dialog.findViewById(R.id.alterMsg);
        tvMsg.setText(msg);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnOk = dialog.findViewById(R.id.btn_submit);
        btnCancel.setText(cancelText);
        btnOk.setText(okText);
        // 按钮先记下结果再关闭；返回键关闭时结果保持 false。回调只在关闭时调用一次。
        final boolean[] result = {false};
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result[0] = false;
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result[0] = true;
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (cb != null) {
                    cb.callback(result[0]);
                }
            }
        });
        // The dialog is returned already shown, so the caller can still change its views, for
        // example to replace the message text.
        dialog.show();
        return dialog;
    }

    /**
     * 加载中对话框（未显示）。调用方自己 show 和 dismiss；返回键和点外部都不能关闭。
     */
    public static Dialog loadingDialog(Context context) {
        CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_custom_loading, R.style.Theme_dialog, Gravity.CENTER, 0);
        // Both flags are off, so only the caller's dismiss closes the dialog and it stays up until
        // the work ends.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
