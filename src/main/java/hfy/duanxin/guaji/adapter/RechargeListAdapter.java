/*
 * Shows recharge package records in a RecyclerView, using the same row layout as the voucher list.
 * Each row's name, amount and time views are cached in the holder when it is created. Binding then
 * fills them from the map's "pay_body", "money" and "action_time" entries, formatting the amount
 * once and reusing it in two views.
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

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/*
 * 充值购卡记录列表
 * */
public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.ViewHolder> {
    private Context context;
    private List<Map<String, Object>> mRechargeList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View rechargeListView;
        TextView name;
        TextView time;
        TextView amount;


        public ViewHolder(View view) {
            super(view);
            rechargeListView = view;
        }
    }

    public RechargeListAdapter(Context context, List<Map<String, Object>> rechargeList) {
        this.context = context;
        mRechargeList = rechargeList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.amount = (TextView) view.findViewById(R.id.tv_amount);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The all-# pattern prints no grouping and no trailing zeros and keeps up to eleven
        // fraction digits, so 30.50 becomes "30.5" and 100.0 becomes "100".
        DecimalFormat money = new DecimalFormat("###################.###########");
        // format(Object) needs a Number here; any other type throws IllegalArgumentException.
        String amount = money.format(mRechargeList.get(position).get("money"));
        // A body of X with money 30.5 reads "X套餐(30.5元)".
        holder.name.setText(mRechargeList.get(position).get("pay_body").toString() + "套餐(" + amount + "元)");
        holder.amount.setText("¥" + amount);
        // Only the first ten characters are shown; a shorter value throws
        // StringIndexOutOfBoundsException.
        holder.time.setText(mRechargeList.get(position).get("action_time").toString().substring(0, 10));
    }

    @Override
    public int getItemCount() {
        return mRechargeList.size();
    }

    public Object getItem(int position) {
        return mRechargeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
