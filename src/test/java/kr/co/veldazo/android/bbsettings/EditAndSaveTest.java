/*
 * Drives the barcode settings activity under Robolectric on the module installed as "1" with its
 * second tab selected, and checks that row edits, values passed to onSetParameter, the save
 * button, the back key and the save-as dialog reach the stored profile. Each test changes values
 * through visible rows or the static hook, presses save, then reads the profile back through
 * saved(), which reloads it with JsonManager instead of trusting the screen. The helpers idle,
 * row, type and saved are package-wide and reused by the other test classes. The JsonManager
 * singleton and its current profile name outlive one activity, so tearDown resets both after each
 * test.
 */
package kr.co.veldazo.android.bbsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import kr.co.veldazo.android.bbsettings.data.JsonManager;
import kr.co.veldazo.android.bbsettings.data.SettingListItem;
import kr.co.veldazo.android.bbsettings.device.Device;
import kr.co.veldazo.android.bbsettings.dialog.DialogManager;
import kr.co.veldazo.android.bbsettings.settinglist.SettingView;

/** The SE4710 settings screen, fixed tab: editing, save, back, save-as. */
@RunWith(RobolectricTestRunner.class)
public class EditAndSaveTest {

    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<BBSettingsActivity> controller;
    private BBSettingsActivity activity;

    @Before
    public void open() throws Exception {
        // Must run before the activity is built, because setup reads the installed module and its
        // profile files.
        Device.install("1");
        controller = Robolectric.buildActivity(BBSettingsActivity.class).setup();
        activity = controller.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    }

    @After
    public void tearDown() {
        // Skips the lifecycle steps when a test has already destroyed the activity.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // Restoring the default name before destroying the singleton means a test that switches
        // profiles, such as save-as to "Store.json", cannot change where the next test saves.
        JsonManager.getInstance().setCurrentProfileName("BBProfile"); // the name outlives the screen
        JsonManager.destroy();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted work such as list layout, dialog
        // callbacks and the save's follow-up steps finishes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out row of a child of the fixed tab, its group expanded and scrolled to. */
    static View row(Activity activity, int group, int child) {
        SettingView list = SettingsScreenTest.settingView(activity);
        // The group must be expanded before its child has a flat position to scroll to.
        list.expandGroup(group);
        list.setSelectedChild(group, child, true);
        // Lets the list lay out after scrolling, so the row exists among its child views.
        idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Child views are indexed from the first visible row, so the flat position is shifted by
        // it; for example flat position 12 with first visible position 9 gives child index 3.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static void type(View row, String text) {
        EditText edit = row.findViewById(R.id.edit01);
        // Focuses the field before setting text, as a user typing into it would.
        edit.requestFocus();
        edit.setText(text);
    }

    /** The value of parameter code in the device's current profile, read back by JsonManager. */
    static String saved(int code) {
        ArrayList<SettingListItem> items = new ArrayList<>();
        // The first list receives the current profile's items; the second receives the defaults
        // and is not used here.
        JsonManager.getInstance().loadFromProfile(items, new ArrayList<SettingListItem>());
        for (SettingListItem item : items) {
            // The first item whose mOptionInt1 equals the code wins.
            if (item.mOptionInt1 == code) return item.mValue;
        }
        // Null when the profile holds no item with that code.
        return null;
    }

    private void save() {
        activity.findViewById(R.id.btn_save_init).performClick();
        // Idles so the save's posted steps finish before the profile is read.
        idle();
    }

    @Test
    public void spinnerRowMirrorsEnableSwitchAndMarksChanged() {
        // Starts the switch at 1 so the change made by the spinner is visible.
        Settings.Global.putInt(activity.getContentResolver(), "barcode_enable_switch", 1);
        Spinner spinner = row(activity, 0, 0).findViewById(R.id.spinner); // 545 DataWedge
        // Calls the listener directly with position 1 and id 1, as a user choice would; the switch
        // then reads 0.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "barcode_enable_switch", -1));
        // With a pending change, back shows the check-save dialog instead of closing, which proves
        // the row was marked changed.
        activity.onBackPressed();
        assertEquals(DialogManager.ID_CHECK_SAVE_DIALOG, DialogManager.getInstance().getShowingDialog());
        save();
        assertEquals("0", saved(545));
    }

    @Test
    public void editRowsFilterLabelClampAndWarn() {
        // Group 6, child 3 is the Decode Timeout row.
        View timeout = row(activity, 6, 3); // 506 Decode Timeout
        assertEquals("Decode Timeout(ms)\nMin : 500 / Max : 10000",
                ((TextView) timeout.findViewById(R.id.title)).getText().toString());
        EditText edit = timeout.findViewById(R.id.edit01);
        // The length limit of 5 fits the 5-digit maximum, 10000.
        assertEquals(5, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        // 200 is below the minimum of 500; after the save further down it is stored as 500.
        type(timeout, "200");

        View prefix = row(activity, 1, 0); // 500 Prefix, a text row
        assertEquals(15, ((InputFilter.LengthFilter) ((EditText) prefix.findViewById(R.id.edit01)).getFilters()[0]).getMax());
        type(prefix, "AB");
        // A non-ASCII character raises the ASCII warning toast and the field is emptied, yet the
        // stored value stays "AB".
        type(prefix, "é");
        assertEquals(activity.getString(R.string.warning_input_exceed_ascii), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) prefix.findViewById(R.id.edit01)).getText().toString());
        // A double quote raises its own warning toast.
        type(prefix, "a\"");
        assertEquals(activity.getString(R.string.warning_input_quotation_mark), ShadowToast.getTextOfLatestToast());

        save();
        assertEquals("500", saved(506));
        assertEquals("AB", saved(500)); // clearing the wrong text kept the value

        prefix = row(activity, 1, 0);
        type(prefix, "CD");
        SettingView list = SettingsScreenTest.settingView(activity);
        // Binds the numeric row again between typing and clearing the prefix, so the empty prefix
        // must still reach the profile after another row has been bound.
        list.getExpandableListAdapter().getChildView(6, 3, false, null, list); // a numeric row bound since
        type(prefix, "");
        save();
        // An empty text row is saved as an empty string, not as the earlier "AB".
        assertEquals("", saved(500));
    }

