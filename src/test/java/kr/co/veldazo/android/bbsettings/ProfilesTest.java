/*
 * Opens the profile manager the way a user does: builds the settings activity, saves once so the
 * Profile folder exists, picks the multi-profile menu item, and builds ProFileActivity from the
 * intent that click started. The settings controller is only paused and stopped, so the last test
 * can resume it and check that it shows the applied profile. Tests act through the options menu,
 * the name dialog, long-press popups and confirmation dialogs, and check the files under PROFILES,
 * the activity's mFileArray and toast text. tearDown resets only the JsonManager singleton.
 */
package kr.co.veldazo.android.bbsettings;

import static kr.co.veldazo.android.bbsettings.EditAndSaveTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.data.JsonManager;
import kr.co.veldazo.android.bbsettings.device.Device;

/** The profiles screen, opened from the settings screen's multi-profile menu item. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * The folder the profiles screen lists and shows in its message line.
     */
    private static final File PROFILES = new File(Device.SDCARD, "Profile");
    private ActivityController<BBSettingsActivity> settings;
    private ProFileActivity profiles;

    @Before
    public void open() throws Exception {
        Device.install("1");
        settings = Robolectric.buildActivity(BBSettingsActivity.class).setup();
        settings.get().findViewById(R.id.btn_save_init).performClick(); // the first save makes Profile/
        idle();
        shadowOf(settings.get()).clickMenuItem(R.id.menu_set_multi_profile);
        // The intent started by the menu click, reused below to build the profiles screen.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause().stop();
        profiles = Robolectric.buildActivity(ProFileActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        JsonManager.destroy();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the button posts finishes before the caller asserts.
        idle();
    }

    /** Types name into the open name dialog and confirms it. */
    private static void enter(String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit)).setText(name);
        confirm();
    }

    private void newProfile(String name) {
        shadowOf(profiles).clickMenuItem(R.id.action_newProFile);
        enter(name);
    }

    private void longPress(String name, int item) {
        ListView list = profiles.findViewById(R.id.listFile);
        // The row position is taken from mFileArray, which starts with "..", so it matches the
        // list position only while the list shows that array in order.
        int position = profiles.mFileArray.indexOf(name);
        // Calls the long-click listener directly; it opens a popup menu, whose item listener is
        // then fired with the chosen item.
        list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void newProfileCopiesDefaultAndRefusesEmptyOrExistingNames() throws Exception {
        // The screen opens on the profiles folder and shows its path.
        assertEquals(PROFILES.getPath(), ((TextView) profiles.findViewById(R.id.textMessage)).getText().toString());
        newProfile("Store");
        // A new profile is a byte-for-byte copy of the default profile, saved with ".json"
        // appended.
        assertArrayEquals(Files.readAllBytes(Paths.get("/data/barcode/BBProfileDefault.json")),
                Files.readAllBytes(new File(PROFILES, "Store.json").toPath()));
        // ".." is the first entry, above the profile files.
        assertEquals("..", profiles.mFileArray.get(0));
        assertTrue(profiles.mFileArray.contains("Store.json"));
        // An empty name is refused with a toast.
        newProfile("");
        assertEquals("file name is empty", ShadowToast.getTextOfLatestToast());
        // A name whose file already exists is refused.
        newProfile("Store");
        assertEquals("Already file is exist. please rename.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressRenamesAndDeletesButKeepsTheAppliedProfile() {
        newProfile("Store");
        newProfile("Shop");
        longPress("Store.json", R.id.rename);
        // Renaming onto an existing name is refused and Store.json stays.
        enter("Shop");
        assertEquals("Already file is exist. please rename.", ShadowToast.getTextOfLatestToast());
        longPress("Store.json", R.id.rename);
        enter("Market");
        // A successful rename moves the file and updates the list.
        assertFalse(new File(PROFILES, "Store.json").exists());
        assertTrue(profiles.mFileArray.contains("Market.json"));

        // Marks Shop.json as the applied profile, so deleting it must be refused.
        ProFileActivity.setProfileInfo(PROFILES + "/Shop.json", "Shop.json");
        longPress("Shop.json", R.id.delete);
        confirm();
        assertEquals("Cannot delete applied profiles.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(PROFILES, "Shop.json").exists());
        longPress("Market.json", R.id.delete);
        confirm();
        assertFalse(new File(PROFILES, "Market.json").exists());
        assertFalse(profiles.mFileArray.contains("Market.json"));

        longPress("Shop.json", R.id.rename); // the applied one keeps pointing at its file
        enter("Outlet");
        assertEquals(PROFILES + "/Outlet.json", profiles.getSharedPreferences("SelectedProfileName", Activity.MODE_PRIVATE)
                .getString("ProfilePath", null));
    }

    @Test
    public void confirmedClickAppliesProfileAndSettingsShowIt() throws Exception {
        newProfile("Shop");
        File shop = new File(PROFILES, "Shop.json");
        // Changes the Decode Timeout (506) value from 3000 to 4000 by plain text replacement,
        // which only matches the file's exact spacing and key order.
        Files.write(shop.toPath(), new String(Files.readAllBytes(shop.toPath()))
                .replace("\"value\": \"3000\", \"optionInt1\": 506", "\"value\": \"4000\", \"optionInt1\": 506").getBytes());
        ListView list = profiles.findViewById(R.id.listFile);
        int position = profiles.mFileArray.indexOf("Shop.json");
        // A plain click only asks; the following confirm applies the profile.
        list.performItemClick(null, position, position);
        confirm();
        assertEquals("Shop.json is selected.", ShadowToast.getTextOfLatestToast());
        assertTrue(profiles.isFinishing());
        // Applying copies the chosen file over BBProfile.json and closes the profiles screen.
        assertArrayEquals(Files.readAllBytes(shop.toPath()), Files.readAllBytes(Paths.get("/data/barcode/BBProfile.json")));

        // Resumes the stopped settings screen so it reloads and shows the applied profile.
        settings.restart().start().resume();
        BBSettingsActivity activity = settings.get();
        assertEquals("[ Shop.json ] is applied.", ((TextView) activity.findViewById(R.id.selProfileName)).getText().toString());
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Group 6, child 3 is the Decode Timeout row, now holding the edited value.
        assertEquals("4000", ((CustomDataManager.BarcodeSettingData) SettingsScreenTest.settingView(activity)
                .getExpandableListAdapter().getChild(6, 3)).mValue);
    }
}
