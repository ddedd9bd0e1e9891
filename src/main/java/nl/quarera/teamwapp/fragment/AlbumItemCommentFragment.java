package nl.quarera.teamwapp.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;

/**
 * Detail view of a single album-item comment. It uses the same edit/delete rule as the list:
 * author or admin.
 */
public class AlbumItemCommentFragment extends CommentFragment {
	public static final String ARGUMENT_ALBUM_ITEM_ID = "album_item_id";
	public static final String ARGUMENT_ALBUM_ID = "album_id";

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		// Get the album item comment URI
		Uri uri = TeamwappContract.AlbumItemComment.buildUri(
				arguments.getInt(ARGUMENT_ALBUM_ID),
				arguments.getInt(ARGUMENT_ALBUM_ITEM_ID),
				arguments.getInt("id"));
		// Initialize the loader
		return new CursorLoader(getActivity(), uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Update the contents of the views
		if (data.moveToFirst()) {
			// Check if the user has access to edit or delete the message and
			// force the options menu to be invalidated
			int userId = data.getInt(data.getColumnIndex("user_id"));
			Session session = mCallbackActivity.getSession();
			mAllowEditDelete = userId == session.getUserId()
					|| session.isTeamwebAdmin();
			mCallbackActivity.invalidateOptionsMenu();
			// Get the display details
			String details = data
					.getString(data
							.getColumnIndex("user_firstname"))
					+ " "
					+ data.getString(data
							.getColumnIndex("user_surname"))
					+ " | "
					+ data.getString(data.getColumnIndex("post_time"));
			String message = data.getString(data
					.getColumnIndex("message"));

			// Set the retrieved data on the views
			mDetailsTextView.setText(details);
			mMessageTextView.setText(message);
			// The edit box is filled only while empty, so a reload does not overwrite text the
			// user is typing.
			if (TextUtils.isEmpty(mMessageEditText.getText())) {
				mMessageEditText.setText(message);
			}
		}
	}

}
