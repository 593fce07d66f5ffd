/*
 * Lists the user's SMS signatures. Each row shows the "sign" value in 【】 brackets next to a fixed
 * delete label and icon. A click on a row passes its view and current adapter position to the
 * listener set through setOnItemClickListener, which decides what the click does. That listener is
 * typed as SendAdapter.OnItemClickListener, so callers pass the same callback type they use for
 * SendAdapter.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.R;

import java.util.List;
import java.util.Map;

public class SignAdapter extends RecyclerView.Adapter<SignAdapter.ViewHolder> {
    private Context context;
    private List<Map<String, Object>> mSignList;


    static class ViewHolder extends RecyclerView.ViewHolder {
        View signView;
        TextView signName;
        TextView signOther;

        ImageView otherImg;
        LinearLayout otherBox;

        public ViewHolder(View view) {
            super(view);
            signView = view;
        }
    }

    public SignAdapter(Context context, List<Map<String, Object>> signList) {
        this.context = context;
        mSignList = signList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sign_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.signName = (TextView) view.findViewById(R.id.tv_sign);
        holder.signOther = (TextView) view.findViewById(R.id.tv_other);
        holder.otherImg = (ImageView) view.findViewById(R.id.tv_other_img);
        holder.otherBox = (LinearLayout) view.findViewById(R.id.ortherBox);
        view.setTag(holder);
        //这里用匿名类，其实是定义了个内部类实现OnClickListener接口
        holder.signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken when the click happens, so it matches the row's current
                // place in the list.
                int position = holder.getAdapterPosition();
                // There is no null check, so the listener must be set before the first click.
                mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A sign value of X is shown as "【X】"; a missing value throws on toString().
        holder.signName.setText("【" + mSignList.get(position).get("sign").toString() + "】");
        // The label and icon are the same for every row and are reset on each bind.
        holder.signOther.setText("删除");
        holder.otherImg.setImageResource(R.drawable.ic_icons_delete);
    }

    /**
     * Declared with SendAdapter's interface type, not the one nested below.
     */
    private SendAdapter.OnItemClickListener mOnItemClickListener;

    //先定义一个OnItemClickListener的接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(SendAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mSignList.size();
    }

    public Object getItem(int position) {
        return mSignList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
