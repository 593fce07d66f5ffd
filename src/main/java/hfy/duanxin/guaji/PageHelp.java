/*
 * Shows a frequently-asked-questions screen as fourteen collapsible entries, where tapping a
 * header row shows or hides its matching answer panel. onCreate inflates the layout, sets the
 * title and back button, looks up the fourteen header rows and the fourteen panels, then attaches
 * one shared click listener to every header. The listener picks the panel by the clicked view's
 * id, so header linearLayoutN always drives panel linlayN. A new entry needs a layout pair, a
 * panel field, both lookups, a listener assignment and a switch case.
 */
package hfy.duanxin.guaji;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import hfy.duanxin.guaji.view.HfyActivity;

public class PageHelp extends HfyActivity {

    private Context context;
    private TextView tvTitle;

    private ImageButton btn_back;
    /**
     * Answer panels are kept as fields because the click listener reads and flips their visibility
     * after onCreate has returned; panel N belongs to header linearLayoutN.
     */
    private LinearLayout linlay1,linlay2,linlay3,linlay4,linlay5,linlay6,linlay7,linlay8,linlay9,linlay10,linlay11,linlay12,linlay13,linlay14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_help);
        context = this;

        tvTitle = (TextView)findViewById(R.id.label_title);
        tvTitle.setText("常见问题");

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the back button's only action; nothing is saved or
                // returned.
                finish();
            }
        });

        // Header rows are only needed to attach the listener, so they stay local; each of these
        // ids must exist in activity_page_help, or the setOnClickListener calls below throw a
        // NullPointerException.
        LinearLayout li1 = (LinearLayout) findViewById(R.id.linearLayout1);
        LinearLayout li2 = (LinearLayout) findViewById(R.id.linearLayout2);
        LinearLayout li3 = (LinearLayout) findViewById(R.id.linearLayout3);
        LinearLayout li4 = (LinearLayout) findViewById(R.id.linearLayout4);
        LinearLayout li5 = (LinearLayout) findViewById(R.id.linearLayout5);
        LinearLayout li6 = (LinearLayout) findViewById(R.id.linearLayout6);
        LinearLayout li7 = (LinearLayout) findViewById(R.id.linearLayout7);
        LinearLayout li8 = (LinearLayout) findViewById(R.id.linearLayout8);
        LinearLayout li9 = (LinearLayout) findViewById(R.id.linearLayout9);
        LinearLayout li10 = (LinearLayout) findViewById(R.id.linearLayout10);
        LinearLayout li11 = (LinearLayout) findViewById(R.id.linearLayout11);
        LinearLayout li12 = (LinearLayout) findViewById(R.id.linearLayout12);
        LinearLayout li13 = (LinearLayout) findViewById(R.id.linearLayout13);
        LinearLayout li14 = (LinearLayout) findViewById(R.id.linearLayout14);

        // Panels are looked up once here; their starting visibility comes from the layout, and it
        // decides whether the first tap on each header opens or closes its answer.
        linlay1 = (LinearLayout) findViewById(R.id.linlay1);
        linlay2 = (LinearLayout) findViewById(R.id.linlay2);
        linlay3 = (LinearLayout) findViewById(R.id.linlay3);
        linlay4 = (LinearLayout) findViewById(R.id.linlay4);
        linlay5 = (LinearLayout) findViewById(R.id.linlay5);
        linlay6 = (LinearLayout) findViewById(R.id.linlay6);
        linlay7 = (LinearLayout) findViewById(R.id.linlay7);
        linlay8 = (LinearLayout) findViewById(R.id.linlay8);
        linlay9 = (LinearLayout) findViewById(R.id.linlay9);
        linlay10 = (LinearLayout) findViewById(R.id.linlay10);
        linlay11 = (LinearLayout) findViewById(R.id.linlay11);
        linlay12 = (LinearLayout) findViewById(R.id.linlay12);
        linlay13 = (LinearLayout) findViewById(R.id.linlay13);
        linlay14 = (LinearLayout) findViewById(R.id.linlay14);

        // btnClick is a field initializer, so it already exists when onCreate runs; all fourteen
        // headers share that one listener instance.
        li1.setOnClickListener(btnClick);
        li2.setOnClickListener(btnClick);
        li3.setOnClickListener(btnClick);
        li4.setOnClickListener(btnClick);
        li5.setOnClickListener(btnClick);
        li6.setOnClickListener(btnClick);
        li7.setOnClickListener(btnClick);
        li8.setOnClickListener(btnClick);
        li9.setOnClickListener(btnClick);
        li10.setOnClickListener(btnClick);
        li11.setOnClickListener(btnClick);
        li12.setOnClickListener(btnClick);
        li13.setOnClickListener(btnClick);
        li14.setOnClickListener(btnClick);
    }

    /**
     * Dispatches on the clicked view's id; only the fourteen header ids are wired to it, and any
     * other id reaches the default case and changes nothing.
     */
    private View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Toggle rule used in every case: VISIBLE becomes GONE, and any other state, GONE
                // or INVISIBLE, becomes VISIBLE. Example: a panel that starts GONE opens on the
                // first tap and closes on the second.
                case R.id.linearLayout1:
                    if(linlay1.getVisibility() == View.VISIBLE){
                        linlay1.setVisibility(View.GONE);
                    }else {
                        linlay1.setVisibility(View.VISIBLE);
                    }
                    break;
                // Same toggle for the second pair; the other panels are left untouched, so several
                // answers can be open at the same time.
                case R.id.linearLayout2:
                    if(linlay2.getVisibility() == View.VISIBLE){
                        linlay2.setVisibility(View.GONE);
                    }else {
                        linlay2.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout3:
                    if(linlay3.getVisibility() == View.VISIBLE){
                        linlay3.setVisibility(View.GONE);
                    }else {
                        linlay3.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout4:
                    if(linlay4.getVisibility() == View.VISIBLE){
                        linlay4.setVisibility(View.GONE);
                    }else {
                        linlay4.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout5:
                    if(linlay5.getVisibility() == View.VISIBLE){
                        linlay5.setVisibility(View.GONE);
                    }else {
                        linlay5.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout6:
                    if(linlay6.getVisibility() == View.VISIBLE){
                        linlay6.setVisibility(View.GONE);
                    }else {
                        linlay6.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout7:
                    if(linlay7.getVisibility() == View.VISIBLE){
                        linlay7.setVisibility(View.GONE);
                    }else {
                        linlay7.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout8:
                    if(linlay8.getVisibility() == View.VISIBLE){
                        linlay8.setVisibility(View.GONE);
                    }else {
                        linlay8.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout9:
                    if(linlay9.getVisibility() == View.VISIBLE){
                        linlay9.setVisibility(View.GONE);
                    }else {
                        linlay9.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout10:
                    if(linlay10.getVisibility() == View.VISIBLE){
                        linlay10.setVisibility(View.GONE);
                    }else {
                        linlay10.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout11:
                    if(linlay11.getVisibility() == View.VISIBLE){
                        linlay11.setVisibility(View.GONE);
                    }else {
                        linlay11.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout12:
                    if(linlay12.getVisibility() == View.VISIBLE){
                        linlay12.setVisibility(View.GONE);
                    }else {
                        linlay12.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.linearLayout13:
                    if(linlay13.getVisibility() == View.VISIBLE){
                        linlay13.setVisibility(View.GONE);
                    }else {
                        linlay13.setVisibility(View.VISIBLE);
                    }
                    break;
                // Last pair: header linearLayout14 toggles linlay14, matching the fourteenth
                // lookup in onCreate.
                case R.id.linearLayout14:
                    if(linlay14.getVisibility() == View.VISIBLE){
                        linlay14.setVisibility(View.GONE);
                    }else {
                        linlay14.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
