/*
 * Supplies the messageboard specifics for CommentListFragment: how a post row is bound, which
 * column holds the owner, how a post is opened and which posts are queried. The query keeps only
 * posts of the session's teamweb, newest id first, capped by a user preference.
 */
package nl.quarera.teamwapp.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.provider.TeamwappContract;

public class MessageboardListFragment extends CommentListFragment {

    @Override
    protected void bindListItemView(View view, Cursor cursor) {
        String details = cursor.getString(cursor.getColumnIndex("user_firstname")) + " " + cursor.getString(cursor.getColumnIndex("user_surname")) + " | " + cursor.getString(cursor.getColumnIndex("post_time"));
        String message = cursor.getString(cursor.getColumnIndex("message"));

        TextView detailsTextView = (TextView) view.findViewById(R.id.details);
        TextView messageTextView = (TextView) view.findViewById(R.id.message);

        // The post id is kept as the row's tag.
        view.setTag(cursor.getInt(cursor.getColumnIndex("id")));

        // Removes the last three characters, the seconds of the post time.
        // Example: "Ann Lee | 2026-11-02 19:00:00" becomes "Ann Lee | 2026-11-02 19:00".
        detailsTextView.setText(details.substring(0, details.length() - 3));
        messageTextView.setText(message);
    }

    @Override
    protected String getOwnerIdColumnName() {
        return "user_id";
    }

    @Override
    public void displayComment(int id, boolean editMode) {
        Bundle arguments = new Bundle();
        // MessageboardItemFragment.onCreateLoader reads this "id" key to build its URI.
        arguments.putInt("id", id);
        arguments.putBoolean("edit_mode", editMode);

        MessageboardItemFragment fragment = new MessageboardItemFragment();
        fragment.setArguments(arguments);

        // Replaces the content_ads container and adds the change to the back stack, so Back
        // returns from the post to the list.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_ads, fragment, "messageboard item")
                .addToBackStack("messageboard item")
                .commit();
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        Uri uri = TeamwappContract.Messageboard.CONTENT_URI;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mCallbackActivity);
        // The items_messageboard preference defaults to "15". The value "0" means no cap, so the
        // limit parameter is appended only for other values: "30" adds limit=30 to the URI.
        String limit = preferences.getString("items_messageboard", "15");
        if (!limit.equals("0")) {
            uri = uri.buildUpon().appendQueryParameter("limit", limit).build();
        }

        // The teamweb id goes in as a selection argument for the placeholder, not concatenated
        // into the selection string.
        return new CursorLoader(mCallbackActivity, uri, null, "teamweb_id = ?", new String[]{String.valueOf(mCallbackActivity.getSession().getTeamwebId())}, "id DESC");
    }

}
