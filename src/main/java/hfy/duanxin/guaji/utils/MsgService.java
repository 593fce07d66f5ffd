package hfy.duanxin.guaji.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the hang-up message for a finished call on a background worker thread.
 */
public class MsgService extends IntentService {
    /**
     * onHandleIntent never reads the action, so intents from actionCall and the receiver's
     * action-less intent are handled the same way.
     */
    private static final String ACTION_CALL = "hfy.duanxin.guaji.utils.action.CALL";
    private static final String ACTION_CALL_TO = "hfy.duanxin.guaji.utils.action.CALL_TO";
    private static final String ACTION_NO_CALL = "hfy.duanxin.guaji.utils.action.NO_CALL";

    /**
     * These keys must match the literal "callType" and "mobile" extras that PhoneCallReceiver
     * puts.
     */
    private static final String EXTRA_CALL_TYPE = "callType";
    private static final String EXTRA_MOBILE = "mobile";

    public MsgService() {
        super("MsgService");
    }

    /**
     * Starts this service with the given call type and mobile number. If
     * the service is already performing a task this request will be queued.
     *
     * @see IntentService
     */
    public static void actionCall (Context context, String callType, String mobile) {
        Intent intent = new Intent(context, MsgService.class);
        intent.setAction(ACTION_CALL);
        intent.putExtra(EXTRA_CALL_TYPE, callType);
        intent.putExtra(EXTRA_MOBILE, mobile);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String callType = intent.getStringExtra(EXTRA_CALL_TYPE);
            final String mobile = intent.getStringExtra(EXTRA_MOBILE);
            // Runs on the IntentService worker thread, one intent at a time. The application
            // context is used because the service stops once its queue is empty.
            SendMsg sendMsg = new SendMsg(getApplicationContext());
            sendMsg.sendGj(callType,mobile);

        }
    }

    private void handleAction (String callType, String mobile) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


}
