/*
 * Feeds an ExpandableListView of setting groups, where each child row edits one setting through
 * either a spinner or an edit box. Group and child data arrive as parallel lists from the owning
 * SettingView, and setListDB derives each group's visible child count from them. Spinner picks and
 * text edits both end in setData, which drops an exact repeat of the last send and otherwise
 * passes type, setting id and value to SettingView.setParameter. A spinner finds its own setting
 * through the CommonDataFormat stored as its tag, whose mOptionInt1 to mOptionInt4 carry setting
 * id, param type, group position and child position.
 */
package kr.co.veldazo.android.bbsettings.settinglist;

import android.content.Context;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.BBSettingsActivity;
import kr.co.veldazo.android.bbsettings.Debug;
import kr.co.veldazo.android.bbsettings.R;
import kr.co.veldazo.android.bbsettings.data.Constants;
import kr.co.veldazo.android.bbsettings.data.Constants.CommonDataFormat;
import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.data.CustomDataManager.BarcodeSettingData;

public class SettingListAdapter extends BaseExpandableListAdapter {

    /**
     * One entry per group; its index lines up with mChildList and mChildCheckData.
     */
    private ArrayList<CustomDataManager.BarcodeSettingData> mGroupList = new ArrayList<CustomDataManager.BarcodeSettingData>();
    /**
     * One child array per group; getChildType and getChildView index straight into it.
     */
    private ArrayList<BarcodeSettingData[]> mChildList = new ArrayList<BarcodeSettingData[]>();
    /**
     * Replaced on every spinner row bind, so only the most recent adapter is held here.
     */
    private ArrayAdapter<String> mSpinnerAdapter;
    private Context mBaseContext;
    private LayoutInflater mInflater;
    /**
     * Holds Enable then Disable, so position 0 is Enable; getInitSpinnerId and getRealSymbolValue
     * match these exact strings.
     */
    private ArrayList<String> mEnableSpinList = new ArrayList<String>();
    /**
     * The param types a child can have; the highest (9) plus one is the child view type count.
     */
    private int[] mChildItemTypeArr;
    /**
     * Per group, the child count that getChildrenCount reports; a count of 0 hides that group's
     * children.
     */
    private ArrayList<ChildData> mChildCheckData = new ArrayList<ChildData>();
    /**
     * Set on each edit-row bind; the TextWatcher of that bind keeps its value.
     */
    private boolean mIsResetText = false;
    private View mSettingView;
    private boolean mIsNumeric = false;
    AdapterView.OnItemSelectedListener mSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            CommonDataFormat data = (CommonDataFormat) parent.getTag();
            // Rebuilds the same list the spinner was filled from, so position indexes it directly.
            ArrayList<String> list = getSpinnerList(data.mOptionInt2, data.mOptionInt1);
            Debug.logD("onItemSelected sendData.mValue : " + data.mValue + " / mSpinnerList.get(position) : " + list.get(position));
            // Compares the entry that the stored value selects with the chosen one; only a
            // difference updates and sends.
            if (position != getInitSpinnerId(list, data.mValue, data.mOptionInt2)) {
                int groupId = data.mOptionInt3;
                int childId = data.mOptionInt4;
                // Setting 545 is also mirrored to the global barcode enable switch
                if (data.mOptionInt1 == 545) {
                    int value = 1;
                    // Position 0 writes 1 and any other position writes 0, e.g. choosing the
                    // second entry stores 0.
                    if (position == 0) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    Settings.Global.putInt(mBaseContext.getContentResolver(), "barcode_enable_switch", value);
                }
                // Stores the entry text in the shared child array so a rebound row's
                // getInitSpinnerId finds the same entry again.
                mChildList.get(groupId)[childId].mValue = list.get(position);
                // Setting 542 sends the entry text itself; the rest go through getRealSymbolValue,
                // which turns Enable into 1 and Disable into 0 and passes other text unchanged.
                if (data.mOptionInt1 == 542) {
                    data.mValue = list.get(position);
                } else {
                    data.mValue = getRealSymbolValue(position, list.get(position));
                }
                setData(data);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    public SettingListAdapter(Context context, View settingView, ArrayList<BarcodeSettingData> groupList, ArrayList<BarcodeSettingData[]> childList) {
        mBaseContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEnableSpinList = new ArrayList<String>();
        mEnableSpinList.add("Enable");
        mEnableSpinList.add("Disable");
        mChildItemTypeArr = new int[]{0, 1, 2, 4, 5, 6, 7, 9};
        mSettingView = settingView;
        setListDB(groupList, childList);
    }

    public void setListDB(ArrayList<BarcodeSettingData> groupList, ArrayList<BarcodeSettingData[]> childList) {
        // Empties the lists passed last time before dropping them, so the caller's copies of those
        // lists are emptied too.
        if (mGroupList != null) {
            mGroupList.clear();
        }
        if (mChildList != null) {
            mChildList.clear();
        }
        mGroupList = groupList;
        mChildList = childList;
        if (mChildCheckData != null) {
            mChildCheckData.clear();
        }
        mChildCheckData = new ArrayList<SettingListAdapter.ChildData>();
        // Every count starts at 0, so a group never filled below, or every group under an
        // unrecognized module type, shows no children.
        int i = 0;
        for (i = 0; i < mGroupList.size(); i++) {
            mChildCheckData.add(new ChildData(mGroupList.get(i).mId, 0));
        }
        i = 0;
        // equals is called on the returned value, so a null module type throws here.
        String moduleType = CustomDataManager.getInstance().getModuleType();
        if (moduleType.equals("N6603")) {
            // childList is walked in step with i, so it must not have more entries than mGroupList
            // or get(i) throws.
            for (BarcodeSettingData[] child : childList) {
                if (CustomDataManager.getInstance().getCurrentState() == Constants.STATE_SYMBOLOGY) {
                    mChildCheckData.get(i).mLength = child.length;
                } else {
                    mChildCheckData.get(i).mLength = child.length;
                }
                i++;
            }
        } else if (moduleType.equals("SE4710")) {
            for (BarcodeSettingData[] child : childList) {
                if (CustomDataManager.getInstance().getCurrentState() == Constants.STATE_SYMBOLOGY) {
                    // In state 0 the count is set only when the group id equals the first child's
                    // id; e.g. group id 10 with first child id 11 keeps 0 and stays collapsed
                    // empty. An empty child array throws on child[0].
                    if (mChildCheckData.get(i).mSymbolId == child[0].mId) {
                        mChildCheckData.get(i).mLength = child.length;
                    }
                } else {
                    mChildCheckData.get(i).mLength = child.length;
                }
                i++;
            }
        } else if (moduleType.equals("EM3296")) {
            for (BarcodeSettingData[] child : childList) {
                if (CustomDataManager.getInstance().getCurrentState() == Constants.STATE_SYMBOLOGY) {
                    mChildCheckData.get(i).mLength = child.length;
                } else {
                    mChildCheckData.get(i).mLength = child.length;
                }
                i++;
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a group whose visible count is 0.
        if (mChildCheckData.get(groupPosition).mLength == 0) {
            return null;
        }
        return mChildList.get(groupPosition)[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The raw param type is the view type, which keeps spinner and edit layouts apart on
        // reuse; it must stay within 0 to getChildTypeCount() - 1, that is 0 to 9.
        return mChildList.get(groupPosition)[childPosition].mParamType;
    }

    @Override
    public int getChildTypeCount() {
        return mChildItemTypeArr[mChildItemTypeArr.length - 1] + 1;
    }

    private class ChildData {
        int mSymbolId;
        int mLength;

        public ChildData(int symbolId, int length) {
            mSymbolId = symbolId;
            mLength = length;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final BarcodeSettingData cData = mChildList.get(groupPosition)[childPosition];
        // A fresh copy per bind; the spinner tag and the edit watcher each keep their own.
        final CommonDataFormat sendData = convertCommonDataFormat(cData, cData.mType, groupPosition, childPosition);
        mIsResetText = false;
        View settingitem = convertView;
        // Recycled views are reused as they are, relying on the view type so param types 1 and 2
        // always get settingitem3 and all others settingitem2.
        if (settingitem == null) {
            int layoutid;
            // Param types 1 and 2 are shown with a spinner, the rest with an edit box
            if (cData.mParamType == Constants.Symbology.PARAM_ENABLE || cData.mParamType == Constants.Symbology.PARAM_CHOICE) {
                layoutid = R.layout.settingitem3;
            } else {
                layoutid = R.layout.settingitem2;
            }
            settingitem = mInflater.inflate(layoutid, parent, false);
        }
        // Lets row children such as the EditText take focus ahead of the list itself.
        parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        TextView text = settingitem.findViewById(R.id.title);
        String name = cData.mName;
        // Adds a unit and range to the label; the range is only shown, while input is limited by
        // digit count below, e.g. max 10000 fits the 5-digit filter for 506, and 1000 and 3000 fit
        // 4 digits.
        if (cData.mId == 506) {
            name += "(ms)\n" + mBaseContext.getString(R.string.min) + " : 500 / " + mBaseContext.getString(R.string.max) + " : 10000";
        } else if (cData.mId == 580) {
            name += "(ms)\n" + mBaseContext.getString(R.string.min) + " : 0 / " + mBaseContext.getString(R.string.max) + " : 1000";
        } else if (cData.mId == 581) {
            name += "(ms)\n" + mBaseContext.getString(R.string.min) + " : 0 / " + mBaseContext.getString(R.string.max) + " : 3000";
        } else if (cData.mId == 573) {
            name += "\n" + mBaseContext.getString(R.string.min) + " : 1 / " + mBaseContext.getString(R.string.max) + " : 10";
        } else if (cData.mId == 546) {
            name += "(s)";
        }
        text.setText(name);
        if (cData.mParamType == Constants.Symbology.PARAM_ENABLE || cData.mParamType == Constants.Symbology.PARAM_CHOICE) {
            Spinner spinner = settingitem.findViewById(R.id.spinner);
            spinner.setTag(sendData);
            ArrayList<String> spinList = getSpinnerList(cData.mParamType, cData.mId);
            mSpinnerAdapter = new ArrayAdapter<String>(settingitem.getContext(), android.R.layout.simple_spinner_item, spinList);
            mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(mSpinnerAdapter);
            // Falls back to position 0 when no entry matches the stored value.
            int id = getInitSpinnerId(spinList, cData.mValue, cData.mParamType);
            spinner.setSelection(id);
            // The listener is attached after setSelection, and onItemSelected still skips a pick
            // that equals the stored value.
            spinner.setOnItemSelectedListener(mSpinnerSelectedListener);
        } else {
            final EditText edit = settingitem.findViewById(R.id.edit01);
            // The tag holds the setting id, which the watcher compares with its own setting.
            edit.setTag(cData.mId);
            String value = sendData.mValue;
            mIsNumeric = true;
            // These settings take free text instead of numbers
            if (cData.mId == 500 || cData.mId == 501
                        || cData.mId == 543
                        || cData.mId == 544 || cData.mId == 576
                        || cData.mId == 570 || cData.mId == 571
                        || cData.mId == 575 || cData.mId == 582) {
                mIsNumeric = false;
            }
            // Text rows get a 1-, 50- or 15-character limit by id; numeric rows get 5, 4 or 2
            // digits.
            if (!mIsNumeric) {
                mIsResetText = true;
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                if (cData.mId == 576) {
                    edit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(1)
                    });
                } else if (cData.mId == 570
                        || cData.mId == 571
                        || cData.mId == 575
                        || cData.mId == 582) {
                    edit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(50)
                    });
                } else {
                    edit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(15)
                    });
                }
                // Text values are shown through getReverseRealText, and the watcher passes typed
                // text through the same call before sending.
                value = CustomDataManager.getInstance().getReverseRealText(value);
            } else {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (cData.mId == 506) {
                    edit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(5)
                    });
                } else if (cData.mId == 581
                        || cData.mId == 580) {
                    edit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(4)
                    });
                } else {
                    edit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(2)
                    });
                }
            }
            edit.setText(value);
            // Each bind replaces the watcher of the previous bind, kept under the box's own id;
            // the tag check lets only the watcher for the setting now shown act, and isFocused
            // skips the setText done during binding. The watcher keeps this row's text and
            // numeric flags.
            final boolean isResetText = mIsResetText;
            final boolean isNumeric = mIsNumeric;
            TextWatcher previous = (TextWatcher) edit.getTag(R.id.edit01);
            if (previous != null) {
                edit.removeTextChangedListener(previous);
            }
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    int id = Integer.parseInt(edit.getTag().toString());
                    if (id == cData.mId && edit.isFocused()) {
                        String value = s.toString();
                        // The box is cleared without this watcher, so the stored value stays.
                        if (checkWrongString(value, isNumeric)) {
                            edit.removeTextChangedListener(this);
                            edit.setText("");
                            edit.addTextChangedListener(this);
                            return;
                        }
                        if (isResetText) {
                            value = CustomDataManager.getInstance().getReverseRealText(value);
                        }
                        // Deleting all digits from a numeric box stores and sends 0.
                        if (isNumeric && value.equals("")) {
                            value = "0";
                        }
                        cData.mValue = value;
                        sendData.mValue = value;
                        setData(sendData);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            };
            edit.setTag(R.id.edit01, watcher);
            edit.addTextChangedListener(watcher);
        }
        return settingitem;
    }

    /**
     * Rejects text holding non-ASCII characters or a double quote, warning with a toast; the
     * caller then clears the box.
     */
    private boolean checkWrongString(String value, boolean isNumeric) {
        if (getIsOverAsciiCode(value)) {
            BBSettingsActivity.showToast(mBaseContext.getString(R.string.warning_input_exceed_ascii), true);
            return true;
        } else if (value.contains("\"")) {
            BBSettingsActivity.showToast(mBaseContext.getString(R.string.warning_input_quotation_mark), true);
            return true;
        }
        return false;
    }

    private boolean getIsOverAsciiCode(String message) {
        // Java bytes are signed, so each byte of a non-ASCII character in the default charset
        // (UTF-8 on Android) is negative; e.g. é encodes to two bytes, both below 0.
        byte[] chars = message.getBytes();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 127 || chars[i] < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs the setting so the listener can read id, param type, group and child back from the int
     * options; the option id travels as a string.
     */
    private CommonDataFormat convertCommonDataFormat(BarcodeSettingData bsd, int type, int groupId, int childId) {
        CommonDataFormat commonData = new CommonDataFormat(type, bsd.mName, bsd.mValue, bsd.mId, bsd.mParamType,
                groupId, childId, "", String.valueOf(bsd.mOptionId));
        return commonData;
    }

    /**
     * For param type 2, a one-character value maps 1 or 2 to Enable and anything else to Disable
     * before lookup; e.g. 2 selects position 0 and 0 selects position 1.
     */
    private int getInitSpinnerId(ArrayList<String> spinList, String value, int paramType) {
        int id = 0;
        if (paramType == Constants.Symbology.PARAM_ENABLE) {
            if (value.length() == 1) {
                if (value.equals("1") || value.equals("2")) {
                    value = "Enable";
                } else {
                    value = "Disable";
                }
            }
        }
        for (int i = 0; i < spinList.size(); i++) {
            if (spinList.get(i).equals(value)) {
                id = i;
                break;
            }
        }
        return id;
    }

    private String getRealSymbolValue(int position, String value) {
        String returnValue = value;
        if (value.equals("Enable") || value.equals("Disable")) {
            if (value.equals("Enable")) {
                returnValue = "1";
            } else {
                returnValue = "0";
            }
        }
        Debug.logD("getRealSymbolValue origin : " + value + " / real : " + returnValue);
        return returnValue;
    }
    /**
     * The last sent setting id and value; -1 and empty until the first send.
     */
    private int mLastSentId = -1;
    private String mLastSentValue = "";

    /**
     * Drops only an immediate repeat: sending A=1 twice sends once, but A=1, B=2, A=1 sends three
     * times.
     */
    private void setData(CommonDataFormat sendData) {
        // Skip sending the same value for the same setting twice in a row
        if (mLastSentId == sendData.mOptionInt1) {
            if (mLastSentValue.equals(sendData.mValue)) {
                return;
            }
        }
        ((SettingView) mSettingView).setParameter(sendData.mType, sendData.mOptionInt1, sendData.mValue);
        mLastSentId = sendData.mOptionInt1;
        mLastSentValue = sendData.mValue;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from mChildCheckData, not the array length, so a group with count 0
        // shows nothing even when its array has entries.
        return mChildCheckData.get(groupPosition).mLength;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, yet hasStableIds reports true.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View settingitem = convertView;
        if (settingitem == null) {
            settingitem = mInflater.inflate(R.layout.settingitem, parent, false);
        }
        TextView text = settingitem.findViewById(R.id.title);
        text.setText(mGroupList.get(groupPosition).mName);
        return settingitem;
    }

    /**
     * Type 1 asks the data manager for that setting's choices; any other type gets the shared
     * Enable/Disable list, the same object each time, so callers must not change it.
     */
    private ArrayList<String> getSpinnerList(int paramType, int id) {
        ArrayList<String> spinList = new ArrayList<String>();
        if (paramType == Constants.Symbology.PARAM_CHOICE) {
            spinList = CustomDataManager.getInstance().getChoiceOptionData(id);
        } else {
            spinList = mEnableSpinList;
        }
        return spinList;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
