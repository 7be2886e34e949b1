/*
 * Backs a username drop-down: each row shows an item's text and, when enabled at construction, a
 * delete icon. Subclasses fix the element type, and rows display its toString value. Pressing
 * delete asks LoginStore to remove the stored login for that name.
 */
package com.belvilio.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.config2.LoginStore;

import java.util.ArrayList;
import java.util.List;

public abstract class UsernameDropdownAdapter<T> extends BaseAdapter {

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

    /**
     * Caches each row's two child views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {

        public TextView usernameView;
        public ImageView deleteView;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<T> items = new ArrayList<T>();
    private boolean showDeleteButton;

    public UsernameDropdownAdapter(Context context, boolean showDeleteButton) {
        bindContext(context);
        this.showDeleteButton = showDeleteButton;
    }

    /**
     * Keeps the context for the LoginStore call in the delete handler and fetches the inflater
     * once for getView.
     */
    private void bindContext(Context c) {
        this.context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list itself, not a copy, so rows removed by the delete handler also
     * vanish from the caller's list; a null list fails at the size check.
     */
    public void setItems(List<T> items, int selectItemIndex) {
        this.items = items;
        int index  = (selectItemIndex < 0) ? 0 : selectItemIndex;
        if (index >= this.items.size()) {
            index = this.items.size() - 1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the item's text rather than the item, which getView relies on when it casts the
        // result to String.
        return items.get(i).toString();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the layout file are
            // not resolved against the drop-down.
            convertView = inflater.inflate(R.layout.unlock_username_drop, null);
            holder = new ViewHolder();
            holder.usernameView = (TextView) convertView.findViewById(R.id.drop_username_tv);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.drop_del_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, because a recycled row keeps whatever visibility it had before.
        holder.deleteView.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
        final String username = (String) getItem(position);
        // A new listener replaces the old one on each bind, so a recycled row never deletes the
        // name it showed earlier; position and username are those of this bind.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is removed only when LoginStore deletes this username's stored record. Any
                // other click does nothing.
                if (LoginStore.deleteLoginRecord(context, username)) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        holder.usernameView.setText(username);
        return convertView;
    }
}
