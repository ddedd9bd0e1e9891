/*
 * Loads one event comment from a URI built from the event id and comment id arguments. It then
 * fills the base class's details, message and editor views, and decides whether the edit and
 * delete items are shown.
 */
package nl.quarera.teamwapp.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;

public class EventCommentFragment extends CommentFragment {

	/**
	 * An int argument naming the event the comment belongs to. It is needed together with
	 * ARGUMENT_ID to build the URI.
	 */
	public static final String ARGUMENT_EVENT_ID = "event_id";
	
	/*
	 * Interface: LoaderCallbacks<Cursor>
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		Uri uri = TeamwappContract.EventComment.buildUri(arguments.getInt(ARGUMENT_EVENT_ID), arguments.getInt(ARGUMENT_ID));
		return new CursorLoader(getActivity(), uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// An empty cursor leaves the views and permissions as they were.
		if (cursor.moveToFirst()) {
			int ownerId = cursor.getInt(cursor.getColumnIndex("user_id"));
			Session session = mCallbackActivity.getSession();
			// The owner or a team admin may edit or delete. Invalidating the menu makes
			// onPrepareOptionsMenu apply the new flag.
			mAllowEditDelete = (ownerId == session.getUserId()) || session.isTeamwebAdmin();
			mCallbackActivity.invalidateOptionsMenu();
			
			// Builds text of the form "<first name> <surname> | <post_time>".
			String details = cursor.getString(cursor.getColumnIndex("user_firstname")) + " " + cursor.getString(cursor.getColumnIndex("user_surname"))
					+ " | " + cursor.getString(cursor.getColumnIndex("post_time"));
			String message = cursor.getString(cursor.getColumnIndex("message"));
			mDetailsTextView.setText(details);
			mMessageTextView.setText(message);
			// The editor is filled only while it is empty, so a reload does not overwrite text
			// being typed.
			if (TextUtils.isEmpty(mMessageEditText.getText())) {
				mMessageEditText.setText(message);
			}
		}
	}

}
