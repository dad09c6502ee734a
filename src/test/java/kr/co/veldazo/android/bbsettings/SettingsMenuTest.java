/*
 * Exercises the settings screen's options menu on the module installed as "1": export to the
 * sdcard, load from the sdcard, and restore the default profile. click() fires a menu item and
 * idles, so each test asserts only after the item's posted work is done. Export writes EXPORT and
 * passes it to the media scanner; load reads that file back into the setting list; default resets
 * stored values and the enable switch, returns to the first tab, saves and broadcasts. tearDown
 * destroys the activity and the JsonManager singleton after every test.
 */
package kr.co.veldazo.android.bbsettings;

import static kr.co.veldazo.android.bbsettings.EditAndSaveTest.idle;
import static kr.co.veldazo.android.bbsettings.EditAndSaveTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TabHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.data.JsonManager;
import kr.co.veldazo.android.bbsettings.data.SettingListItem;
import kr.co.veldazo.android.bbsettings.device.Device;

/** The settings screen's export, load and default menu items, on SE4710. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * The file export writes and load reads.
     */
    private static final File EXPORT = new File(Device.SDCARD, "BBProfile.json");
    private ActivityController<BBSettingsActivity> controller;
    private BBSettingsActivity activity;

    @Before
    public void open() throws Exception {
        Device.install("1");
        controller = Robolectric.buildActivity(BBSettingsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        JsonManager.destroy();
    }

    private void click(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
    }

    @Test
    public void exportWritesFullListAndScansIt() {
        click(R.id.menu_export_profile_to_sdcard);
        assertEquals("Exported to sdcard", ShadowToast.getTextOfLatestToast());
        // The exported path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(EXPORT.getAbsolutePath()));
        ArrayList<SettingListItem> items = new ArrayList<>();
        assertTrue(JsonManager.getInstance().loadFromProfileInSdcard(items));
        // 187 is the size of the full list.
        assertEquals(187, items.size()); // every item, not only the module's
    }

    @Test
    public void loadReadsExportBackIntoTheList() throws Exception {
        click(R.id.menu_export_profile_to_sdcard);
        // Edits the export through JSON, so the change holds whatever the file's formatting.
        JSONArray json = new JSONArray(new String(Files.readAllBytes(EXPORT.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < json.length(); i++) {
            // 506 is Decode Timeout; only its value changes.
            if (json.getJSONObject(i).getInt("optionInt1") == 506) json.getJSONObject(i).put("value", "4000");
        }
        Files.write(EXPORT.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        click(R.id.menu_load_profile_from_sdcard);
        assertEquals("Load profile from SDCard", ShadowToast.getTextOfLatestToast());
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals("4000", ((CustomDataManager.BarcodeSettingData) SettingsScreenTest.settingView(activity)
                .getExpandableListAdapter().getChild(6, 3)).mValue); // Trigger Mode, Decode Timeout
    }

    @Test
    public void loadWithoutExportFails() {
        // No export has run in this test, so there is no file to load.
        click(R.id.menu_load_profile_from_sdcard);
        assertEquals("Failed to load from sdcard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultRestoresProfileSwitchFirstTabAndSaves() {
        // Stores a non-default Decode Timeout first, so the reset has something to undo.
        BBSettingsActivity.onSetParameter(2, 506, "4000");
        activity.findViewById(R.id.btn_save_init).performClick();
        idle();
        // Sets the switch and the tab away from what the default item leaves, so each reset is
        // visible.
        Settings.Global.putInt(activity.getContentResolver(), "barcode_enable_switch", 1);
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Counts broadcasts so far; the first one sent by the default item lands at this index.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        click(R.id.menu_set_default_profile);
        // Decode Timeout is back at its default, 3000.
        assertEquals("3000", saved(506));
        assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "barcode_enable_switch", -1));
        assertEquals(0, tabs.getCurrentTab());
        assertEquals("kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED", shadowOf(RuntimeEnvironment
                .getApplication()).getBroadcastIntents().get(broadcasts).getAction());
        assertEquals(activity.getString(R.string.profile_setting_complete), ShadowToast.getTextOfLatestToast());
    }
}