    @Test
    public void spinnerReselectingTheShownEntrySendsNothing() {
        // The switch disagrees with the row on purpose, so any write by the listener would show
        // up.
        Settings.Global.putInt(activity.getContentResolver(), "barcode_enable_switch", 0); // as the default menu leaves it
        Spinner spinner = row(activity, 0, 0).findViewById(R.id.spinner); // 545 DataWedge, stored as 1, shown as Enable
        // Reselecting the position already shown must leave the switch at 0.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, spinner.getSelectedItemPosition(), 0);
        assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "barcode_enable_switch", -1));
    }

    @Test
    public void onSetParameterClampsItsParameters() {
        // Each case is code, input and expected stored value: 506 caps 20000 at 10000, 548 lifts 1
        // to 2, 573 lifts 0 to 1, 580 caps 1500 at 1000, 581 caps 5000 at 3000, and 2999 is inside
        // the range and kept.
        String[][] cases = {{"506", "20000", "10000"}, {"548", "1", "2"}, {"573", "0", "1"},
                {"580", "1500", "1000"}, {"581", "5000", "3000"}, {"581", "2999", "2999"}};
        for (String[] c : cases) {
            BBSettingsActivity.onSetParameter(2, Integer.parseInt(c[0]), c[1]);
            save();
            // The code is the assertion message, so a failure names the parameter.
            assertEquals(c[0], c[2], saved(Integer.parseInt(c[0])));
        }
        // 573 also has an upper bound: 12 is stored as 10.
        BBSettingsActivity.onSetParameter(2, 573, "12");
        save();
        assertEquals("10", saved(573));
    }

    @Test
    public void saveWritesProfilesBroadcastsAndCompletes() throws Exception {
        // Creates Store.json in the sdcard Profile folder.
        JsonManager.getInstance().multiProfileToSdcard("Store.json");
        // Points the selected-profile preferences at Store.json, so the save must also write that
        // file and name it in the title.
        activity.getSharedPreferences("SelectedProfileName", Activity.MODE_PRIVATE).edit()
                .putString("ProfilePath", Device.SDCARD + "/Profile/Store.json").putString("ProfileName", "Store.json").commit();
        BBSettingsActivity.onSetParameter(2, 580, "20");
        // No idle yet, so the next asserts see the state right after the click: button disabled
        // and the save-complete toast already shown.
        activity.findViewById(R.id.btn_save_init).performClick();
        assertFalse(activity.findViewById(R.id.btn_save_init).isEnabled());
        assertEquals(activity.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("[ Store.json ] is applied.", ((TextView) activity.findViewById(R.id.selProfileName)).getText().toString());
        // The save broadcasts the settings-changed action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "kr.co.veldazo.android.bbapi.action.BARCODE_SETTING_CHANGED".equals(i.getAction())));
        // Running the queued work finishes the save: the profile holds 20, Store.json matches
        // BBProfile.json, a second toast shows, the dialog closes and the button is enabled again.
        idle();
        assertEquals("20", saved(580));
        assertEquals(new String(Files.readAllBytes(Paths.get("/data/barcode/BBProfile.json"))),
                new String(Files.readAllBytes(new File(Device.SDCARD, "Profile/Store.json").toPath())));
        assertEquals(activity.getString(R.string.profile_setting_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.btn_save_init).isEnabled());
        // Nothing is pending after the save, so back finishes without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithChangesAsksAndEachButtonDoesItsPart() {
        // A pending change is needed for back to show the dialog.
        BBSettingsActivity.onSetParameter(2, 580, "20");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Back shows the same dialog instance again, so its positive button is reached through the
        // earlier reference.
        activity.onBackPressed();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAsSavesUnderTypedNameOrCloses() {
        DialogManager.getInstance().showDialog(DialogManager.ID_SAVEAS_DIALOG);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_item1_edit)).setText("Store");
        dialog.findViewById(R.id.dialog_btn1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Store.json", JsonManager.getInstance().getCurrentProfileName());
        assertEquals(activity.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());

        DialogManager.getInstance().showDialog(DialogManager.ID_SAVEAS_DIALOG);
        // Reopening shows the same dialog with its name field cleared.
        assertEquals("", ((EditText) dialog.findViewById(R.id.dialog_item1_edit)).getText().toString());
        // The second button closes the dialog without saving.
        dialog.findViewById(R.id.dialog_btn2).performClick();
        assertFalse(dialog.isShowing());
    }
}
