/*
 * Backs a plain ListView with a growable list of text items. addItem wraps a string in a new item
 * and appends it, and deleteItem removes one by position. getView inflates a multi_listview_item
 * row only when no recycled view is passed, then writes the item's text into its textView.
 */
package kr.co.veldazo.android.bbsettings.settinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.R;

public class MultiListViewAdapter extends BaseAdapter {
    private ArrayList<MultiListViewItem> listViewItemList = new ArrayList<>();

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.multi_listview_item, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.textView);

        MultiListViewItem listViewItem = listViewItemList.get(position);
        textView.setText(listViewItem.getText());

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so after deleteItem every later item takes a new id.
        return position;
    }

    public void addItem(String text) {
        MultiListViewItem item = new MultiListViewItem();
        item.setText(text);
        listViewItemList.add(item);
    }

    public void deleteItem(int position) {
        // Removes by index; the list view is not notified here, so callers must call
        // notifyDataSetChanged afterwards.
        listViewItemList.remove(position);
    }
}
