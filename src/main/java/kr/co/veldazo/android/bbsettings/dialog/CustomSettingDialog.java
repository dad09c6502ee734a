/*
 * Shows a code-entry dialog that unlocks a button for opening another application. A text watcher
 * checks the field after every change. Once eight characters are typed, it either accepts them,
 * turning the field green and disabling it, or clears them. The field's disabled state is the only
 * record of success: the go button acts only while the field is disabled, and the clear button
 * re-enables and empties it.
 */
package kr.co.veldazo.android.bbsettings.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import kr.co.veldazo.android.bbsettings.R;

public class CustomSettingDialog extends DialogFragment implements View.OnClickListener{
	
	private StringBuilder mInputPW;
	private final String mCorrectPW = "77309699";
	private Context mContext;
	private View mView;
	private EditText mEdit;
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable editable) {
			mInputPW = new StringBuilder(editable.toString());
			// Input shorter than eight characters is kept without checking. Clearing inside this
			// callback fires the watcher again with empty text, which then passes through without
			// action.
			if(editable.toString().length() == 8)
			{
				if(mInputPW.toString().equals(mCorrectPW))
				{
					mEdit.setBackgroundResource(R.color.rgb_0_150_32);
					mEdit.setEnabled(false);
				}
				else
				{
					editable.clear();
				}
			}

			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};

	public CustomSettingDialog() {
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // The activity is kept here because onClick needs a context later to start the target
	        // activity.
	        mContext = getActivity();
	        
	}

	@Override
	public void onStart() {
	        super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  		
  		mView = inflater.inflate(R.layout.cutomsetting_dialog, container, false);
  		mEdit 	= (EditText) mView.findViewById(R.id.pw_edit1);
  		Button mClearBtn = (Button) mView.findViewById(R.id.customclearbtn);
		Button mGoBtn = (Button) mView.findViewById(R.id.customgobtn);

  		mClearBtn.setOnClickListener(this);
		mGoBtn.setOnClickListener(this);  
  		mEdit.addTextChangedListener(mTextWatcher);

  		return mView;
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.customclearbtn:
				// Re-enabling comes first so that a new attempt can be typed even after a
				// successful one.
				if(!mEdit.isEnabled())
				{
					mEdit.setEnabled(true);
				}
				mEdit.getEditableText().clear();
			break;

			case R.id.customgobtn:
				// A disabled field means the code matched; otherwise the tap does nothing. The
				// target is named by explicit package and class, so startActivity throws
				// ActivityNotFoundException if that application is not installed.
				if(!mEdit.isEnabled())
				{
					Intent sendIntent = new Intent();
					sendIntent.setClassName("com.veldazo.android.customizing", "com.veldazo.android.customizing.MainActivity");
					sendIntent.putExtra("call", "BBSettings");
					mContext.startActivity(sendIntent); 
				}
			break;
		}
	}
}
