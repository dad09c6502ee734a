/*
 * Holds the constants shared by the settings screens: setting category codes, parameter-kind
 * codes, tab and profile state codes, intent action strings, preference keys, numeric limits for
 * scan options, On/Off style value strings, and the row label lists for the Fix/Volume/Mode tab.
 * Most members are compile-time constants. The three group ID fields and the label arrays are
 * mutable statics, so any code that writes them changes what every other reader sees. The storage
 * root and profile path are computed once, when the class is first loaded. CommonDataFormat is a
 * plain record carrying one setting's type, name, value and generic option slots.
 */
package kr.co.veldazo.android.bbsettings.data;

import android.os.Environment;

import java.io.File;

public class Constants {

    /**
     * Category codes 0, 1 and 2 are all distinct, so one int field can select among them without
     * ambiguity.
     */
    public static final int TYPE_COMMON     = 0;
    public static final int TYPE_MSR        = 1;
    public static final int TYPE_BARCODE    = 2;

    /**
     * Codes for the kind of input a symbology parameter takes. The values are distinct but not
     * consecutive, since 3 and 8 are not assigned here, so code must compare against these names
     * rather than loop over a range.
     */
    public class Symbology {
        public static final int PARAM_INPUT_NUM     = 0;
        public static final int PARAM_CHOICE        = 1;
        public static final int PARAM_ENABLE        = 2;
        public static final int PARAM_INPUT_STR     = 4;
        public static final int PARAM_INPUT_PATH    = 5;
        public static final int PARAM_INPUT_NUM_2   = 6;
        public static final int PARAM_INPUT_NUM_3   = 7;
        public static final int PARAM_REVISION      = 9;
    }



    /**
     * Each tab state equals that tab's position in TAB_TITLE_NAMES: 0 is "Symbology" and 1 is
     * "Fix/Volume/Mode".
     */
    public static final int STATE_SYMBOLOGY     = 0;
    public static final int STATE_FIX_VOLUME    = 1;

    public static final int    REQUEST_CODE             = 100;
    public static final String SHARED_PACKAGE_NAME      = "kr.co.veldazo.android.bbapi.barcodeservice";
    /**
     * Android matches intent actions by exact string equality, so these texts must agree character
     * for character with the other side of each broadcast or filter.
     */
    public static final String ACTION_BBSETTINGS_START  = "kr.co.veldazo.android.bbapi.action.BBSETTINGS_START";
    public static final String ACTION_BBSETTINGS_END    = "kr.co.veldazo.android.bbapi.action.BBSETTINGS_END";
    public static final String ACTION_MSR_SETTING_CHANGED = "kr.co.veldazo.android.bbapi.action.MSR_SETTING_CHANGED";
    public static final String ACTION_BARCODE_SETTING_CHANGED = "kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED";
    public static final String ACTION_BARCODE_DB_SETTING_COMPLETE = "kr.co.veldazo.android.bbapi.action.BARCODE_DB_SETTING_COMPLETE";


    public static final String PREF_PROFILE_NAME            = "ProfileName";
    public static final String PREF_PROFILE_PATH            = "ProfilePath";
    public static final String PREF_PROFILE_KEY             = "SelectedProfileName";
    public static final String PREF_PROFILE_SYSTEM_CURRENT_PROFILE = "Current profile";

    /**
     * Profile screen states 10 to 12 do not overlap the tab states 0 and 1, so one int can hold
     * either kind without ambiguity.
     */
    public static final int STATE_PROFILE_NORMAL = 10;
    public static final int STATE_PROFILE_DELETE = 11;
    public static final int STATE_PROFILE_SAVE   = 12;

    /**
     * This is read once during class initialization, so the path stays fixed for the life of the
     * process, even if external storage changes later.
     */
    public static final String mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * -1 is the sentinel for an absent or invalid int, and the three group ID fields below start
     * at this same value.
     */
    public static final int WRONG_VALUE = -1;

    public static final String PROFILE_DIR = "Profile";

    /**
     * For a root R this is R + "/" + "Profile", because File.separator is "/" on Android.
     */
    public static final String PROFILE_FILE_PATH = mRoot + File.separator	+ PROFILE_DIR;

    /**
     * These are limits for user-entered numeric options: the multi-read count runs 1 to 10, the
     * inter-character delay goes up to 1000, and symbology text is at most 500 long. Whether each
     * bound is inclusive is decided where it is compared.
     */
    public static final int MAX_MULTI_BARCODE_TO_READ = 10;
    public static final int MIN_MULTI_BARCODE_TO_READ = 1;
    public static final int MAX_INTER_CHARACTER_DELAY = 1000;
    public static final int MAX_SYMBOLOGY_LEN = 500;
    public static final String EMPTY_VALUE = "";
    /**
     * This is a regular expression, not a literal, because the caret must be escaped for
     * String.split to match a literal "^". For example, "A^B^C".split(SPLITTER) gives {"A", "B",
     * "C"}.
     */
    public static final String SPLITTER = "\\^";

    /**
     * The default of 3000 lies inside the range 500 to 10000, so it always passes a check against
     * MIN_DECODE_TIMEOUT and MAX_DECODE_TIMEOUT.
     */
    public static final int DEFAULT_DECODE_TIMEOUT = 3000;
    public static final int MIN_DECODE_TIMEOUT = 500;
    public static final int MAX_DECODE_TIMEOUT = 10000;

