/*
 * Shows one album, identified by the ARGUMENT_ID integer in the fragment's arguments. Loader 0
 * fills the title and description, and loader 1 fills a grid of square thumbnails. The host must
 * be an AlbumActivity. The fragment registers with it as a data-changed listener, and on each
 * change it restarts both loaders. When the album row loads, it decides whether the current
 * session user may edit or delete, by ownership or admin rights, and refreshes the options menu.
 * Add, edit, delete and item-delete actions are all handed back to the activity, together with the
 * album id.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;
import nl.quarera.teamwapp.util.UIUtils;

import roboguice.inject.InjectView;

public class AlbumFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {

    public static final String ARGUMENT_ID = "id";

    private AlbumActivity mCallbackActivity;

    /**
     * Stays false until loader 0 delivers the album row, so the edit and delete menu items stay
     * hidden until then.
     */
    private boolean mAllowEditDelete = false;

    @InjectView(R.id.title)
    private TextView mTitleTextView;
    
    @InjectView(R.id.description)
    private TextView mDescriptionTextView;
    
    @InjectView(R.id.gridview)
    private GridView mGridView;

    /**
     * Replaced on each load from loader 1. The context menu reads the pressed row's owner from it.
     */
    private ListAdapter mListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbackActivity = (AlbumActivity)activity;
            // Registration happens only after the cast succeeds. onDetach undoes it, so a detached
            // fragment gets no more reload requests.
            mCallbackActivity.registerOnDataChangedListener(this);
        } catch (ClassCastException e) {
          throw new ClassCastException(activity.toString() + " should be an instance of AlbumActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mCallbackActivity != null) {
            mCallbackActivity.unregisterOnDataChangedListener(this);
            mCallbackActivity = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are gone once the view is destroyed, so these references are dropped so that
        // they do not outlive it.
        mTitleTextView = null;
        mDescriptionTextView = null;
        mGridView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int albumId = getArguments().getInt(ARGUMENT_ID);
                // The grid position is passed unchanged. The activity has to resolve it against
                // the same ordering the item loader used.
                mCallbackActivity.displayAlbumItem(albumId, position);
            }
        });

        // The empty view is looked up in the activity's layout, not in this fragment's inflated
        // view.
        mGridView.setEmptyView(getActivity().findViewById(android.R.id.empty));
        registerForContextMenu(mGridView);

        // initialize options menu
        mCallbackActivity.invalidateOptionsMenu();

        // The loader ids matter: onCreateLoader and onLoadFinished use 0 for album info and 1 for
        // its pictures. initLoader reuses a loader that already exists, for example after a
        // configuration change.
        getLoaderManager().initLoader(0, getArguments(), this);
        getLoaderManager().initLoader(1, getArguments(), this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);           
        // Menu entries are then addressed by index, so these indexes depend on the item order in
        // context_menu_album.
        mCallbackActivity.getMenuInflater().inflate(R.menu.context_menu_album, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The CursorAdapter returns its cursor moved to the pressed row. The cast depends on the
        // loader's cursor being a CursorWrapper.
        CursorWrapper cursor = (CursorWrapper)mListAdapter.getItem(info.position);
        int itemOwner = cursor.getInt(cursor.getColumnIndex("user_id"));

        Session session = mCallbackActivity.getSession();
        if (itemOwner == session.getUserId() || session.isTeamwebAdmin()) {
            // The entry at index 1 is shown only to the item's owner or an admin. If neither
            // applies, it keeps the visibility set in the menu resource.
            menu.getItem(1).setVisible(true);
        }

        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Hidden fragments pass the event on, so a fragment that is not on screen does not handle
        // another screen's selections.
        if (!isVisible()) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The tag is the row "id" that ImageAdapter.bindView stores on each thumbnail view.
        int albumItemId = (Integer)info.targetView.getTag();
        int albumId = getArguments().getInt(ARGUMENT_ID);
        switch (item.getItemId()) {
            case R.id.delete:
                mCallbackActivity.onDeleteAlbumItem(albumId, albumItemId);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Indexes 1 and 2 follow the permission worked out in onLoadFinished, and 0 and 3 are
        // always shown. Because of this, the options menu's item order must stay fixed.
        menu.getItem(1).setVisible(mAllowEditDelete);
        menu.getItem(2).setVisible(mAllowEditDelete);
        menu.getItem(0).setVisible(true);
        menu.getItem(3).setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if (!isVisible()) {
            return super.onOptionsItemSelected(item);
        }

        int albumId = getArguments().getInt(ARGUMENT_ID);
        switch (item.getItemId()) {
            case R.id.menu_add:
                mCallbackActivity.showAddPhotoDialog(albumId);
                return true;
            case R.id.menu_edit:
                mCallbackActivity.showEditAlbumDialog(albumId);
                return true;
            case R.id.menu_delete:
                mCallbackActivity.onDeleteAlbum(albumId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDataChanged() {
        // reload album info and its pictures
        getLoaderManager().restartLoader(0, getArguments(), this);
        // Restarting, unlike initLoader, throws away the old results and queries the provider
        // again.
        getLoaderManager().restartLoader(1, getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        int albumId = arguments.getInt(ARGUMENT_ID);
        Uri uri = null;
        // Id 0 queries the album itself, and any other id queries the album's items. Both use the
        // same album id, and the null projection and selection ask for all columns.
        if (id == 0) {
            uri = TeamwappContract.Album.buildUri(albumId);
        } else {
            uri = TeamwappContract.AlbumItem.buildUri(albumId);
        }

        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 0) {
            // cursor contains album's info, we only need the first result in this case
            if (cursor.moveToFirst()) {
                // set whether edit / deleting is allowed
                int albumOwnerId = cursor.getInt(cursor.getColumnIndex("user_id"));
                Session session = mCallbackActivity.getSession();
                // For example, owner 7 and session user 7 give true. Owner 7 and session user 9
                // give true only when the session is an admin.
                mAllowEditDelete = (albumOwnerId == session.getUserId() || session.isTeamwebAdmin());
                // This causes onPrepareOptionsMenu to run again, so the new permission takes
                // effect.
                mCallbackActivity.invalidateOptionsMenu();

                // set title and description
                mTitleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                // Both a null and an empty description fall back to the no_description string.
                if (TextUtils.isEmpty(description)) {
                    description = getActivity().getString(R.string.no_description);
                }
                mDescriptionTextView.setText(description);
            }
        } else {
            // cursor will now contain the album's pictures
            mListAdapter = new ImageAdapter(getActivity(), cursor, 0);
            mGridView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    public class ImageAdapter extends CursorAdapter {

        /**
         * Shows the placeholder drawable while a thumbnail loads, and caches loaded images both in
         * memory and on disk.
         */
        private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.album_placeholder)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

        public ImageAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String imageUrl = cursor.getString(cursor.getColumnIndex("thumbnail"));

            // The image is loaded from the row's "thumbnail" URL and shown in the recycled
            // ImageView once it is ready.
            ImageLoader.getInstance().displayImage(imageUrl, (ImageView)view, mDisplayImageOptions);
            view.setTag(cursor.getInt(cursor.getColumnIndex("id")));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            // The size 75 is passed through UIUtils.getActualPixels, and the result is used for
            // both sides of each tile.
            int side = UIUtils.getActualPixels(getActivity(), 75);

            // make a squared imageview
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            // CENTER_CROP fills the square and crops any overflow, so thumbnails of any aspect
            // ratio give tiles of the same size.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return imageView;
        }
    }
}
