/*
 * Represents one row of a settings list: the setting's position, category, name, value and generic
 * option slots, plus a copy method and two text forms. getJSONString serialises everything except
 * mIndex into a flat object whose keys are the constants declared in the class.
 * getJSONStringToSend returns only the value.
 */
package kr.co.veldazo.android.bbsettings.data;

public class SettingListItem implements Cloneable {

	public int mIndex = 0;
	public int mType = 0;
	public String mName = null;
	public String mValue = null;
	public int mOptionInt1 = 0;
	public int mOptionInt2 = 0;
	public int mOptionInt3 = 0;
	public int mOptionInt4 = 0;
	public String mOptionStr1 = null;
	public String mOptionStr2 = null;

	public SettingListItem(int index, int type, String name, String value,
			int optionInt1, int optionInt2, int optionInt3, int optionInt4,
			String optionStr1, String optionStr2) {
		mIndex = index;
		mType = type;
		mName = name;
		mValue = value;
		mOptionInt1 = optionInt1;
		mOptionInt2 = optionInt2;
		mOptionInt3 = optionInt3;
		mOptionInt4 = optionInt4;
		mOptionStr1 = optionStr1;
		mOptionStr2 = optionStr2;
	}

	/**
	 * super.clone() already makes a field-by-field shallow copy, and the assignments that follow
	 * copy the same values again. Strings are immutable, so the original and the copy cannot
	 * affect each other through the shared String fields.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		SettingListItem item = (SettingListItem) super.clone();
		item.mIndex = mIndex;
		item.mType = mType;
		item.mName = mName;
		item.mValue = mValue;
		item.mOptionInt1 = mOptionInt1;
		item.mOptionInt2 = mOptionInt2;
		item.mOptionInt3 = mOptionInt3;
		item.mOptionInt4 = mOptionInt4;
		item.mOptionStr1 = mOptionStr1;
		item.mOptionStr2 = mOptionStr2;
		
		return item;
	}

	public static final String TYPE 		= "type";
	public static final String NAME 		= "name";
	public static final String VALUE 		= "value";
	public static final String OPTION_INT_1 = "optionInt1";
	public static final String OPTION_INT_2 = "optionInt2";
	public static final String OPTION_INT_3 = "optionInt3";
	public static final String OPTION_INT_4 = "optionInt4";
	public static final String OPTION_STR_1 = "optionStr1";
	public static final String OPTION_STR_2 = "optionStr2";

	private static final String SLASH_QUOTE = "\"";

	/**
	 * Builds the JSON text by concatenation, quoting only the string fields, and a null string
	 * prints as the word null inside quotes. For example, type 2, name Sound, value On, zero ints
	 * and null strings yield {"type":2, "name":"Sound", "value":"On", "optionInt1":0, ...,
	 * "optionStr2":"null"}.
	 */
	public String getJSONString() {
		String JSONString = "{" 
				+ SLASH_QUOTE + TYPE 		+ SLASH_QUOTE + ":" + mType + ", "
				+ SLASH_QUOTE + NAME 		+ SLASH_QUOTE + ":" + SLASH_QUOTE + mName + SLASH_QUOTE + ", "
				+ SLASH_QUOTE + VALUE 		+ SLASH_QUOTE + ":" + SLASH_QUOTE + mValue + SLASH_QUOTE + ", "
				+ SLASH_QUOTE + OPTION_INT_1+ SLASH_QUOTE + ":" + mOptionInt1 + ", "
				+ SLASH_QUOTE + OPTION_INT_2+ SLASH_QUOTE + ":" + mOptionInt2 + ", "
				+ SLASH_QUOTE + OPTION_INT_3+ SLASH_QUOTE + ":" + mOptionInt3 + ", "
				+ SLASH_QUOTE + OPTION_INT_4+ SLASH_QUOTE + ":" + mOptionInt4 + ", "
				+ SLASH_QUOTE + OPTION_STR_1+ SLASH_QUOTE + ":" + SLASH_QUOTE + mOptionStr1 + SLASH_QUOTE + ", "
				+ SLASH_QUOTE + OPTION_STR_2+ SLASH_QUOTE + ":" + SLASH_QUOTE + mOptionStr2 + SLASH_QUOTE
				+ "}";


		return JSONString;
	}

	/**
	 * Returns just mValue without any JSON wrapping, and this may be null.
	 */
	public String getJSONStringToSend() {
			return mValue;
	}

}
