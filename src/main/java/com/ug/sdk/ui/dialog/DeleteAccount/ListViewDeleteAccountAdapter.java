/*
 * Feeds the role list page, one row per UGRoleData showing role name, level and server name. A
 * null or empty input becomes a new empty list. A shorter non-empty list is padded in place with
 * default UGRoleData objects, which also changes the caller's list. For example, one role gains
 * two blank rows and getCount returns 3.
 */
package com.ug.sdk.ui.dialog.DeleteAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ug.sdk.core.R;
import com.ug.sdk.data.UGRoleData;

import java.util.ArrayList;

public class ListViewDeleteAccountAdapter extends BaseAdapter {
    private Context _content;
    private final ArrayList<UGRoleData> items;
    private final LayoutInflater inflater;
    /**
     * Lists of three or more roles are kept as given, with no trimming.
     */
    public ListViewDeleteAccountAdapter(Context context, ArrayList<UGRoleData> info) {
        if (info == null || info.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = info;
            // pad the list with empty rows up to three entries
            if (info.size()<3){
                int n = 3-info.size();
                for (int i=0;i<n;i++){
                    this.items.add(new UGRoleData());
                }
            }
        }
        _content = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Positions double as ids because the rows have no stable key.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is. All three text fields are overwritten below, so no stale
        // text stays.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listview_item, null);
        }


        TextView item_name = convertView.findViewById(R.id.list_item_name);
        TextView item_level = convertView.findViewById(R.id.list_item_level);
        TextView item_servername = convertView.findViewById(R.id.list_item_servername);
        item_name.setText(items.get(position).getRoleName());
        item_level.setText(items.get(position).getRoleLevel());
        item_servername.setText(items.get(position).getServerName());

        return convertView;
    }
}
