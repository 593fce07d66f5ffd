/*
 * Shows a list of voucher purchase records in a RecyclerView, one row per map in the list given to
 * the constructor. onCreateViewHolder inflates a row and caches its three text views in the
 * holder, and onBindViewHolder fills them from the map's "voucher", "vouchertype" and "createtime"
 * entries. The list is held by reference, so the caller's later changes appear once the adapter is
 * notified.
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

/*
 * 充值购卡记录列表
 * */
public class PayListAdapter extends RecyclerView.Adapter<PayListAdapter.ViewHolder> {
    private Context context;
    /**
     * Each map must hold non-null "voucher" (an Integer), "vouchertype" and "createtime" values,
     * or binding throws.
     */
    private List<Map<String, Object>> mPayList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View payListView;
        TextView name;
        TextView time;
        TextView amount;


        public ViewHolder(View view) {
            super(view);
            payListView = view;
        }
    }

    public PayListAdapter(Context context, List<Map<String, Object>> payList) {
        this.context = context;
        mPayList = payList;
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
        // The cast needs an Integer; a voucher of 50 gives 50 * 0.08 = 4.0, which is shown as
        // "¥4.0".
        double amount = ((int) mPayList.get(position).get("voucher")) * 0.08;
        holder.name.setText(mPayList.get(position).get("voucher").toString() + "条(" + mPayList.get(position).get("vouchertype").toString() + ")");
        holder.amount.setText("¥" + amount);
        // Keeps the first ten characters; a shorter value throws StringIndexOutOfBoundsException.
        holder.time.setText(mPayList.get(position).get("createtime").toString().substring(0, 10));
    }

    @Override
    public int getItemCount() {
        return mPayList.size();
    }

    public Object getItem(int position) {
        return mPayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }
}
