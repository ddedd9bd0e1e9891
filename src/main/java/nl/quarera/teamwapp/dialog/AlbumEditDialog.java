/*
 * Reuses the album add dialog for editing. onCreate looks up the album whose id came in the
 * arguments and keeps its title and description. onCreateDialog retitles the inherited dialog and
 * prefills its fields, and saving sends the id with the edited values to the callback activity.
 */
package nl.quarera.teamwapp.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.provider.TeamwappContract;

/**
 * Edit an Album
 */
public class AlbumEditDialog extends AlbumAddDialog {

	public static String ARGUMENT_ID = "id";

	/** Associated id with this item in the content provider */
	protected int mId;

	protected String mTitle;
	protected String mDescription;
	protected String mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mId = getArguments().getInt(ARGUMENT_ID);

		// Query for the actual album
		Cursor c = getActivity().getContentResolver().query(TeamwappContract.Album.buildUri(mId), null, null, null, null);
		// If the provider returns no row, title and description stay null and the fields start
		// empty.
		if (c.moveToFirst()) {
			mTitle = c.getString(c.getColumnIndex("title"));
			mDescription = c.getString(c.getColumnIndex("description"));
		}
		c.close();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		dialog.setTitle(getActivity().getString(R.string.album_edit));
		
		mTitleEditText.setText(mTitle);
		mDescriptionEditText.setText(mDescription);
		
		return dialog;
	}


	@Override
	protected void handleSave() {
		String title = mTitleEditText.getText().toString();
		String description = mDescriptionEditText.getText().toString();

		// The id from the arguments tells the callback which album to update.
		mCallbackActivity.onEditAlbum(mId, title, description);
		dismiss();
	}

}
