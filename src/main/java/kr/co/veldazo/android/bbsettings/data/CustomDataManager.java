/*
 * Holds barcode scanner settings as two group/child lists: symbology items (IDs below 500) and
 * fixed-volume items (IDs 500 and up), plus a per-item option string for choice lists. A loader
 * passes items one at a time to createBarcodeData, starting with pos 0 and flagging the last one;
 * for module SE4710, createNewSymbolChild must already have filled newSymbolChild with at least
 * three items. Symbology groups begin wherever an item's group ID changes, while fixed-volume
 * items are placed through module-specific ID tables that advance a shared group counter and child
 * counter. The current state chooses which pair of lists the getters return, and the static module
 * string selects the group names and ID tables.
 */
package kr.co.veldazo.android.bbsettings.data;

import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.Debug;

/**
 * Works as a shared instance through getInstance, but the constructor is public and every new
 * object replaces the shared one.
 */
public class CustomDataManager {

    /**
     * One row of a settings list, used both as a group header and as a child entry under a group.
     */
    public static class BarcodeSettingData {

        /**
         * The setting's item ID, taken from mOptionInt1 of the source item; -1 only until a
         * constructor sets it.
         */
        public int mId = -1;
        /**
         * Defaults to 2, the same value as TYPE_NONE, which initialize uses for its placeholder
         * rows.
         */
        public int mType = 2;

        public int mParamType = 2;
        public String mName = "";
        public String mValue = "";
        public int mOptionId = OPTION_NORMAL;

        public BarcodeSettingData(int id, int type, String name, String value, int paramType, int optionId) {
            mId = id;
            mType = type;
            mName = name;
            mValue = value;
            mParamType = paramType;
            mOptionId = optionId;
            // Every construction is logged, including the placeholder rows that initialize builds.
            Debug.logD("mId = " + mId + " / mType = " + mType + " / mName = " + mName + " / mValue = " + mValue + " / mParamType = " + mParamType + " / mOptionId = " + mOptionId);
        }
    }

    /**
     * A symbology name paired with its numeric code; createFullSymbologyData builds the full
     * table.
     */
    public static class SymbologyData {
        public String mName = "";
        public int mValue = -1;

        public SymbologyData(String name, int value) {
            mName = name;
            mValue = value;
        }
    };

    /**
     * One child array per symbology group, at the same index as its header in mSymbologyGroupList.
     */
    private ArrayList<BarcodeSettingData[]> mSymbologyChildList = null;
    private ArrayList<BarcodeSettingData> mSymbologyGroupList = null;
    /**
     * Group ID of the previous item that createBarcodeData fully processed; -1 before the first
     * item, so item 0 always starts a group unless its name is on the exemption list.
     */
    private int mSavedGroupId = -1;
    /**
     * Index of the newest fixed-volume group; the ID tables increment it when a group opens, so
     * the first group gets 0.
     */
    private int mGroupIdCount = -1;

    /**
     * Child arrays for fixed-volume groups; initialize gives each group one placeholder, and
     * setFixVolumeChildList overwrites or extends it.
     */
    private ArrayList<BarcodeSettingData[]> mFixVolumeChildList = null;
    private ArrayList<BarcodeSettingData> mFixVolumeGroupList = null;
    private static final int OPTION_NORMAL = 0;
    /**
     * Option strings keyed by item ID, appended by createBarcodeData and searched by
     * getChoiceOptionData.
     */
    private ArrayList<ChoiceOptionData> mChoiceOptionList = null;

    /**
     * Last child slot given out by getFixVolumeChildIdx; the next item in the same group gets this
     * value plus one.
     */
    private int mFixVolChildIdx = 0;
    /**
     * Group index of the previous sequentially placed fixed-volume item, so getFixVolumeChildIdx
     * can tell when a group changes.
     */
    private int mPreFixVolGroupIdx = -1;
    /**
     * Static, so every instance shares it; initialize and each load read it to pick name tables
     * and ID mappings.
     */
    private static String MODULE = "SE4710";

    /**
     * Number of placeholder fixed-volume headers already replaced by real items during a load.
     */
    private int mFixVolGroupCnt = 0;

