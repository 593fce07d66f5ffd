/*
 * Shows the history of sent messages in a RecyclerView, one row per map. Each row is inflated with
 * five text views cached in the holder. Binding fills the time, recipient count, numbers, content
 * and a status label from the map's "CreateTime", "MsgCount", "Mobiles", "MsgContent" and "Issend"
 * entries. Every entry must be present and non-null, since each is either read with toString() or
 * formatted directly.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class SendedAdapter extends RecyclerView.Adapter<SendedAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; positions from binding and clicks index directly into it.
     */
    private List<Map<String, Object>> mSendedList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View sendedView;
        TextView sendedTime;
        TextView sendedMobiles;
        TextView sendedCount;
        TextView sendedIssend;
        TextView sendedSmstxt;

        public ViewHolder(View view) {
            super(view);
            sendedView = view;
        }
    }

    public SendedAdapter(Context context, List<Map<String, Object>> sendedList) {
        this.context = context;
        mSendedList = sendedList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses its own row layout, sended_item, separate from the one the recharge lists use.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sended_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.sendedTime = (TextView) view.findViewById(R.id.tv_time);
        holder.sendedMobiles = (TextView) view.findViewById(R.id.tv_mobiles);
        holder.sendedCount = (TextView) view.findViewById(R.id.tv_count);
        holder.sendedSmstxt = (TextView) view.findViewById(R.id.tv_smstxt);
        holder.sendedIssend = (TextView) view.findViewById(R.id.tv_issend);
        view.setTag(holder);
        //这里用匿名类，其实是定义了个内部类实现OnClickListener接口
        holder.sendedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Map<String, Object> map = mSendedList.get(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.sendedTime.setText(mSendedList.get(position).get("CreateTime").toString());
        // With only # signs the pattern drops grouping and trailing zeros, so a count of 3 or 3.0
        // prints "3" and the label reads "3位收件人：". A value that is not a Number throws
        // IllegalArgumentException.
        DecimalFormat countFormat = new DecimalFormat("###################.###########");
        String count = countFormat.format(mSendedList.get(position).get("MsgCount"));
        holder.sendedCount.setText(count + "位收件人：");
        holder.sendedMobiles.setText(mSendedList.get(position).get("Mobiles").toString());
        holder.sendedSmstxt.setText(mSendedList.get(position).get("MsgContent").toString());
        // Status codes map in pairs after "0": "0" is pending (待发送), "1" and "2" are sending, "3"
        // and "4" failed, and "5" and "6" succeeded. Any other code sets no text, so the view
        // keeps whatever it last showed.
        if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "0")) {
            holder.sendedIssend.setText("待发送");
        } else if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "1")) {
            holder.sendedIssend.setText("发送中");
        } else if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "2")) {
            holder.sendedIssend.setText("发送中");
        } else if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "3")) {
            holder.sendedIssend.setText("发送失败");
        } else if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "4")) {
            holder.sendedIssend.setText("发送失败");
        } else if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "5")) {
            holder.sendedIssend.setText("发送成功");
        } else if (TextUtils.equals(mSendedList.get(position).get("Issend").toString(), "6")) {
            holder.sendedIssend.setText("发送成功");
        }
    }

    @Override
    public int getItemCount() {
        return mSendedList.size();
    }

    public Object getItem(int position) {
        return mSendedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever rows shift.
        return position;
    }
}
