/*
 * Covers how the settings activity starts for each module: launcher resolution, the seeded profile
 * files, the group names on both tabs for models "1" (SE4710) and "0" (EM3296), closing when the
 * system profile is missing, a partial profile read, grouping in CustomDataManager, and the custom
 * code tab. settingView and groupNames are shared with the other test classes. controller is set
 * only by open(), so tearDown destroys an activity only when one was built that way.
 */
package kr.co.veldazo.android.bbsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.data.JsonManager;
import kr.co.veldazo.android.bbsettings.data.SettingListItem;
import kr.co.veldazo.android.bbsettings.device.Device;
import kr.co.veldazo.android.bbsettings.settinglist.SettingView;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private ActivityController<BBSettingsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        JsonManager.destroy();
    }

    /**
     * The setting list is taken as the first child of the listlayout frame.
     */
    static SettingView settingView(Activity activity) {
        FrameLayout list = activity.findViewById(R.id.listlayout);
        return (SettingView) list.getChildAt(0);
    }

    /**
     * Each group name is followed by '|', for example "UPC-A|UPC-E|", so startsWith checks can
     * match whole names.
     */
    static String groupNames(Activity activity) {
        ExpandableListAdapter adapter = settingView(activity).getExpandableListAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.append(((CustomDataManager.BarcodeSettingData) adapter.getGroup(i)).mName).append('|');
        }
        return names.toString();
    }

    private BBSettingsActivity open(String model) throws Exception {
        Device.install(model);
        controller = Robolectric.buildActivity(BBSettingsActivity.class).setup();
        return controller.get();
    }

    @Test
    public void launcherOpensSeededSymbologyOnSE4710() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("kr.co.veldazo.android.bbsettings");
        // The launcher intent for the package must resolve to BBSettingsActivity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(BBSettingsActivity.class.getName(), info.activityInfo.name);

        BBSettingsActivity activity = open("1");
        assertFalse(activity.isFinishing());
        assertEquals("SE4710", CustomDataManager.getInstance().getModuleType());
        // Setup seeds the current and the default profile under /data/barcode.
        assertTrue(new File("/data/barcode/BBProfile.json").exists());
        assertTrue(new File("/data/barcode/BBProfileDefault.json").exists());
        assertEquals("[ Current profile ] is applied.",
                ((TextView) activity.findViewById(R.id.selProfileName)).getText().toString());
        assertTrue(groupNames(activity).startsWith("UPC-A|UPC-E|"));
        assertTrue(CustomDataManager.getInstance().getIsDataLoadComplete());
    }

    private static SettingListItem item(int id, int group) {
        // id fills optionInt1 and group fills optionInt3, in the field order of the profile JSON:
        // type 2, name, value "1", optionInt2 2, optionInt4 0, optionStr1 "", optionStr2 "3",
        // after a leading 0.
        return new SettingListItem(0, 2, "Item " + id, "1", id, 2, group, 0, "", "3");
    }

    @Test
    public void modulesWithoutTheirOwnLastSymbologyItem() {
        CustomDataManager data = CustomDataManager.getInstance();
        // The singleton's module is saved and restored in finally, so the later tests see the real
        // module.
        String module = data.getModuleType();
        try {
            data.setModuleType("SE4500"); // no fixed-volume name table
            data.initialize();
            data.setModuleType("N6603"); // flags its first fixed-volume item, 500, as the last
            data.initialize();
            // Items 1 and 2 share group 1, item 3 is in group 2, and item 500 in group 30 is
            // passed true.
            data.createBarcodeData(0, item(1, 1), false);
            data.createBarcodeData(1, item(2, 1), false);
            data.createBarcodeData(2, item(3, 2), false);
            data.createBarcodeData(3, item(500, 30), true);
            // Two groups and two child arrays, the second with one child: the flagged item 500
            // adds no third group.
            assertEquals(2, data.getGroupListDB().size());
            assertEquals(2, data.getChildListDB().size());
            assertEquals(1, data.getChildListDB().get(1).length);
        } finally {
            data.setModuleType(module);
        }
    }

    @Test
    public void fixedTabShowsModuleGroupsOnEM3296() throws Exception {
        // Model "0" installs the EM3296 module.
        BBSettingsActivity activity = open("0");
        assertEquals("EM3296", CustomDataManager.getInstance().getModuleType());
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // The second tab lists the twelve fixed groups in this order.
        assertEquals("DataWedge|Prefix|Suffix|Postamble|Subamble|Sound|PickList Mode|Trigger Mode|"
                + "Intent Action|Inter Character Delay|Leading Zeros|Last digit|", groupNames(activity));
        tabs.setCurrentTab(0);
        assertTrue(groupNames(activity).startsWith("UPC-A|"));
    }

    @Test
    public void missingProfileShowsToastAndCloses() throws Exception {
        Device.install("1");
        // Without the system profile, setup shows the failed-to-load toast and finishes.
        new File("/system/etc/BBProfile.json").delete();
        Activity activity = Robolectric.buildActivity(BBSettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileReadKeepsItemsBeforeABrokenOne() throws Exception {
        Device.install("1");
        // The second entry lacks most fields, so reading must fail at it.
        Files.write(Paths.get("/data/barcode/BBProfile.json"), ("[{\"type\":2,\"name\":\"UPC-A\",\"value\":\"1\","
                + "\"optionInt1\":1,\"optionInt2\":2,\"optionInt3\":1,\"optionInt4\":0,\"optionStr1\":\"\",\"optionStr2\":\"3\"},"
                + "{\"type\":2,\"name\":\"UPC-E\"}]").getBytes());
        ArrayList<SettingListItem> items = new ArrayList<>();
        ArrayList<SettingListItem> defaults = new ArrayList<>();
        // The read still reports success, keeping only the item before the broken one.
        assertTrue(JsonManager.getInstance().loadFromProfile(items, defaults));
        assertEquals(1, items.size());
        assertEquals("UPC-A", defaults.get(0).mName);
        // The default entry is a separate object from the current one, so editing one leaves the
        // other unchanged.
        assertFalse(items.get(0) == defaults.get(0));
    }

    @Test
    public void customCodeTabLocksOnRightCodeAndGoOpensCustomizing() throws Exception {
        BBSettingsActivity activity = open("1");
        // Calls the tab listener directly with tag "2" to show the custom code tab.
        activity.mTabChangeListener.onTabChanged("2");
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = activity.findViewById(R.id.pw_edit1);
        code.setText("12345678");
        // A wrong code is cleared at once.
        assertEquals("", code.getText().toString());
        activity.findViewById(R.id.customgobtn).performClick();
        // With no accepted code, the go button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The accepted code locks the field and sets its background to the rgb_0_150_32 color.
        code.setText("77309699");
        assertFalse(code.isEnabled());
        assertEquals(activity.getColor(R.color.rgb_0_150_32), ((ColorDrawable) code.getBackground()).getColor());
        activity.findViewById(R.id.customgobtn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.veldazo.android.customizing.MainActivity", started.getComponent().getClassName());
        // The started activity is told it was called from BBSettings.
        assertEquals("BBSettings", started.getStringExtra("call"));

        // The clear button unlocks and empties the field again.
        activity.findViewById(R.id.customclearbtn).performClick();
        assertTrue(code.isEnabled());
        assertEquals("", code.getText().toString());
    }
}
