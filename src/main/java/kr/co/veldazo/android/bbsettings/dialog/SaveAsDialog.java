/*
 * Provides a translucent, title-less dialog with a title, a message, a file-name field and two
 * buttons whose click handlers come from the caller. The constructors only store the text and
 * listeners. onCreate, which runs when the dialog is first shown, inflates the layout, looks up
 * the views and applies the stored values. initialize and getDialogInputValues use the field found
 * at that point, so they work only after the first show.
 */
package kr.co.veldazo.android.bbsettings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.veldazo.android.bbsettings.R;

public class SaveAsDialog extends Dialog {

	private String mTitle;
	private String mContent;
	private EditText mFileNameInput;
	private View.OnClickListener mBtn1ClickListener;
	private View.OnClickListener mBtn2ClickListener;

	private TextView mTitleView;
	private TextView mContentView;
	private Button mBtn1;
	private Button mBtn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Fresh layout params carrying only the dim flag and a 0.8 dim amount are applied to the
		// window, darkening whatever lies behind the dialog.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.saveas_dialog);
		// The views must be looked up before the three calls below, because those calls write into
		// them.
		setLayout();
		setTitle(mTitle);
		setContent(mContent);
		setClickListener(mBtn1ClickListener, mBtn2ClickListener);
	}

	public SaveAsDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	/**
	 * This constructor stores no content text and no second listener, so the second button gets no
	 * click handler.
	 */
	public SaveAsDialog(Context context, String title, View.OnClickListener btn1Listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mBtn1ClickListener = btn1Listener;
	}

	public SaveAsDialog(Context context, String title, String content, View.OnClickListener btn1Listener, View.OnClickListener btn2Listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mBtn1ClickListener = btn1Listener;
		mBtn2ClickListener = btn2Listener;
	}

	/**
	 * This takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding
	 * it. The call in onCreate passes a String field and therefore binds to this private version,
	 * which writes to the layout's own title view.
	 */
	private void setTitle(String title) {

		mTitleView.setText(title);
	}

	private void setContent(String content) {

		mContentView.setText(content);
	}

	private void setClickListener(View.OnClickListener btn1Listener, View.OnClickListener btn2Listener) {

		// Each non-null listener is attached to its own button; if both are null, neither button
		// gets one.
		if ((btn1Listener != null) && (btn2Listener != null)) {
			mBtn1.setOnClickListener(btn1Listener);
			mBtn2.setOnClickListener(btn2Listener);
		} else if (btn1Listener != null) {
			mBtn1.setOnClickListener(btn1Listener);
		} else if (btn2Listener != null) {
			mBtn2.setOnClickListener(btn2Listener);
		}
	}

	public void initialize() {
		mFileNameInput.setText("");
	}

	/**
	 * Returns one element, the field text exactly as typed and without trimming, so an empty field
	 * gives an empty string.
	 */
	public String[] getDialogInputValues() {
		String[] values = new String[1];
		values[0] = mFileNameInput.getText().toString();
		
		return values;
	}

	private void setLayout() {

		mTitleView   = findViewById(R.id.dialog_title);
		mContentView = findViewById(R.id.dialog_content_text);
		mFileNameInput = findViewById(R.id.dialog_item1_edit);
		mBtn1 = findViewById(R.id.dialog_btn1);
		mBtn2 = findViewById(R.id.dialog_btn2);
	}

}
