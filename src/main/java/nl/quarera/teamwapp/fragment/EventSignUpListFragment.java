/*
 * Shows the sign-up list for one event as a cursor-backed list of users, each with a presence icon
 * chosen from the signed_up column. The event id in the fragment arguments feeds the content URI
 * built in onCreateLoader. The hosting EventSignUpActivity supplies the session and calls
 * onDataChanged through its listener, which restarts the loader with the same arguments. Tapping a
 * row opens the sign-up dialog, but only when that row belongs to the logged-in user.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.activity.EventSignUpActivity;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;
import nl.quarera.teamwapp.util.EventSignUpHelper;

public class EventSignUpListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {
    public static final String ARGUMENT_EVENT_ID = "event_id";

    /**
     * Created in onCreate with no cursor. The loader callbacks swap cursors in and out, and
     * onDetach drops the adapter.
     */
    protected CursorAdapter mListAdapter;

    protected EventSignUpActivity mCallbackActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast rejects any other host type. It also keeps the reference used later for the
            // session, the intent and listener registration. It has to run before onCreate, which
            // passes it to the adapter as its context.
            mCallbackActivity = (EventSignUpActivity) activity;
            mCallbackActivity.registerOnDataChangedListener(this);
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " should be an instance of EventSignUpActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCallbackActivity != null) {
            // Pairs with the registration in onAttach, so a detached fragment no longer receives
            // restart requests.
            mCallbackActivity.unregisterOnDataChangedListener(this);
            mCallbackActivity = null;
        }
        mListAdapter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cursor starts null until onLoadFinished swaps one in.
        mListAdapter = new ResourceCursorAdapter(mCallbackActivity, R.layout.event_signup_list_item, null, true) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                String name = cursor.getString(cursor.getColumnIndex("user_firstname")) + " " + cursor.getString(cursor.getColumnIndex("user_surname"));
                String signedUp = cursor.getString(cursor.getColumnIndex("signed_up"));

                // The user id becomes the row's tag, so onListItemClick can compare it with the
                // session user without reading the cursor.
                view.setTag(cursor.getInt(cursor.getColumnIndex("user_id")));

                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText(name);

                ImageView presenceImageView = (ImageView) view.findViewById(R.id.presence);
                // Only the exact strings "y" and "n" pick aanwezig and afwezig. Anything else,
                // including "Y", shows onbekend.
                if (signedUp.equals("y")) {
                    presenceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.aanwezig));
                } else if (signedUp.equals("n")) {
                    presenceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.afwezig));
                } else {
                    presenceImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.onbekend));
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(mListAdapter);
        registerForContextMenu(getListView());
        // Uses loader id 0 with the fragment arguments. onDataChanged restarts this same id, so a
        // fresh query replaces the old cursor.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Session session = mCallbackActivity.getSession();
        // bindView stored an Integer in the tag, so this cast unboxes it.
        int clickedUserId = (Integer) v.getTag();

        if (clickedUserId == session.getUserId()) {
            // The event id here comes from the activity's intent, defaulting to 0, not from the
            // fragment arguments the loader uses.
            EventSignUpHelper helper = new EventSignUpHelper(mCallbackActivity, mCallbackActivity.getIntent().getIntExtra(ARGUMENT_EVENT_ID, 0));
            helper.showSignUpDialog();
        }
    }

    @Override
    public void onDataChanged() {
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        // Rows come back sorted by first name, then by surname.
        Uri uri = TeamwappContract.EventSignUp.buildUri(arguments.getInt(ARGUMENT_EVENT_ID));
        return new CursorLoader(getActivity(), uri, null, null, null, "user_firstname ASC, user_surname ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mListAdapter.swapCursor(cursor);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor reference when the loader resets, so the adapter stops
        // reading from a cursor the loader is releasing.
        mListAdapter.swapCursor(null);
    }

}
