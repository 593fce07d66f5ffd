/*
 * Binds a list of string maps, one per call record, to rows of item_callslog. Every displayed
 * value is already formatted text in the map. The adapter only copies strings into seven TextViews
 * and does no date or duration work itself.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.R;

import java.util.List;
import java.util.Map;

/**
 * 最近通话记录：每行显示联系人名称、号码、日期（今天/昨天/前天）、时间、多久以前、通话类型和时长。
 */
public class CallslogAdapter extends RecyclerView.Adapter<CallslogAdapter.ViewHolder> {
    /**
     * The caller's list itself, kept by reference; after entries are added or removed, a notify
     * call on this adapter is needed before the rows change.
     */
    private List<Map<String, String>> mCallslogList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView number;
        TextView day;
        TextView time;
        TextView timeLead;
        TextView type;
        TextView duration;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public CallslogAdapter(Context context, List<Map<String, String>> callslogList) {
        mCallslogList = callslogList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Views are looked up once per holder here, so binding, which runs on every scroll, only
        // sets text.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_callslog, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.number = (TextView) view.findViewById(R.id.tv_number);
        holder.day = (TextView) view.findViewById(R.id.tv_day);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        holder.timeLead = (TextView) view.findViewById(R.id.tv_timeLead);
        holder.type = (TextView) view.findViewById(R.id.tv_type);
        holder.duration = (TextView) view.findViewById(R.id.tv_duration);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Keys read are name, number, day, time, time_lead, type and duration; a missing key gives
        // null.
        Map<String, String> map = mCallslogList.get(position);
        holder.name.setText(map.get("name"));
        holder.number.setText(map.get("number"));
        holder.day.setText(map.get("day"));
        holder.time.setText(map.get("time"));
        holder.timeLead.setText(map.get("time_lead"));
        holder.type.setText(map.get("type"));
        holder.duration.setText(map.get("duration"));
    }

    @Override
    public int getItemCount() {
        return mCallslogList.size();
    }
}
