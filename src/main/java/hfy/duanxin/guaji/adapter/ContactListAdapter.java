/*
 * Drives the checkable contact list. Each row's checkbox and the row itself both write the new
 * check state into the ContactInfo list, then report it to one OnItemClickListener. Bulk actions
 * (selectAll, Fanxuan) change the models and redraw everything. Because state lives in the models,
 * onBindViewHolder only mirrors it onto recycled rows. The listener must be registered before any
 * click, and a list swapped in through setItemList needs a notify call from the caller.
 */
package hfy.duanxin.guaji.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hfy.duanxin.guaji.R;
import hfy.duanxin.guaji.contacts.ContactInfo;

import java.util.List;

/**
 * Shows contacts with one checkbox per row. Check state is kept in each ContactInfo.isChecked
 * rather than in the view, so recycled rows show the right state when rebound.
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    private String currentParentName = "";

    private List<ContactInfo> itemList;
    /**
     * Receives every check change with the row position and the new state; it is never
     * null-checked.
     */
    private OnItemClickListener mOnItemClickListener;
    private Context context;
    private Paint textPaint;
    private Paint backgroundPaint;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The list is kept by reference, so check flags set here are seen by whoever owns the list.
     */
    public ContactListAdapter(Context context, List<ContactInfo> item) {
        this.context = context;

        this.itemList = item;
    }

    /**
     * Click listeners are attached once per holder rather than on each bind, which is why both
     * read the position at click time.
     */
    @Override
    public ContactListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.mail_list_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        holder.contactName = (TextView) view.findViewById(R.id.tv_contactName);
        holder.userNumber = (TextView) view.findViewById(R.id.tv_userNumber);

        view.setTag(holder);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable is given fixed
        // 70x70 pixel bounds first.
        resetCheckBoxButtonImage(R.drawable.radio_style, holder.checkBox);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time because holders are reused for other positions; a position
                // captured when the holder was created would go stale.
                int position = holder.getAdapterPosition();
                Boolean isChecked;

                // CheckBox toggles itself before its click listener runs, so this only copies the
                // new state into the model.
                if (!holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    isChecked = false;
                } else {
                    holder.checkBox.setChecked(true);
                    isChecked = true;
                }
                // The model is updated before the callback, so the listener can read the new flag
                // from the list.
                itemList.get(position).isChecked = isChecked;
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before the user can click.
                mOnItemClickListener.onItemClick(holder.itemView, position, isChecked);
            }
        });


        // The row view does not toggle the box itself, so this handler flips it by hand, testing
        // the state before the flip.
        holder.contactView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                Boolean isChecked;
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    isChecked = false;
                } else {
                    holder.checkBox.setChecked(true);
                    isChecked = true;
                }
                itemList.get(position).isChecked = isChecked;
                mOnItemClickListener.onItemClick(holder.itemView, position, isChecked);

            }
        });

        return holder;

    }

    @Override
    public void onBindViewHolder(ContactListAdapter.ViewHolder holder, int position) {
        // Text and check state both come from the model, so a recycled row never keeps a previous
        // contact's values.
        holder.contactName.setText(itemList.get(position).contactName);
        holder.userNumber.setText(itemList.get(position).userNumber);

        // setChecked does not fire click listeners, so rebinding never reports a change to
        // mOnItemClickListener.
        holder.checkBox.setChecked(itemList.get(position).isChecked);


    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns the ContactInfo typed as Object, so callers must cast it.
     */
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions; they are not tied to a contact and shift when the list changes.
        return position;
    }

    /**
     * Returns the adapter's own list, so edits to it show up only after a notify call.
     */
    public List<ContactInfo> getItemList() {
        return itemList;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setItemList(List<ContactInfo> itemList) {
        this.itemList = itemList;
    }

    public interface OnItemClickListener {
        /**
         * isChecked is the state after the click, the same value just stored in the model.
         */
        void onItemClick(View view, int position, boolean isChecked);
    }

    /**
     * If any contact in the list is unchecked, all become checked; if all are already checked, all
     * become unchecked.
     */
    public void selectAll() {
        // Example: flags true, false, true give anyUnchecked = true, so all three become checked;
        // a second call finds none unchecked and clears all three. An empty list only triggers a
        // redraw.
        boolean anyUnchecked = false;
        for (ContactInfo entry : itemList) {
            if (!entry.getIsChecked()) {
                anyUnchecked = true;
                break;
            }
        }
        for (ContactInfo entry : itemList) {
            entry.setIsChecked(anyUnchecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Inverts the check of every contact in the list.
     */
    public void Fanxuan() {
        // Example: true, false, true becomes false, true, false; unlike selectAll, the result for
        // each row does not depend on the other rows.
        for (ContactInfo entry : itemList) {
            entry.setIsChecked(!entry.getIsChecked());
        }
        notifyDataSetChanged();
    }

    /** 复选框换成 resid 的图标（70×70），GroupListAdapter 也用。 */
    static void resetCheckBoxButtonImage(int resid, CheckBox checkBox) {
        // Bounds 0,0 to 70,70 are in pixels, so the icon's on-screen size does not follow screen
        // density.
        Drawable drawable = checkBox.getResources().getDrawable(resid);
        drawable.setBounds(0, 0, 70, 70);
        checkBox.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Holds the row's views so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView contactName;
        TextView userNumber;
        CheckBox checkBox;
        View contactView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row, so a click anywhere outside the checkbox goes to the row listener.
            contactView = itemView;
        }
    }


}
