/*
 * Lists SMS templates from maps holding "tmpContent" and "isaudit". Binding shows the content and
 * turns the audit code into a labelled, coloured status. A tap on the delete area only passes the
 * row position to the registered listener, which decides what to delete. The adapter never removes
 * rows itself, so the caller must change the list and notify.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

/**
 * 短信模板列表：每行显示模板内容和审核状态，点“删除”时回调监听器。
 */
public class DxTemplatesAdapter extends RecyclerView.Adapter<DxTemplatesAdapter.ViewHolder> {
    /**
     * The caller's list, kept by reference; each map needs a non-null "tmpContent".
     */
    private List<Map<String, Object>> mDxTemplatesList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dxTmpContent;
        TextView dxIsaudit;
        LinearLayout delBox;
        ImageView delImg;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public DxTemplatesAdapter(Context context, List<Map<String, Object>> dxTemplatesList) {
        mDxTemplatesList = dxTemplatesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dx_template, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.dxTmpContent = (TextView) view.findViewById(R.id.tv_tmpContent);
        holder.dxIsaudit = (TextView) view.findViewById(R.id.tv_isaudit);
        holder.delBox = (LinearLayout) view.findViewById(R.id.ll_del);
        holder.delImg = (ImageView) view.findViewById(R.id.iv_del);
        holder.delImg.setImageResource(R.drawable.ic_icons_delete);
        view.setTag(holder);
        // 只有“删除”响应点击，由监听器确认后删除
        holder.delBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the holder may since have been bound to
                // another row.
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(holder.itemView, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // toString is called directly, so a null "tmpContent" throws NullPointerException.
        holder.dxTmpContent.setText(mDxTemplatesList.get(position).get("tmpContent").toString());
        // 审核状态："1" 已审核，"2" 未通过，其它为待审核
        String isaudit = String.valueOf(mDxTemplatesList.get(position).get("isaudit"));
        if (TextUtils.equals(isaudit, "1")) {
            holder.dxIsaudit.setText("已审核");
            holder.dxIsaudit.setTextColor(Color.parseColor("#2BA245"));
        } else if (TextUtils.equals(isaudit, "2")) {
            holder.dxIsaudit.setText("未通过");
            holder.dxIsaudit.setTextColor(Color.parseColor("#E64340"));
        } else {
            holder.dxIsaudit.setText("待审核");
            holder.dxIsaudit.setTextColor(Color.parseColor("#FF9900"));
        }
    }

    /**
     * Must be set through setOnItemClickListener before any delete tap, since the click handler
     * calls it without a null check.
     */
    private SendAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(SendAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDxTemplatesList.size();
    }
}
