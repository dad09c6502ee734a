/*
 * Hands a TabHost a new, empty View built on the stored context for every tab, whatever its tag.
 */
package kr.co.veldazo.android.bbsettings;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class DummyTabContent implements TabHost.TabContentFactory {
    private Context mContext;

    public DummyTabContent(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag)
    {
        View v = new View(mContext);
        return v;
    }
}
