/*
 * Builds a list of teamweb rows for the user_id argument, topped by a header and a divider, and
 * passes the chosen teamweb_id to the host through OnSelectTeamwebListener. A SimpleCursorAdapter
 * maps teamweb_name to the row text and stores teamweb_id in each row's tag. The loader callbacks
 * swap cursors into whichever adapter is currently set on the list.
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
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.provider.TeamwappContract;
import nl.quarera.teamwapp.util.UIUtils;

/**
 * Lists the current user's quarera and reports the tapped teamweb's id to the hosting activity.
 */
public class SelectTeamwebFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The host activity must implement this. onAttach enforces it with a cast that throws
     * otherwise.
     */
    public interface OnSelectTeamwebListener {
        void onSelectTeamweb(int teamwebId);
    }

    private CursorAdapter mListAdapter;

    private OnSelectTeamwebListener mCallbackActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbackActivity = (OnSelectTeamwebListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " should be an instance of OnSelectTeamwebListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbackActivity = null;
        mListAdapter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flag 0 turns off the adapter's own requery and content observing, leaving refreshes to
        // the loader.
        mListAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item, null, new String[]{"teamweb_name"}, new int[]{R.id.text}, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // super writes teamweb_name into R.id.text. The tag is set afterwards so a tap can
                // recover the teamweb id.
                super.bindView(view, context, cursor);
                view.setTag(cursor.getInt(cursor.getColumnIndex("teamweb_id")));
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();

        //Set list header
        TextView headerTextView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
        headerTextView.setText(getActivity().getString(R.string.select_teamweb));
        View divider = new ImageView(getActivity());
        divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIUtils.getActualPixels(getActivity(), 1)));
        divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.divider));
        // Both headers are added before setListAdapter and marked not selectable. They take no
        // taps, so onListItemClick only sees teamweb rows that carry a tag.
        listView.addHeaderView(headerTextView, null, false);
        listView.addHeaderView(divider, null, false);

        //Set list adapter and empty text
        setListAdapter(mListAdapter);
        // Shown when the loaded cursor has no rows.
        setEmptyText(getActivity().getString(R.string.select_teamweb_no_quarera));

        //Initialize loader
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The two headers shift list positions by two, so the id comes from the row's tag and not
        // from the position.
        int teamwebId = (Integer) v.getTag();
        mCallbackActivity.onSelectTeamweb(teamwebId);
    }

    /**
     * A missing user_id reads as 0. The query has no selection and no sort order of its own.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        Uri uri = TeamwappContract.UserQuarera.buildUri(arguments.getInt("user_id"));
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((CursorAdapter) getListAdapter()).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);
    }

}