    public static final int MAX_SCAN_INTERVAL_TIME = 3000;

    /**
     * These values are stored and compared as text, so case must match exactly: under
     * String.equals, "On" is not equal to "on".
     */
    public static final String PARAM_ON 			= "On";
    public static final String PARAM_OFF 			= "Off";

    public static final String PARAM_ENABLE 		= "Enable";
    public static final String PARAM_DISABLE 		= "Disable";

    public static final String PARAM_RIGHT_HANDED 	= "Right-handed";
    public static final String PARAM_LEFT_HANDED 	= "Left-handed";
    public static final String PARAM_ALL_HANDED 	= "All-handed";

    /**
     * These mutable statics stay at -1 until some code assigns them, so a reader should treat -1
     * as not yet set.
     */
    public static int datawedge_mode_groupID 	= -1;
    public static int intent_action_groupID 	= -1;
    public static int trigger_mode_groupID 		= -1;


    public static final String[] TAB_TITLE_NAMES    = {"Symbology", "Fix/Volume/Mode",};

    /**
     * There is one row label array per variant, named by its suffix. The arrays differ in length
     * and content, and not every one ends with "User's handed Setting".
     */
    public static String[] GROUP_FIX_VOLUME_NAMES_SE4500 =	{"DataWedge",
                                                            "Prefix",
                                                            "Suffix",
                                                            "Postamble",
                                                            "Subamble",
                                                            "Sound",
                                                            "Trigger Mode",
                                                            "User's handed Setting"};

    public static String[] GROUP_FIX_VOLUME_NAMES_N5600 = 	{"DataWedge",
                                                            "Prefix",
                                                            "Suffix",
                                                            "Postamble",
                                                            "Subamble",
                                                            "Sound",
                                                            "Trigger Mode",
                                                            "2DPQA",
                                                            "Decode Centering window",
                                                            "Decode option",
                                                            "Exposure",
                                                            "Lights",
                                                            "OCR",
                                                            "User's handed Setting"};

    public static String[] GROUP_FIX_VOLUME_NAMES_SE950 = 	{"DataWedge",
                                                            "Prefix",
                                                            "Suffix",
                                                            "Postamble",
                                                            "Subamble",
                                                            "Sound",
                                                            "Trigger Mode",
                                                            "User's handed Setting"};



    public static String[] GROUP_FIX_VOLUME_NAMES_SE4710 =	{"DataWedge",
                                                            "Prefix",
                                                            "Suffix",
                                                            "Postamble",
                                                            "Subamble",
                                                            "Sound",
                                                            "Trigger Mode",
                                                            "PickList Mode",
                                                            "Intent Action",
                                                            "Multi Decode",
                                                            "FNC1",
                                                            "Transmit Code ID Character",
                                                            "Inter Character Delay",
                                                            "No Read Message",
                                                            "Fuzzy 1D Processing",
                                                            "Mobile phone display mode"};

    public static String[] GROUP_FIX_VOLUME_NAMES_NX6603 =	{"DataWedge",
                                                            "Prefix",
                                                            "Suffix",
                                                            "Postamble",
                                                            "Subamble",
                                                            "Sound",
                                                            "Trigger Mode",
                                                            "Center Window",
                                                            "Intent Action"};

    /**
     * Here "PickList Mode" comes before "Trigger Mode", so "Trigger Mode" sits at index 7 instead
     * of 6 as in the other arrays. An index is therefore meaningful only against the array it came
     * from.
     */
    public static String[] GROUP_FIX_VOLUME_NAMES_EM3296 =	{"DataWedge",
                                                            "Prefix",
                                                            "Suffix",
                                                            "Postamble",
                                                            "Subamble",
                                                            "Sound",
                                                            "PickList Mode",
                                                            "Trigger Mode",
                                                            "Intent Action",
                                                            "Inter Character Delay",
                                                            "Leading Zeros",
                                                            "Last digit"};



    /**
     * Plain record for one setting: mType is the category, mName and mValue are the label and
     * current value, and the four int and two String option slots carry extra data. It holds the
     * same data as SettingListItem except for the index. Fields are public and mutable, and the
     * only constructor overwrites every initializer.
     */
    public static class CommonDataFormat {
        public int mType = 0;
        public int mOptionInt1 = 0;
        public int mOptionInt2 = 0;
        public int mOptionInt3 = 0;
        public int mOptionInt4 = 0;
        public String mName = null;
        public String mValue = null;
        public String mOptionStr1 = null;
        public String mOptionStr2 = null;

        /**
         * Arguments come in the order type, name, value, four ints, then two strings. Adjacent
         * arguments of the same type can be swapped by mistake and still compile.
         */
        public CommonDataFormat(int type, String name, String value, int optionInt1, int optionInt2, int optionInt3, int optionInt4, String optionStr1, String optionStr2) {
            mType 		    = type;
            mName 		    = name;
            mValue 		    = value;
            mOptionInt1     = optionInt1;
            mOptionInt2     = optionInt2;
            mOptionInt3     = optionInt3;
            mOptionInt4     = optionInt4;
            mOptionStr1     = optionStr1;
            mOptionStr2     = optionStr2;
        }

    }

}
