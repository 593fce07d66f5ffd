/*
 * Listens for phone-state and outgoing-call broadcasts and, each time a call ends, starts
 * MsgService with the caller's number and a call type. For each broadcast that carries a number,
 * it reads the current state from TelephonyManager. A ringing state is noted, and an idle state is
 * classified against the state stored from the previous broadcast. lastState and callType are
 * static and shared across receiver objects, while the ringing flag belongs to one instance.
 * showSystemAlert is a separate helper that shows a one-button dialog.
 */
package hfy.duanxin.guaji.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;
import hfy.duanxin.guaji.utils.MsgService;

/**
 * 监听电话状态，挂断后启动短信服务
 */

public class PhoneCallReceiver extends BroadcastReceiver {
    private static final String TAG = "guaji";
    /**
     * Set by a ringing broadcast and cleared on each idle broadcast; it separates an answered
     * incoming call from an outgoing one, and as an instance field it carries over only between
     * broadcasts handled by the same receiver object.
     */
    private boolean isLastRinging = false;
    /**
     * Static, starting at idle; holds the state read at the end of the previous handled
     * phone-state broadcast.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Static; every idle broadcast overwrites it before it is put into the MsgService intent.
     */
    private static String callType = "";


    public PhoneCallReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("============接收到事件");
        String mobile = intent.getStringExtra(
                TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Checked before the action, so any broadcast without an EXTRA_INCOMING_NUMBER extra,
        // outgoing ones included, is dropped without updating lastState.
        if (mobile == null) {
            return;
        }
        // Outgoing-call broadcasts are only printed; they neither start MsgService nor update
        // lastState.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            System.out.println("guaiji_去电" + mobile);
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager at handling time, not from the intent's own
            // state extra.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    isLastRinging = true;
                    Log.i(TAG, "guaiji_响铃" + mobile);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "guaiji_接听" + mobile);
                    break;
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    Toast.makeText(context, "挂机短信_挂断" + mobile, Toast.LENGTH_LONG).show();
                    Log.i(TAG, "guaiji_挂断" + mobile);
                    // Ringing then idle gives "noCall"; offhook after ringing gives "call";
                    // offhook without ringing gives "callTo", and so does idle after idle (an
                    // outgoing call whose offhook broadcast carried no number).
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        //响铃后未接听
                        callType = "noCall";
                    } else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //接听,根据之前有无响铃设置
                        if (isLastRinging) {
                            callType = "call";
                        } else {
                            callType = "callTo";
                        }

                    } else if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                        callType = "callTo";
                    }
                    // Cleared so that a finished incoming call cannot make the next call without
                    // ringing count as "call".
                    isLastRinging = false;

                    // MsgService is started once per idle broadcast carrying a number, so a
                    // repeated idle broadcast starts it again with "callTo", since lastState is
                    // then idle.
                    Intent serviceIntent = new Intent(context, MsgService.class);
                    serviceIntent.putExtra("callType", callType);
                    serviceIntent.putExtra("mobile", mobile);
                    context.startService(serviceIntent);


                    break;
                default:
                    break;
            }

            // Read after the switch, so the next idle broadcast is compared with the state at the
            // end of this one.
            lastState = tm.getCallState();
        }

    }


    /**
     * Builds a dialog whose single 确定 button only dismisses it, shows it as a TYPE_SYSTEM_ALERT
     * window so it is not tied to an activity window, and returns it to the caller.
     */
    public static Dialog showSystemAlert(CharSequence title, CharSequence message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        return dialog;
    }

}
