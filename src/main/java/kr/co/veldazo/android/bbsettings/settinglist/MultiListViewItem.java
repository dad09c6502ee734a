/*
 * Holds the text of one list row; it stays null until setText is called.
 */
package kr.co.veldazo.android.bbsettings.settinglist;

/**
 * One text row of MultiListViewAdapter.
 */
public class MultiListViewItem {
    private String mText;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