    /**
     * 0 makes the getters return the symbology lists, 1 the fixed-volume lists.
     */
    private int mCurrentState = STATE_SYMBOLOGY;
    /**
     * Once true, setFixVolumeChildList changes only the values of existing children and no longer
     * adds or renames them.
     */
    private boolean mIsDataLoadComplete = false;

    private int mProfileState = Constants.STATE_PROFILE_NORMAL;

    /**
     * Pairs an item ID with its caret-separated option string.
     */
    public static class ChoiceOptionData {
        int mId = -1;
        int mOptionId = OPTION_NORMAL;
        String mData = "";
        public ChoiceOptionData(int id, String data, int optionId) {
            mId = id;
            mData = data;
            mOptionId = optionId;
        }
    }

    private ArrayList<SymbologyData> mFullSymbologyData = null;

    public CustomDataManager() {
        // Assigned before initialize because initialize calls getInstance, which then returns this
        // object instead of building another.
        mInstance = this;
        initialize();
    }

    public static CustomDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new CustomDataManager();
        }
        return mInstance;
    }

    private static CustomDataManager mInstance = null;

    /**
     * Discards all lists and counters and rebuilds the fixed-volume headers from the name table of
     * the current module; the symbology lists stay empty until a load fills them.
     */
    public void initialize() {
        if (mSymbologyGroupList != null) {
            mSymbologyGroupList.clear();
        }
        if (mSymbologyChildList != null) {
            mSymbologyChildList.clear();
        }
        mSymbologyGroupList = null;
        mSymbologyChildList = null;

        mSymbologyGroupList = new ArrayList<CustomDataManager.BarcodeSettingData>();
        mSymbologyChildList = new ArrayList<CustomDataManager.BarcodeSettingData[]>();
        mGroupIdCount = -1;
        mSavedGroupId = -1;

        if (mFixVolumeGroupList != null) {
            mFixVolumeGroupList.clear();
        }
        if (mFixVolumeChildList != null) {
            mFixVolumeChildList.clear();
        }

        mFixVolumeGroupList = null;
        mFixVolumeChildList = null;

        mFixVolumeGroupList = new ArrayList<CustomDataManager.BarcodeSettingData>();
        mFixVolumeChildList = new ArrayList<CustomDataManager.BarcodeSettingData[]>();
        // Resets the view to the symbology lists.
        setCurrentState(STATE_SYMBOLOGY);

        String []fixVolumeGroupNames = new String[0];

        String moduleType = CustomDataManager.getInstance().getModuleType();
        // Only the module strings SE4710, N6603 and EM3296 select a name table here; any other
        // module gets no fixed-volume groups.
        if (moduleType.equals( "SE4710")) {
            fixVolumeGroupNames = Constants.GROUP_FIX_VOLUME_NAMES_SE4710;
        } else if (moduleType.equals( "N6603")) {
            fixVolumeGroupNames = Constants.GROUP_FIX_VOLUME_NAMES_NX6603;
        } else if (moduleType.equals( "EM3296")) {
            fixVolumeGroupNames = Constants.GROUP_FIX_VOLUME_NAMES_EM3296;
        }

        // Each name becomes a placeholder header plus a one-element child array whose placeholder
        // ID is the group index; for example, three names give headers 0..2, each with one child.
        for (int i = 0; i < fixVolumeGroupNames.length; i++) {
            mFixVolumeGroupList.add(new BarcodeSettingData(i, Constants.TYPE_BARCODE, fixVolumeGroupNames[i], "", TYPE_NONE, OPTION_NORMAL));
            BarcodeSettingData [] tmp = new BarcodeSettingData[1];
            tmp[0] = new BarcodeSettingData(0, Constants.TYPE_BARCODE, "", "", TYPE_NONE, OPTION_NORMAL);
            tmp[0].mId = i;
            mFixVolumeChildList.add(tmp);
        }
        // Resets the child-placement counters so the next load starts at child 0 of a fresh group.
        mPreFixVolGroupIdx = -1;
        mFixVolChildIdx = 0;
        mFixVolGroupCnt = 0;

        if (mChoiceOptionList != null) {
            mChoiceOptionList.clear();
        }

        mChoiceOptionList = null;
        mChoiceOptionList = new ArrayList<ChoiceOptionData>();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int state) {
        mCurrentState = state;
    }

    public void setProfileState(int state) {
        mProfileState = state;
    }

    public int getProfileState() {
        return mProfileState;
    }

    public void setIsDataLoadComplete(boolean flag) {
        mIsDataLoadComplete = flag;
    }

    public boolean getIsDataLoadComplete() {
        return mIsDataLoadComplete;
    }

    /**
     * Places one fixed-volume item in its group: the module's ID table gives the group,
     * getFixVolumeChildIdx gives the slot, and the child array is grown or updated in place.
     */
    private void setFixVolumeChildList(int id, String name, String value, int paramType) {
        int groupIdx = -1;

        String moduleType = CustomDataManager.getInstance().getModuleType();
        if (moduleType.equals( "SE4710")) {
            groupIdx = getFixvolumeGroupIdx(id);
        } else if (moduleType.equals( "N6603")) {
            groupIdx = getHoneywellFixvolumeGroupIdx(id);
        } else if (moduleType.equals( "EM3296")) {
            groupIdx = getNewLandFixvolumeGroupIdx(id);
        }

        // IDs missing from the module's table, or any ID of a module without one, map to -1 and
        // are not stored.
        if (groupIdx == -1) {
            return;
        }

        // Called only after the group index is known, because it compares that index with the
        // previous item's group.
        int childIdx = getFixVolumeChildIdx(groupIdx, id);

        BarcodeSettingData [] child = mFixVolumeChildList.get(groupIdx);
        if (getIsDataLoadComplete() == false) {
            // When the slot lies past the array's end, the array is copied into a larger one sized
            // to hold it; for example, a length-1 array with childIdx 1 becomes length 2 with the
            // new item at index 1.
            if (child.length - 1 < childIdx) {
                BarcodeSettingData [] tmpChild = new BarcodeSettingData[childIdx + 1];
                for (int i = 0; i < child.length; i++) {
                    tmpChild[i] = child[i];
                }
                tmpChild[childIdx] = new BarcodeSettingData(id, Constants.TYPE_BARCODE, name, value, paramType, OPTION_NORMAL);
                mFixVolumeChildList.set(groupIdx, tmpChild);
            } else {
                // An existing slot, such as the placeholder at index 0 from initialize, is filled
                // in place so references to the array stay valid.
                BarcodeSettingData tmp = child[childIdx];
                tmp.mId = id;
                tmp.mName = name;
                tmp.mParamType = paramType;
                tmp.mValue = value;
            }
        } else {
            // After loading finishes, only the value is refreshed; name, ID and type keep what the
            // load stored.
            BarcodeSettingData tmp = child[childIdx];
            tmp.mValue = value;
        }
    }

    /**
     * Extra symbology children that createBarcodeData inserts for SE4710; it reads indexes 0, 1
     * and 2, so this list needs at least three entries before those names arrive.
     */
    ArrayList<BarcodeSettingData> newSymbolChild = new ArrayList<BarcodeSettingData>();
    public void createNewSymbolChild(SettingListItem mSetData) {
        int type = mSetData.mType;
        String name = mSetData.mName;
        String value = mSetData.mValue;
        int itemId = mSetData.mOptionInt1;
        int paramType = mSetData.mOptionInt2;

        // Item ID 165 clears the list, so a pass that begins with that item rebuilds it rather
        // than adding to the end.
        if (itemId == 165) {
            newSymbolChild.clear();
        }

        BarcodeSettingData data = new BarcodeSettingData(itemId, type, name, value, paramType, OPTION_NORMAL);
        Debug.logV("newSymbolChild added = " + name);
        newSymbolChild.add(data);
    }

    // IDs from 500 on belong to the fixed-volume settings
    private int getStateFromID(int id) {
        int state = STATE_SYMBOLOGY;
        if (id >= 500) state = STATE_FIX_VOLUME;

        return state;
    }

    /**
     * Children gathered for the current symbology group; they are copied into an array when the
     * next group starts or the last item arrives.
     */
    ArrayList<BarcodeSettingData> tempChildList = new ArrayList<BarcodeSettingData>();
    /**
     * Adds the item at position pos of a load; pos 0 resets the per-load state, and isLast flushes
     * the final symbology group.
     */
    public void createBarcodeData(int pos, SettingListItem mSetData, boolean isLast) {
        int type = mSetData.mType;
        String name = mSetData.mName;
        String value = mSetData.mValue;
        int itemId = mSetData.mOptionInt1;
        int paramType = mSetData.mOptionInt2;
        int groupId = mSetData.mOptionInt3;
        String choiceOptions = mSetData.mOptionStr1;

        boolean startNewGroup = false;

        // The choice-option list is not cleared here, so entries from earlier loads stay ahead of
        // new ones with the same ID.
        if (pos == 0) {
            if (tempChildList != null) {
                tempChildList.clear();
            }

            tempChildList = null;
            tempChildList = new ArrayList<CustomDataManager.BarcodeSettingData>();
            mSymbologyGroupList.clear();
            mSymbologyChildList.clear();
            mGroupIdCount = -1;
            mSavedGroupId = -1;
            mFixVolGroupCnt = 0;
            mFixVolChildIdx = 0;
            mPreFixVolGroupIdx = -1;
        }

        // A group boundary is any change of group ID from the previous stored item.
        if (mSavedGroupId != groupId) {
            startNewGroup = true;
        }
        if (startNewGroup == true) {
            // These names never start a group, even when their group ID differs, so they join the
            // group already open.
            if (name.equals("Intent Action Extra Name")
                    || name.equals("Keyboard Type")
                    || name.equals("Decoding Type")
                    || name.equals("EAN8 Transmit Check Digit")
                    || name.equals("EAN13 Transmit Check Digit")
                    || name.equals("Scan Interval Time")
                    || name.equals("Linked QR Mode")
                    ) {
                startNewGroup = false;
            }
        }


        BarcodeSettingData data = new BarcodeSettingData(itemId, type, name, value, paramType, OPTION_NORMAL);
        int state = getStateFromID(itemId);
        switch(state) {
            case STATE_SYMBOLOGY:
                    // A group's header also becomes its first child; the earlier group's collected
                    // children are closed into an array first. Example: group IDs 1,1,2 with the
                    // last one flagged give headers [A,C] and child arrays [[A,B],[C]].
                    if (startNewGroup == true) {
                        mSymbologyGroupList.add(data);
                        if (tempChildList.size() > 0) {
                            BarcodeSettingData []item = new BarcodeSettingData[tempChildList.size()];
                            for (int i = 0; i < tempChildList.size(); i++) {
                                item[i] = tempChildList.get(i);
                            }
                            mSymbologyChildList.add(item);
                        }
                        tempChildList.clear();
                        tempChildList.add(data);

                        if (isLast == true) {
                            Debug.logI("[G] isLastSymbology");
                            BarcodeSettingData []item = new BarcodeSettingData[tempChildList.size()];
                            for (int i = 0; i < tempChildList.size(); i++) {
                                item[i] = tempChildList.get(i);
                            }
                            mSymbologyChildList.add(item);
                            tempChildList.clear();
                        }
                    } else {
                        Debug.logE("[CHILD] " + data.mName);
                        // These three names are excluded from the child list, though their option
                        // strings are still recorded below.
                        if (data.mName.equals("EAN8 Transmit Check Digit")
                                || data.mName.equals("EAN13 Transmit Check Digit")
                                || data.mName.equals("Linked QR Mode")
                                ) {
                        } else {
                            tempChildList.add(data);
                        }

                            // The final item flushes whatever the group has collected, even when
                            // the item itself was excluded.
                            if (isLast == true) {
                                BarcodeSettingData []item = new BarcodeSettingData[tempChildList.size()];
                                for (int i = 0; i < tempChildList.size(); i++) {
                                    item[i] = tempChildList.get(i);
                                }
                                mSymbologyChildList.add(item);
                                tempChildList.clear();
                            }
                    }

                    {
                        // For SE4710, the next prepared extra child from createNewSymbolChild
                        // follows each of these three items in the same group.
                        String moduleType = CustomDataManager.getInstance().getModuleType();
                        if (moduleType.equals( "SE4710")) {
                            if (data.mName.equals("EAN8 Extend")) {
                                tempChildList.add(newSymbolChild.get(0));
                            }
                            if (data.mName.equals("EAN13")) {
                                tempChildList.add(newSymbolChild.get(1));
                            }
                            if (data.mName.equals("QR CODE Inverse")) {
                                tempChildList.add(newSymbolChild.get(2));
                            }
                        }
                    }

                break;
            case STATE_FIX_VOLUME:
                // A flagged fixed-volume item closes the last symbology group if it is still open.
                if (isLast == true && tempChildList.size() > 0) {
                    mSymbologyChildList.add(tempChildList.toArray(new BarcodeSettingData[tempChildList.size()]));
                    tempChildList.clear();
                }
                if (startNewGroup == true) {
                    // New fixed-volume headers overwrite the placeholders in order; once every
                    // placeholder is used, further group-starting items are dropped.
                    if (mFixVolGroupCnt < mFixVolumeGroupList.size()) {

                        if (name.equals("Use Timeout") ||
                                name.equals("Capture File Setting") ||
                                name.equals("Capture File Path") ||
                                name.equals("Capture Aimer") ||
                                name.equals("Capture Illumination") ||
                                name.equals("Illumination Level")
                        ) {
                            // Returning here skips the child placement, the option string and the
                            // mSavedGroupId update, so the next item with this group ID is again
                            // treated as a new group.
                            return;
                        } else {
                            mFixVolumeGroupList.set(mFixVolGroupCnt, data);
                            mFixVolGroupCnt++;
                        }

                    } else {
                        return;
                    }
                }
                // Also runs for header items, so each header is stored again as a child of its own
                // group.
                setFixVolumeChildList(itemId, name, value, paramType);
                break;
        }
        pushChoiceOptionItems(new ChoiceOptionData(itemId, choiceOptions, OPTION_NORMAL));
        // Saved last, so the next call compares against this item's group ID.
        mSavedGroupId = groupId;
    }

    /**
     * Fixed-volume IDs go through the SE4710 table, which advances mGroupIdCount for group-opening
     * IDs; any other ID is returned as it is.
     */
    private int getBarcodeGroupId(int id) {

        int ret = id;
        if (getStateFromID(id) == STATE_FIX_VOLUME) {
            ret = getFixvolumeGroupIdx(id);
        }

        return ret;
    }

    // Some items are placed at a fixed child position of their group
    private int getFixVolumeChildIdx(int groupIdx, int id) {
        int ret = -1;

        if (id == 575 && groupIdx == Constants.intent_action_groupID) {
            // The fixed slot is also stored in mFixVolChildIdx, so a following sequential item in
            // the same group gets the slot after it.
            mFixVolChildIdx = 2;
            ret = mFixVolChildIdx;
        } else if (id == 577 && groupIdx == Constants.datawedge_mode_groupID) {
            mFixVolChildIdx = 2;
            ret = mFixVolChildIdx;
        } else if (id == 578 && groupIdx == Constants.datawedge_mode_groupID) {
            mFixVolChildIdx = 3;
            ret = mFixVolChildIdx;
        } else if (id == 581 && groupIdx == Constants.trigger_mode_groupID) {
            mFixVolChildIdx = 4;
            ret = mFixVolChildIdx;

        } else {
            // Sequential placement: 0 on a group change, otherwise one more than the last slot.
            // For example, three items in group 3 get 0, 1 and 2, and the next item in group 4
            // gets 0.
            if (mPreFixVolGroupIdx == groupIdx) {
                mFixVolChildIdx++;
            } else {
                mFixVolChildIdx = 0;
            }

            mPreFixVolGroupIdx = groupIdx;
            ret = mFixVolChildIdx;
        }

        return ret;
    }

    /**
     * N6603 table: IDs that open a group increment mGroupIdCount, the others reuse the current
     * group, and unlisted IDs such as 504 return -1.
     */
    private int getHoneywellFixvolumeGroupIdx(int id) {
        int groupIdx = -1;

        switch(id) {
            case 500:
            case 501:
            case 502:
            case 503:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;

                break;
            case 506:
                groupIdx = mGroupIdCount;

                break;
            case 543:
            case 544:
            case 545:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;

                break;
            case 547:
                groupIdx = mGroupIdCount;

                break;

            case 570:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                // Remembered so ID 575 can go back to this group after later groups have opened.
                Constants.intent_action_groupID = mGroupIdCount;

                break;
            case 571:
                groupIdx = mGroupIdCount;
                break;
            case 575:
                groupIdx = Constants.intent_action_groupID;
                break;

            case 700:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;
            case 701:
            case 702:
            case 703:
            case 704:
                groupIdx = mGroupIdCount;
                break;

        }

        return groupIdx;
    }

    /**
     * EM3296 table; besides the intent-action group, it records the group of ID 545 so IDs 577 and
     * 578 can return to it.
     */
    private int getNewLandFixvolumeGroupIdx(int id) {
        int groupIdx = -1;

        switch(id) {
            case 500:
            case 501:
            case 502:
            case 503:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;

                break;
            case 504:
            case 505:
            case 506:
                groupIdx = mGroupIdCount;

                break;
            case 543:
            case 544:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 545:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                Constants.datawedge_mode_groupID = mGroupIdCount;
                break;

            case 547:
                groupIdx = mGroupIdCount;
                break;

            case 548:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 570:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                Constants.intent_action_groupID = mGroupIdCount;
                break;

            case 571:
                groupIdx = mGroupIdCount;
                break;
                
            case 575:
                groupIdx = Constants.intent_action_groupID;
                break;

            case 577:
            case 578:
                groupIdx = Constants.datawedge_mode_groupID;
                break;

            case 580:
            case 583:
            case 584:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;
        }

        return groupIdx;
    }

    /**
     * SE4710 table; it also records the group of ID 503 for ID 581, which getFixVolumeChildIdx
     * then puts at slot 4.
     */
    private int getFixvolumeGroupIdx(int id) {
        int groupIdx = -1;

        switch(id) {
            case 500:
            case 501:
            case 502:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;

                break;
            case 503:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                Constants.trigger_mode_groupID = mGroupIdCount;

                break;
            case 504:
            case 505:
            case 506:
                groupIdx = mGroupIdCount;

                break;
            case 543:
            case 544:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 545:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                Constants.datawedge_mode_groupID = mGroupIdCount;
                break;

            case 547:
                groupIdx = mGroupIdCount;
                break;
            case 548:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 570:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                Constants.intent_action_groupID = mGroupIdCount;
                break;

            case 571:
                groupIdx = mGroupIdCount;
                break;

            case 572:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 573:
            case 574:
                groupIdx = mGroupIdCount;
                break;

            case 575:
                groupIdx = Constants.intent_action_groupID;
                break;

            case 576:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 577:
            case 578:
                groupIdx = Constants.datawedge_mode_groupID;
                break;

            case 579:
            case 580:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

            case 581:
                groupIdx = Constants.trigger_mode_groupID;
                break;

            case 582:
            case 585:
            case 586:
                mGroupIdCount++;
                groupIdx = mGroupIdCount;
                break;

        }

        return groupIdx;
    }

    private void pushChoiceOptionItems(ChoiceOptionData data) {
        mChoiceOptionList.add(data);

    }

    /**
     * Splits the first stored option string with a matching ID on '^', which is escaped because
     * split takes a regular expression. For example, "Off^On^Auto" gives [Off, On, Auto], and
     * split drops trailing empty parts, so "A^^" gives [A].
     */
    public ArrayList<String> getChoiceOptionData(int id) {
        ArrayList<String> ret = new ArrayList<String>();

        String []tmp = null;
        for (int i = 0; i < mChoiceOptionList.size(); i++) {
            ChoiceOptionData data = mChoiceOptionList.get(i);
            if (data.mId == id) {
                tmp = data.mData.split("\\^");
                break;
            }
        }

        for (int j = 0; j < tmp.length; j++) {
            ret.add(tmp[j]);
        }

        return ret;
    }

    private static final int STATE_SYMBOLOGY = 0x00;
    private static final int STATE_FIX_VOLUME = 0x01;

    /**
     * Returns the live list, not a copy, so caller changes affect this manager; any state other
     * than 0 or 1 returns null.
     */
    public ArrayList<BarcodeSettingData> getGroupListDB() {
        ArrayList<BarcodeSettingData> ret = null;
        switch (getCurrentState()) {
            case STATE_SYMBOLOGY:
                ret = mSymbologyGroupList;
                break;

            case STATE_FIX_VOLUME:
                ret = mFixVolumeGroupList;
                break;
        }

        return ret;
    }

    /**
     * A state other than 0 or 1 returns the fresh empty list created above.
     */
    public ArrayList<BarcodeSettingData[]> getChildListDB() {
        ArrayList<BarcodeSettingData[]> ret = new ArrayList<BarcodeSettingData[]>();
        switch (getCurrentState()) {
            case STATE_SYMBOLOGY:
                ret = mSymbologyChildList;
                break;

            case STATE_FIX_VOLUME:
                ret = mFixVolumeChildList;
                break;
        }

        return ret;
    }

    private static final int TYPE_NONE = 2;

    /**
     * Already built lists keep their old layout; a new module takes effect on the next initialize
     * or load, and setting it before the first getInstance lets construction use it.
     */
    public void setModuleType(String moduleType) {
        MODULE = moduleType;
    }

    public String getModuleType() {
        return MODULE;
    }

    /**
     * Only module SE4500 maps these four mode IDs; every other module or ID returns -1.
     */
    public int getModeId(int mode) {
        if("SE4500".equals(MODULE)){
            switch(mode){
                case 504 :
                    return 306;
                case 505 :
                    return 298;
                case 506 :
                    return 136;
                case 507 :
                    return 137;
            }
        }

        return -1;
    }

    /**
     * The codes are not contiguous: 15, 18 and 21 to 23 have no entry.
     */
    private void createFullSymbologyData() {
        mFullSymbologyData = new ArrayList<SymbologyData>();

        mFullSymbologyData.add(new SymbologyData("UPC_A", 1));
        mFullSymbologyData.add(new SymbologyData("UPC_E", 2));
        mFullSymbologyData.add(new SymbologyData("UPC_E1", 3));
        mFullSymbologyData.add(new SymbologyData("EAN8", 4));
        mFullSymbologyData.add(new SymbologyData("EAN13", 5));
        mFullSymbologyData.add(new SymbologyData("BOOKLAND", 6));
        mFullSymbologyData.add(new SymbologyData("SUPPLEMENTAL_CODE", 7));
        mFullSymbologyData.add(new SymbologyData("CODE39", 8));
        mFullSymbologyData.add(new SymbologyData("CODE93", 9));
        mFullSymbologyData.add(new SymbologyData("CODE128", 10));
        mFullSymbologyData.add(new SymbologyData("INTERLEAVED2OF5", 11));
        mFullSymbologyData.add(new SymbologyData("CODABAR", 12));
        mFullSymbologyData.add(new SymbologyData("CODE11", 13));
        mFullSymbologyData.add(new SymbologyData("MSI", 14));
        mFullSymbologyData.add(new SymbologyData("PDF417", 16));
        mFullSymbologyData.add(new SymbologyData("ISBT128", 17));
        mFullSymbologyData.add(new SymbologyData("MATRIX2OF5", 19));
        mFullSymbologyData.add(new SymbologyData("DATAMATRIX", 20));
        mFullSymbologyData.add(new SymbologyData("QRCODE", 24));
    }

    /**
     * Built lazily on the first call and reused afterwards.
     */
    public ArrayList<SymbologyData> getFullSymbologyData() {
        if (mFullSymbologyData == null) {
            createFullSymbologyData();
        }
        return mFullSymbologyData;
    }

    /**
     * Converts the typed two-character sequences backslash-n, backslash-r and backslash-t into
     * real newline, carriage return and tab; replace works on literal text, not regular
     * expressions.
     */
    public String getRealText(String originTxt) {
        String retTxt = originTxt;

        retTxt = retTxt.replace("\\n", "\n");
        retTxt = retTxt.replace("\\r", "\r");
        retTxt = retTxt.replace("\\t", "\t");

        Debug.logD("getRealText originText : " + originTxt + " / realTxt : " + retTxt);

        return retTxt;
    }

    /**
     * Reverses getRealText so that control characters display as backslash sequences; for example,
     * "A", newline, "B" becomes A\nB with a literal backslash.
     */
    public String getReverseRealText(String originTxt) {
        String retTxt = originTxt;

        retTxt = retTxt.replace("\n", "\\n");
        retTxt = retTxt.replace("\r","\\r");
        retTxt = retTxt.replace("\t", "\\t");

        Debug.logD("getReverseRealText originText : " + originTxt + " / realTxt : " + retTxt);

        return retTxt;
    }

}
