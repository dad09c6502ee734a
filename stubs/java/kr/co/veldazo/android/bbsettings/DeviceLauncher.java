/*
 * Stands in for the device's launcher (not part of the app, and not a test: it asserts nothing).
 * It installs the device stand-in, starts the manifest's launcher activity on Robolectric, prints
 * the texts the window shows and writes a PNG of it to target/screen.png. Run it with
 *   mvn -q -Pstart test [-Dmodel=0|1] [-Dtab=0|1|2] [-Dmenu=<item id>[,<item id>...]]
 * model 0 gives the EM3296 module, any other the SE4710; tab 2 is the custom setting code; menu takes
 * options-menu item ids, comma-separated, clicked in turn on the screen in front: an item that starts
 * another activity of the app (menu_set_multi_profile) opens it, and the last screen is shown.
 */
package kr.co.veldazo.android.bbsettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import kr.co.veldazo.android.bbsettings.data.CustomDataManager;
import kr.co.veldazo.android.bbsettings.device.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceLauncher {

    @Test
    public void start() throws Exception {
        Device.install(System.getProperty("model", "1"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = launch(launch);

        String tab = System.getProperty("tab");
        if ("2".equals(tab)) {
            ((BBSettingsActivity) activity).mTabChangeListener.onTabChanged(tab);
        } else if (tab != null) {
            ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(Integer.parseInt(tab));
        }
        ShadowLooper.idleMainLooper();
        for (String menu : System.getProperty("menu", "").split(",")) {
            if (menu.isEmpty()) continue;
            shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(menu, "id", pkg));
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started: " + started);
                if (started.getComponent() != null && pkg.equals(started.getComponent().getPackageName())) {
                    activity = launch(started);
                }
            }
        }

        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("screen.png", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Visible texts in view order; lists print their adapters' rows, not only the laid-out ones. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ExpandableListView) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
                Object group = adapter.getGroup(i);
                System.out.println("  group: " + (group instanceof CustomDataManager.BarcodeSettingData
                        ? ((CustomDataManager.BarcodeSettingData) group).mName : group));
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println("  row: " + adapter.getItem(i));
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
