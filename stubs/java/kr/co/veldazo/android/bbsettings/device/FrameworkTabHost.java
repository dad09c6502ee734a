/*
 * Part of the device stand-in: Robolectric's own TabHost shadow keeps the tabs in a list and never
 * builds the tab strip. These empty shadows (named in robolectric.properties) replace it, so the
 * framework's TabHost and TabSpec run as they do on the device.
 */
package kr.co.veldazo.android.bbsettings.device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
