/*
 * Console screen whose rows and help links each open another screen, the dialer or a web page.
 * onCreateView inflates the layout and keeps the root in a field. onActivityCreated then takes the
 * host activity as context, sets the title, finds eight menu rows and seven help texts, and
 * attaches one shared listener to all of them. The order matters because the lookups read the
 * stored root view. The listener switches on the clicked view id. Menu rows start in-app
 * activities, and the remaining items hand a tel: or http: URI to the dialer or browser.
 */
package hfy.duanxin.guaji.ui.console;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hfy.duanxin.guaji.DxTest;
import hfy.duanxin.guaji.DxVideo;
import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.Recharge;
import hfy.duanxin.guaji.Send;
import hfy.duanxin.guaji.Sended;
import hfy.duanxin.guaji.Sign;

public class ConsoleFragment extends Fragment {
    /**
     * Root from onCreateView; onActivityCreated reads it, so the lookups depend on inflation
     * having run first.
     */
    private View view;
    private LinearLayout menu1;
    private LinearLayout menu2;
    private LinearLayout menu3;
    private LinearLayout menu4;
    private LinearLayout menu5;
    private LinearLayout menu6;
    private LinearLayout menu7;
    private LinearLayout menu8;
    private TextView tv_help2, tv_help4, tv_help5, tv_help6, tv_help7,tv_help8,tv_help10;
    /**
     * Host activity captured in onActivityCreated; btnClick uses it as the package context for the
     * explicit intents.
     */
    private Context context;
    private TextView tvTitle;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_console, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Each id must exist in fragment_console, otherwise findViewById returns null and the
        // following setText or setOnClickListener call throws a NullPointerException.
        tvTitle = (TextView) view.findViewById(R.id.label_title);
        tvTitle.setText("控制台");
        menu1 = (LinearLayout) view.findViewById(R.id.menu1);
        menu2 = (LinearLayout) view.findViewById(R.id.menu2);
        menu3 = (LinearLayout) view.findViewById(R.id.menu3);
        menu4 = (LinearLayout) view.findViewById(R.id.menu4);
        menu5 = (LinearLayout) view.findViewById(R.id.menu5);
        menu6 = (LinearLayout) view.findViewById(R.id.menu6);
        menu7 = (LinearLayout) view.findViewById(R.id.menu7);
        menu8 = (LinearLayout) view.findViewById(R.id.menu8);

        // All eight rows share btnClick, which tells them apart only by view id.
        menu1.setOnClickListener(btnClick);
        menu2.setOnClickListener(btnClick);
        menu3.setOnClickListener(btnClick);
        menu4.setOnClickListener(btnClick);
        menu5.setOnClickListener(btnClick);
        menu6.setOnClickListener(btnClick);
        menu7.setOnClickListener(btnClick);
        menu8.setOnClickListener(btnClick);
        tv_help2 = (TextView) view.findViewById(R.id.tv_help2);
        tv_help4 = (TextView) view.findViewById(R.id.tv_help4);
        tv_help5 = (TextView) view.findViewById(R.id.tv_help5);
        tv_help6 = (TextView) view.findViewById(R.id.tv_help6);
        tv_help7 = (TextView) view.findViewById(R.id.tv_help7);
        tv_help8 = (TextView) view.findViewById(R.id.tv_help8);
        tv_help10 = (TextView) view.findViewById(R.id.tv_help10);
        // The help texts use the same listener, so their ids must be handled in its switch to do
        // anything.
        tv_help2.setOnClickListener(btnClick);
        tv_help4.setOnClickListener(btnClick);
        tv_help5.setOnClickListener(btnClick);
        tv_help6.setOnClickListener(btnClick);
        tv_help7.setOnClickListener(btnClick);
        tv_help8.setOnClickListener(btnClick);
        tv_help10.setOnClickListener(btnClick);

    }

    /**
     * As a field initializer it exists from construction, before onActivityCreated attaches it; it
     * reads context only when a click happens.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A fresh Intent per click; a branch either sets an explicit class for an in-app
            // screen or an action plus data URI for the dialer or browser.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.menu1:
                    intent.setClass(context, DxVideo.class);
                    startActivity(intent);
                    break;
                case R.id.menu2:
                    intent.setClass(context, DxTest.class);
                    startActivity(intent);
                    break;
                case R.id.menu3:
                    intent.setClass(context, Send.class);
                    startActivity(intent);
                    break;
                case R.id.menu4:
                    intent.setClass(context, Send.class);
                    // Opens the same Send screen as menu3; the isDS extra set to true is the only
                    // difference.
                    intent.putExtra("isDS",true);
                    startActivity(intent);
                    break;
                case R.id.menu5:
                    intent.setClass(context, Recharge.class);
                    startActivity(intent);
                    break;
                case R.id.menu6:
                    intent.setClass(context, Sign.class);
                    startActivity(intent);
                    break;
                case R.id.menu7:
                    intent.setClass(context, Sended.class);
                    startActivity(intent);
                    break;
                case R.id.menu8:
                    // ACTION_DIAL only fills the number into the dialer and does not place the
                    // call; FLAG_ACTIVITY_NEW_TASK is set on this intent alone.
                    Intent intentCalling = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                    intentCalling.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentCalling);
                    break;
                case R.id.tv_help2:
                    // http links open in whichever browser handles them.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://pc.hangup-msg.example/"));
                    startActivity(intent);
                    break;
                case R.id.tv_help4:
                    // tv_help4 to tv_help8 differ only in the number, and tv_help8 uses the same
                    // number as menu8.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:00000000001"));
                    startActivity(intent);
                    break;
                case R.id.tv_help5:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:00000000002"));
                    startActivity(intent);
                    break;
                case R.id.tv_help6:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:00000000003"));
                    startActivity(intent);
                    break;
                case R.id.tv_help7:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:00000000004"));
                    startActivity(intent);
                    break;
                case R.id.tv_help8:
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:4000000000"));
                    startActivity(intent);
                    break;
                case R.id.tv_help10:
                    // Same handling as tv_help2, with a different address.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.hangup-msg.example/"));
                    startActivity(intent);
                    break;
                // Any other view id starts nothing, and the unused Intent is discarded.
                default:

            }
        }
    };
}
