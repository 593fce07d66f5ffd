/*
 * Wires the group list to two callbacks. Checkbox and row taps both go through
 * OnItemClickListener, told apart by isNeedJump, and long presses go to OnItemLongClickListener.
 * The adapter writes nothing into GroupInfo on a click; it only reports state, and
 * onBindViewHolder later copies GroupInfo.getIsChecked back onto the box. A caller that does not
 * store the reported state will therefore see the box revert on the next rebind. Both listeners
 * must be set before the list can be touched.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.contacts.GroupInfo;

import java.util.List;

/**
 * 联系人分组列表：每行显示复选框、组名和人数。
 * 点复选框只切换选中状态；点行的其它地方是进入分组，回调时带上该行当前的选中状态，选中状态不变。
 * 选中状态保存在传入列表的 GroupInfo 对象里，由调用者在回调中写入。
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {
    private List<GroupInfo> mGroupList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Called on long press without a null check, so setOnItemLongClickListener must run first.
     */
    private OnItemLongClickListener mOnItemLongClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View groupView;
        CheckBox checkBox;
        TextView groupName;
        TextView groupCount;

        public ViewHolder(View view) {
            super(view);
            // The whole row, so the row's click and long-click handlers cover everything outside
            // the checkbox.
            groupView = view;
        }
    }

    public GroupListAdapter(Context context, List<GroupInfo> groupList) {
        mGroupList = groupList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        holder.groupName = (TextView) view.findViewById(R.id.tv_groupName);
        holder.groupCount = (TextView) view.findViewById(R.id.tv_groupCount);
        view.setTag(holder);
        // 与联系人列表相同的勾选图标，setCompoundDrawables 需要先设置大小
        ContactListAdapter.resetCheckBoxButtonImage(R.drawable.radio_style, holder.checkBox);

        // 复选框：CheckBox 在点击回调前已经切换了自身状态，这里把新状态交给调用者，不跳转
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(holder.itemView, position, holder.checkBox.isChecked(), false);
            }
        });

        // 行的其它位置：进入分组，选中状态按原样传回
        holder.groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The state comes from the model, not the box, because a row tap leaves the box
                // untouched.
                mOnItemClickListener.onItemClick(holder.itemView, position, mGroupList.get(position).getIsChecked(), true);
            }
        });

        // 长按：打开分组操作菜单
        holder.groupView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
                // Returning true consumes the press, so the ordinary click handler does not also
                // fire and open the group.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupInfo groupInfo = mGroupList.get(position);
        holder.groupName.setText(groupInfo.getGroupName());
        // A group with 3 numbers shows "(3)"; the count is whatever getAllGroupInfo(contacts,
        // groups) last stored, or 0 if it was never counted.
        holder.groupCount.setText("(" + groupInfo.getCount() + ")");
        // setChecked does not call the click listener, so rebinding never reports a change.
        holder.checkBox.setChecked(groupInfo.getIsChecked());
    }

    public interface OnItemClickListener {
        /**
         * @param isChecked  该行的选中状态
         * @param isNeedJump true 表示点的是行（进入分组），false 表示点的是复选框
         */
        void onItemClick(View view, int position, boolean isChecked, boolean isNeedJump);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    /**
     * Returns the caller's GroupInfo itself, so setIsChecked on it changes what the next bind
     * shows.
     */
    public GroupInfo getItem(int position) {
        return mGroupList.get(position);
    }
}
