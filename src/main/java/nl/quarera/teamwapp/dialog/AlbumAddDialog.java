/*
 * Dialog for a new album's title and description, opened over AlbumActivity. onAttach keeps the
 * host activity as the callback. onCreateDialog builds the form and watches the title so that Save
 * is enabled only while Validator accepts it. Save passes both fields to the activity's onAddAlbum
 * and then closes; Cancel only closes.
 */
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
import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.util.Validator;

/**
 * Add an Album
 */
public class AlbumAddDialog extends BaseDialogFragment implements TextWatcher {

	/**
	 * Set in onAttach, so handleSave relies on the dialog being attached before Save can be
	 * pressed.
	 */
	protected AlbumActivity mCallbackActivity;

	protected EditText mTitleEditText;
	protected EditText mDescriptionEditText;
	protected Button mSaveButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbackActivity = (AlbumActivity) activity;
		} catch (ClassCastException e) {
			// Rethrown with the host's name so that a dialog shown from any other activity fails
			// at once on attach, not later on Save.
			throw new ClassCastException(activity.toString() + " should be an instance of AlbumActivity");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.album_new_item);
		dialog.setTitle(getActivity().getString(R.string.album));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mTitleEditText = (EditText) dialog.findViewById(R.id.title);
		mDescriptionEditText = (EditText) dialog.findViewById(R.id.description);
		// Only the title is watched; editing the description never changes whether Save is
		// enabled.
		mTitleEditText.addTextChangedListener(this);

		mSaveButton = (Button) dialog.findViewById(R.id.save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSave();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Parse fields and send them to the callback activity
	 */
	protected void handleSave() {
		// Both texts are passed as typed, with no trimming, so an untouched description arrives as
		// an empty string.
		mCallbackActivity.onAddAlbum(mTitleEditText.getText().toString(), mDescriptionEditText.getText().toString());
		dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks the whole current title rather than the changed part, so the button always
		// matches the latest text.
		mSaveButton.setEnabled(Validator.isValidAlbumTitle(mTitleEditText.getText().toString()));
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
