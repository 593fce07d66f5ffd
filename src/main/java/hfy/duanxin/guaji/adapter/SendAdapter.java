/*
 * Lists SMS templates and lets the user pick one to send. A row shows a template's "tmpContent"
 * only when its "isaudit" value is "1". A click on a row stores that template's "id" and content
 * in static fields of HfyApplication. It then calls the listener set through
 * setOnItemClickListener, so other code can read the chosen template from those fields.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.utils.HfyApplication;

import java.util.List;
import java.util.Map;

public class SendAdapter extends RecyclerView.Adapter<SendAdapter.ViewHolder> {
    private Context context;
    private List<Map<String, Object>> mDxTemplatesList;
    private Handler mHandler;
    //先定义一个OnItemClickListener的接口
    public interface OnItemClickListener {
        /**
         * Receives the clicked row view and its adapter position.
         */
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View dxTemplatesView;

        TextView dxTmpContent;


        public ViewHolder(View view) {
            super(view);
            dxTemplatesView = view;
        }
    }

    public void initHandler(Handler handler) {
        this.mHandler = handler;
    }

    public SendAdapter(Context context, List<Map<String, Object>> dxTemplatesList) {
        this.context = context;
        mDxTemplatesList = dxTemplatesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.templates_send_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.dxTmpContent = (TextView) view.findViewById(R.id.tv_tmpContent);

        view.setTag(holder);

        //这里用匿名类，其实是定义了个内部类实现OnClickListener接口
        holder.dxTemplatesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at creation, so
                // it follows rows shifted by later inserts or removals.
                int position = holder.getAdapterPosition();
                // The static fields are written before the listener runs, so the listener can
                // already read the chosen template from them.
                HfyApplication.tmpTemplateId = mDxTemplatesList.get(position).get("id").toString();
                HfyApplication.tmpTemplateCon = mDxTemplatesList.get(position).get("tmpContent").toString();
                // setOnItemClickListener must be called before any click, since no null check
                // guards this call.
                mOnItemClickListener.onItemClick(holder.itemView, position);
            }

        });
        return holder;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // toString() throws if "isaudit" is missing. Any value other than "1", such as "0", hides
        // the content with GONE so the view takes no space.
        String isaudit = mDxTemplatesList.get(position).get("isaudit").toString();
        if (TextUtils.equals(isaudit, "1")) {
            holder.dxTmpContent.setVisibility(View.VISIBLE);
            holder.dxTmpContent.setText(mDxTemplatesList.get(position).get("tmpContent").toString());
        } else {
            holder.dxTmpContent.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDxTemplatesList.size();
    }

    public Object getItem(int position) {
        return mDxTemplatesList.get(position);
    }

    /**
     * Reads key "tmpContent", as binding and clicks do.
     */
    public Object getTmpContent(int position) {
        return mDxTemplatesList.get(position).get("tmpContent");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
