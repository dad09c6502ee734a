package kr.co.veldazo.android.bbsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void launcherStartsSettingsScreenAndClosesWithoutProfile() {
        new File("/data/barcode/BBProfile.json").delete();
        new File("/data/barcode/BBProfileDefault.json").delete();
        new File("/system/etc/BBProfile.json").delete();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("kr.co.veldazo.android.bbsettings");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo info = pm.resolveActivity(launch, 0);
        assertEquals(BBSettingsActivity.class.getName(), info.activityInfo.name);

        Activity activity = Robolectric.buildActivity(BBSettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
