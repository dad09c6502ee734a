/*
 * Lets a list row act as a Checkable item by forwarding each check-state query and change to the
 * CheckBox with id checkBox inside it; the layout holds no state of its own, so the row must
 * contain that CheckBox.
 */
package kr.co.veldazo.android.bbsettings.settinglist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import kr.co.veldazo.android.bbsettings.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    public CheckableLinearLayout(Context context) {
        super(context);
    }
    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public boolean isChecked() {
        CheckBox c = findViewById(R.id.checkBox);
        return c.isChecked();
    }
    public void setChecked(boolean check) {
        CheckBox c = findViewById(R.id.checkBox);
        if( c.isChecked() != check )
            c.setChecked(check);
    }
    public void toggle() {
        CheckBox c = findViewById(R.id.checkBox);
        // Goes through setChecked, so toggling shares its compare-then-set path.
        setChecked( !c.isChecked() );
    }
}
