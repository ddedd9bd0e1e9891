/*
 * Loads one messageboard post by its "id" argument and fills the detail views inherited from
 * CommentFragment. It also decides whether the current user may edit or delete the post, then
 * refreshes the options menu to match.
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

public class MessageboardItemFragment extends CommentFragment {

    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        Uri uri = TeamwappContract.Messageboard.buildUri(arguments.getInt("id"));
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor.moveToFirst()) {
            int ownerId = cursor.getInt(cursor.getColumnIndex("user_id"));
            Session session = mCallbackActivity.getSession();
            // Editing and deleting are allowed for the post's author or for a teamweb admin.
            mAllowEditDelete = ownerId == session.getUserId() || session.isTeamwebAdmin();
            // Rebuilds the options menu so its items follow the new mAllowEditDelete value.
            mCallbackActivity.invalidateOptionsMenu();

            String details = cursor.getString(cursor.getColumnIndex("user_firstname")) + " " + cursor.getString(cursor.getColumnIndex("user_surname")) + " | " + cursor.getString(cursor.getColumnIndex("post_time"));
            String message = cursor.getString(cursor.getColumnIndex("message"));

            mDetailsTextView.setText(details);
            mMessageTextView.setText(message);

            // The edit field is filled only while empty, so a reload does not overwrite text the
            // user is already editing.
            if (TextUtils.isEmpty(mMessageEditText.getText())) {
                mMessageEditText.setText(message);
            }
        }
    }

}
