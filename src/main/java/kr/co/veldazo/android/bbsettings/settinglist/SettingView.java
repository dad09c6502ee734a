/*
 * Shows an expandable list of settings built from a snapshot of the data manager's group and child
 * lists, bound through a SettingListAdapter created during construction. refreshList takes a fresh
 * snapshot, gives it to the same adapter and then notifies it. The adapter calls back into
 * setParameter to pass each changed value on to the activity.
 */
package kr.co.veldazo.android.bbsettings.settinglist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.BBSettingsActivity;
import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.data.CustomDataManager.BarcodeSettingData;

public class SettingView extends ExpandableListView {
    private ArrayList<BarcodeSettingData> mListGroupDB;
    private ArrayList<BarcodeSettingData[]> mListChildDB;
    private SettingListAdapter mAdapter;
    private Context mBaseContext;

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBaseContext = context;
        initialize();
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseContext = context;
        initialize();
    }

    public SettingView(Context context) {
        super(context);
        mBaseContext = context;
        initialize();
    }

    private void initialize() {
        getListDB();
        createList();
    }

    private void getListDB() {
        // Clears the previous snapshot, which the adapter still references, before replacing it.
        if (mListGroupDB != null) {
            mListGroupDB.clear();
        }
        if (mListChildDB != null) {
            mListChildDB.clear();
        }
        // ArrayList.clone copies the list, not its elements, so the BarcodeSettingData objects and
        // child arrays stay shared with the data manager, and the adapter's edits to their mValue
        // show there too.
        mListGroupDB = (ArrayList<BarcodeSettingData>) CustomDataManager.getInstance().getGroupListDB().clone();
        mListChildDB = (ArrayList<BarcodeSettingData[]>) CustomDataManager.getInstance().getChildListDB().clone();
    }

    private void createList() {
        mAdapter = new SettingListAdapter(mBaseContext, this, mListGroupDB, mListChildDB);
        setAdapter(mAdapter);
    }

    public void refreshList() {
        getListDB();
        mAdapter.setListDB(mListGroupDB, mListChildDB);
        mAdapter.notifyDataSetChanged();
    }

    public void setParameter(int type, int record, String data) {
        BBSettingsActivity.onSetParameter(type, record, data);
    }
}
