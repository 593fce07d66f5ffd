/*
 * Classifies each finished phone call from call-state broadcasts and starts MsgService with the
 * result. Static fields carry the previous state and a ringing flag between broadcasts. On idle it
 * picks "noCall", "call" or "callTo" from those two values, then clears the flag.
 */
package hfy.duanxin.guaji.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class PhoneCallReceiver extends BroadcastReceiver {
    
    private static final String TAG ="guaji" ;
    /**
     * Starts at 0, which equals CALL_STATE_IDLE, so a first hang-up with no recorded state counts
     * as "callTo".
     */
    private static int lastState ;
    private static boolean isLastRinging = false;
    private static String callType = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Broadcasts without a number return here, so they neither classify a call nor update
        // lastState.
        if(phoneNumber == null){
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            System.out.println("guaiji_去电"+phoneNumber);
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    Toast.makeText(context, "挂机短信_挂断" + phoneNumber, Toast.LENGTH_LONG).show();
                    Log.i(TAG, "guaiji_挂断" + phoneNumber);


                    // 根据挂断前的状态判断通话类型
                    if ( lastState == TelephonyManager.CALL_STATE_RINGING) {
                        // 响铃后未接听就挂断
                        callType = "noCall";
                    } else if ( lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        // Ringing, then offhook, then idle gives "call"; offhook then idle with no
                        // ringing gives "callTo".
                        if (isLastRinging) {
                            // 呼入并已接听的通话
                            callType = "call";
                        } else {
                            // 呼出的通话
                            callType = "callTo";
                        }
                    } else  if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                        // Idle after idle: an outgoing call whose offhook broadcast carried no number.
                        callType = "callTo";
                    }
                    // Cleared so a later outgoing call is not taken for an answered incoming one.
                    isLastRinging = false;
                    // 启动服务发送挂机短信
                    Intent serviceIntent = new Intent(context, MsgService.class);
                    // These keys match the extras MsgService reads; no action is set, and
                    // onHandleIntent ignores it.
                    serviceIntent.putExtra("callType", callType);
                    serviceIntent.putExtra("mobile", phoneNumber);
                    context.startService(serviceIntent);

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "guaiji_接听" + phoneNumber);

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isLastRinging = true;
                    Log.i(TAG, "guaiji_响铃" + phoneNumber);

                    break;
            }
            // Recorded for the next broadcast, which classifies its hang-up from it.
            lastState = telephony.getCallState();
        }

    }
}
