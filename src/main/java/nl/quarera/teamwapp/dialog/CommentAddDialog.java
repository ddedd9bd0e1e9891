package nl.quarera.teamwapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.CommentActivity;
import nl.quarera.teamwapp.util.Validator;

/**
 * Dialog for composing a new message board entry
 */
public class CommentAddDialog extends BaseDialogFragment implements TextWatcher {

	/**
	 * Key of the argument holding the dialog title; getArguments must be set before the dialog is
	 * shown.
	 */
	public static final String ARGUMENT_TITLE = "title";

	private CommentActivity mCallbackActivity;

	private Button mSaveButton;
	private Button mCancelButton;
	private EditText mEditText;

	/**
	 * Create new instances
	 */
	public static CommentAddDialog newInstance() {
		return new CommentAddDialog();
	}
	
	/**
	 * The hosting activity must be a CommentActivity; any other host fails at attach time with a
	 * clearer message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallbackActivity = (CommentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " should be an instance of CommentActivity");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {

		// Create a Dialog and set the custom content layout
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.messageboard_new_item);
		dialog.setTitle(getArguments().getString(ARGUMENT_TITLE));

		// Sets the content width to fill the screen
		LayoutParams params = new LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Save listener
		mSaveButton = (Button) dialog.findViewById(R.id.save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSave();
			}
		});

		// Cancel listener
		mCancelButton = (Button) dialog.findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Message text listener
		mEditText = (EditText) dialog.findViewById(R.id.message);
		mEditText.addTextChangedListener(this);

		// Restore the contents
		Bundle savedInstanceState = getSavedInstanceState();
		if(savedInstanceState != null) {
			mEditText.setText(savedInstanceState.getString("text"));
		}

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before the super call, which stores this same bundle for later restore.
		outState.putString("text", mEditText.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Parse fields and send them to the callback activity
	 */
	private void handleSave(){
		String text = mEditText.getText().toString();

		mCallbackActivity.onAddComment(text);
		dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mSaveButton.setEnabled(Validator.isValidCommentMessage(mEditText.getText().toString()));
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
