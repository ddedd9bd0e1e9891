/*
 * Lists the current team's members sorted by first name then surname, each row with a name and a
 * thumbnail, and opens a profile when a row is tapped. The host must be a TeamiesActivity:
 * onAttach keeps it, onActivityCreated registers for its data-change callbacks and starts the
 * loader, and onDetach unregisters and drops it. Rows come from a CursorLoader on a URI built from
 * the session's teamweb id, and every finished load swaps its cursor into the adapter.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.activity.TeamiesActivity;
import nl.quarera.teamwapp.provider.TeamwappContract;

public class TeamiesFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {
    /**
     * Set in onAttach and cleared in onDetach; onActivityCreated and onCreateLoader need it
     * non-null in between.
     */
    private TeamiesActivity mCallbackActivity;
    protected CursorAdapter mListAdapter;
    protected DisplayImageOptions mDisplayImageOptions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with the activity named, so a wrong host fails at attach time.
            this.mCallbackActivity = (TeamiesActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" should be an instance of TeamiesActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mCallbackActivity != null) {
            mCallbackActivity.unregisterOnDataChangedListener(this);
            mCallbackActivity = null;
        }

        mListAdapter = null;
        mDisplayImageOptions = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.userthumb_default)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

        // Use our anonymous class as cursor adapter
        mListAdapter = new ResourceCursorAdapter(getActivity(), R.layout.teamies_list_item, null, true) {
            // Builds the label as firstname, a space, then surname. It turns the photo path into a
            // thumbnail path by replacing every "userpics" with "userthumbs", so /userpics/7.jpg
            // becomes /userthumbs/7.jpg. It stores the user id as an Integer tag for
            // onListItemClick.
            public void bindView(View view, Context context, Cursor cursor) {
                String name = cursor.getString(cursor.getColumnIndex("firstname")) + " " + cursor.getString(cursor.getColumnIndex("surname"));
                String image = cursor.getString(cursor.getColumnIndex("photo")).replace("userpics", "userthumbs");
                view.setTag(cursor.getInt(cursor.getColumnIndex("id")));

                TextView nameText = (TextView)view.findViewById(R.id.text);
                nameText.setText(name);

                ImageView imageView = (ImageView)view.findViewById(R.id.image);
                ImageLoader.getInstance().displayImage(image, imageView, mDisplayImageOptions);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // register with the activity for data change callbacks
        mCallbackActivity.registerOnDataChangedListener(this);

        setListAdapter(mListAdapter);
        // Uses id 0, the same id onDataChanged restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the Integer tag set in bindView rather than the adapter's row id.
        int userId = (Integer)v.getTag();
        Bundle args = new Bundle();
        args.putInt("user_id", userId);

        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(args);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Replaces whatever is in R.id.content_ads and goes on the back stack, so Back returns to
        // the list.
        manager.beginTransaction().replace(R.id.content_ads, profileFragment, "profile").addToBackStack(null).commit();
    }

    public void onDataChanged() {
        // Restarting calls onCreateLoader again, so the session's teamweb id is read afresh.
        getLoaderManager().restartLoader(0, null, this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = TeamwappContract.Teamies.buildUri(mCallbackActivity.getSession().getTeamwebId());
        return new CursorLoader(getActivity(), uri, null, null, null, "firstname ASC, surname ASC");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mListAdapter.swapCursor(data);
        mListAdapter.notifyDataSetChanged();
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor before the loader releases it.
        mListAdapter.swapCursor(null);
    }
}
