/*
 * Keeps one process-wide holder for the save-as dialog, the confirm-save alert and a progress
 * dialog, all built on the context given to initialize. Callers call initialize, build each dialog
 * with its create method, then show, hide and query it by the two ID constants. Showing one ID
 * dialog cancels the other, so at most one is visible through this class. destroyAll dismisses and
 * drops all three, and after that the create methods must run again before showDialog does
 * anything.
 */
package kr.co.veldazo.android.bbsettings.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import kr.co.veldazo.android.bbsettings.Debug;
import kr.co.veldazo.android.bbsettings.R;

public class DialogManager {

	private static DialogManager mInstance = null;

	public static final int ID_CHECK_SAVE_DIALOG 		= 0;
	public static final int ID_SAVEAS_DIALOG 			= 1;

	private Context mBaseContext;
	private SaveAsDialog mSaveAsDialog;
	private AlertDialog mCheckSaveDialog;
	private ProgressDialog mProgressDialog;
	private int			mShowingDialogId;

	/**
	 * The instance is created on the first call, and the context arrives later through initialize.
	 */
	public static DialogManager getInstance() {
		if (mInstance == null) {
			mInstance = new DialogManager();
		}
		return mInstance;
	}

	/**
	 * This must run before any create method, because those build their dialogs with mBaseContext.
	 * It also resets the last-shown ID to -1.
	 */
	public void initialize(Context context) {
		mBaseContext = context;
		mShowingDialogId = -1;
	}
	
	public void createSaveAsDialog(final View.OnClickListener savebtnListener, final View.OnClickListener cancelbtnListener, final DialogInterface.OnCancelListener cancelListener) {
		if (mSaveAsDialog != null) {
			mSaveAsDialog.dismiss();
			mSaveAsDialog = null;
		}
		mSaveAsDialog = new SaveAsDialog(mBaseContext, mBaseContext.getString(R.string.saveas_dialog_title) ,
														"",
														savebtnListener,
														cancelbtnListener);
		mSaveAsDialog.setCancelable(true);

		// This listener also fires when showDialog cancels the save-as dialog to open the
		// confirm-save alert.
		mSaveAsDialog.setOnCancelListener(cancelListener);

	}
	
	public void createCheckSaveDialog(final DialogInterface.OnClickListener savebtnListener,
												final DialogInterface.OnClickListener cancelbtnListener, DialogInterface.OnCancelListener cancelListener) {
		if (mCheckSaveDialog != null) {
			mCheckSaveDialog.dismiss();
			mCheckSaveDialog = null;
		}
		AlertDialog dialog = new AlertDialog.Builder(mBaseContext)
		.setTitle(R.string.check_save_dialog_title)
		.setMessage(R.string.check_save_dialog_message)
		.setPositiveButton( mBaseContext.getString(R.string.check_save_dialog_btn1), savebtnListener)
		.setNegativeButton( mBaseContext.getString(R.string.check_save_dialog_btn2), cancelbtnListener)
		.setOnCancelListener(cancelListener)
		.create();

		
		mCheckSaveDialog = dialog;
	}

	public void showDialog(int dialogId) {
		switch (dialogId) {
			case ID_CHECK_SAVE_DIALOG:
				Debug.logD("showDialog mCheckSaveDialog : " + mCheckSaveDialog);
				if(mCheckSaveDialog == null) {
					return;
				}
				if(mSaveAsDialog != null) {
					mSaveAsDialog.cancel();
				}
				mCheckSaveDialog.show();
				mShowingDialogId = ID_CHECK_SAVE_DIALOG;
				break;
				
			case ID_SAVEAS_DIALOG:
				if(mSaveAsDialog == null) {
					return;
				}
				if(mCheckSaveDialog != null) {
					mCheckSaveDialog.cancel();
				}
				mSaveAsDialog.show();
				// initialize must come after show: the dialog finds its input field in onCreate,
				// which first runs on show. Calling it here empties the name field each time the
				// dialog opens.
				mSaveAsDialog.initialize();
				mShowingDialogId = ID_SAVEAS_DIALOG;
				break;
	
			default:
				break;
		}
	}

	public void showProgressDialog(boolean show) {
		if (mProgressDialog == null && show) {
			// The first request to show creates the dialog, and later calls reuse it. hide keeps
			// the instance, so a later show needs no rebuild. A hide request before creation does
			// nothing.
			mProgressDialog = ProgressDialog.show(mBaseContext, "Profile initialize", "Please wait....");
		} else {
			if (mProgressDialog == null) {
				return;
			}
			if (show) {
				mProgressDialog.show();
			} else {
				mProgressDialog.hide();
			}
		}
	}

	public void hideDialog() {
		switch (getShowingDialog()) {
			case ID_CHECK_SAVE_DIALOG:
				if (mCheckSaveDialog != null) {
					mCheckSaveDialog.cancel();
				}
				break;

			case ID_SAVEAS_DIALOG:
				if (mSaveAsDialog != null) {
					mSaveAsDialog.cancel();
				}
				break;

			default:
				break;
		}
	}

	public int getShowingDialog() {
		// When both dialogs are visible, the save-as dialog wins; -1 means neither is showing.
		return (mSaveAsDialog != null && mSaveAsDialog.isShowing()) ? ID_SAVEAS_DIALOG
				: ((mCheckSaveDialog != null && mCheckSaveDialog.isShowing()) ? ID_CHECK_SAVE_DIALOG
						: -1);
	}

	/**
	 * Returns the last ID that showDialog actually showed. It is not cleared when that dialog is
	 * hidden or cancelled.
	 */
	public int getLastShowingDialog() {
		return mShowingDialogId;
	}

	public boolean getIsDialogShowing(int dialogId) {
		switch (dialogId) {
		case ID_CHECK_SAVE_DIALOG:
			if(mCheckSaveDialog != null) {
				return mCheckSaveDialog.isShowing();
			}
			break;
		case ID_SAVEAS_DIALOG:
			if(mSaveAsDialog != null) {
				return mSaveAsDialog.isShowing();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Only while the save-as dialog is showing does this return that dialog's one-element array.
	 * Otherwise it returns an empty array, never null.
	 */
	public String[] getDialogInputValues() {
		String[] values = null;
		switch (getShowingDialog()) {
			case ID_SAVEAS_DIALOG:
				values = mSaveAsDialog.getDialogInputValues();
				break;
				
			default:
				values = new String[0];
				break;
		}
		return values;
	}

	public void destroyAll() {
		if (mSaveAsDialog != null) {
			mSaveAsDialog.dismiss();
		}
		if (mCheckSaveDialog != null) {
			mCheckSaveDialog.dismiss();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The context and the last-shown ID are left as they are, so the create methods can be
		// called again without a new initialize.
		mSaveAsDialog = null;
		mCheckSaveDialog = null;
		mProgressDialog = null;
	}
}
