package nl.quarera.teamwapp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import nl.quarera.teamwapp.R;

/**
 * Dialog for confirming a user's action
 */
public class ConfirmDialog extends BaseDialogFragment {

	/** Title of the dialog **/
	private String mTitle;

	/** Message of the dialog **/
	private String mMessage;

	/** Callback when positive button pressed **/
	private OnPositiveClickListener mOnPositiveClickListener;

	/**
	 * Positive click callback interface
	 */
	public static interface OnPositiveClickListener {
		/** Callback for when positive button pressed **/
		public void onPositiveClick();
	}

	/**
	 * Used when the framework recreates the dialog, which then has no callback
	 */
	public ConfirmDialog() {
	}

	/**
	 * Create a new ConfirmDialog
	 */
	public ConfirmDialog(String title, String message, OnPositiveClickListener onPositiveClickListener) {
		mTitle = title;
		mMessage = message;
		mOnPositiveClickListener = onPositiveClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated dialog no longer knows the action it confirms, so it is not shown again
		if (mOnPositiveClickListener == null) {
			setShowsDialog(false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.confirm);

		TextView textView = (TextView) dialog.findViewById(R.id.message);
		Button yesButton = (Button) dialog.findViewById(R.id.yes);
		Button noButton = (Button) dialog.findViewById(R.id.no);

		dialog.setTitle(mTitle);
		textView.setText(mMessage);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callback runs before dismiss
				mOnPositiveClickListener.onPositiveClick();
				dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}
}
