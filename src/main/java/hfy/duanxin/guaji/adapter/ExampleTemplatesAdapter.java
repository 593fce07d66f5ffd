/*
 * Shows read-only sample texts: each map's "content" value becomes one row of
 * item_example_template, with no click handling and no state besides the caller's list.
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
 * 短信范例列表：每行显示一篇范例文章的内容（"content"），只供阅读参考。
 */
public class ExampleTemplatesAdapter extends RecyclerView.Adapter<ExampleTemplatesAdapter.ViewHolder> {
    /**
     * Kept by reference from the caller; changes show only after a notify call on this adapter.
     */
    private List<Map<String, Object>> mTemplatesList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public ExampleTemplatesAdapter(Context context, List<Map<String, Object>> templatesList) {
        mTemplatesList = templatesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_example_template, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.content = (TextView) view.findViewById(R.id.tv_content);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // toString is called on the value directly, so every map must hold a non-null "content",
        // else binding throws NullPointerException.
        holder.content.setText(mTemplatesList.get(position).get("content").toString());
    }

    @Override
    public int getItemCount() {
        return mTemplatesList.size();
    }
}
