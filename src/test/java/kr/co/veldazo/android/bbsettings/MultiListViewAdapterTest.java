/*
 * Checks MultiListViewAdapter inside a plain activity's ListView in multiple-choice mode. Three
 * text rows are added before the adapter is attached; clicking row 1 checks both the
 * CheckableLinearLayout and its CheckBox, and a second click unchecks it. Deleting the first item
 * and notifying the list leaves two rows, with "B" now first.
 */
package kr.co.veldazo.android.bbsettings;

import static kr.co.veldazo.android.bbsettings.EditAndSaveTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.veldazo.android.bbsettings.settinglist.CheckableLinearLayout;
import kr.co.veldazo.android.bbsettings.settinglist.MultiListViewAdapter;

/** Text rows added and deleted, checked through the ListView's choice mode. */
@RunWith(RobolectricTestRunner.class)
public class MultiListViewAdapterTest {

    @Test
    public void rowsAddDeleteAndFollowChoiceMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Multiple-choice mode makes the ListView keep and push each row's checked state, which
        // the rows must mirror.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        MultiListViewAdapter adapter = new MultiListViewAdapter();
        adapter.addItem("A");
        adapter.addItem("B");
        adapter.addItem("C");
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idles so the list lays out its three rows before they are read.
        idle();

        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        CheckableLinearLayout row = (CheckableLinearLayout) list.getChildAt(1);
        assertTrue(row.isChecked());
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        // The same click toggles the row off again.
        list.performItemClick(row, 1, 1);
        idle();
        // The row is fetched again, since layout after the click can rebind views.
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox)).isChecked());

        adapter.deleteItem(0);
        // Notifying makes the ListView rebuild its rows from the shortened data.
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("B", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
    }
}
