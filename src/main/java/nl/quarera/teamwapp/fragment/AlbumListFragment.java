/*
 * Shows the current session's team albums as a list, loaded by a CursorLoader from the album
 * content URI, filtered by teamweb_id and sorted newest id first. The host must be an
 * AlbumActivity: it is registered here for data-change notices, and each notice restarts loader 0
 * so the list reloads. bindView tags every row with its album id. Row clicks and context-menu
 * choices read that tag and call back into the activity to show, edit or delete an album, or to
 * add photos to it. The adapter is built in onCreate and attached in onActivityCreated, which then
 * starts the loader.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;

public class AlbumListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {
	
	private AlbumActivity mCallbackActivity;
	private CursorAdapter mListAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The listener is registered only after the cast succeeds, so a host of the wrong type
			// is never registered. The cast failure is rethrown with a readable message.
			mCallbackActivity = (AlbumActivity)activity;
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
		// The adapter is dropped with the activity it was built on. onCreate builds a new one.
		mListAdapter = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Built with mCallbackActivity as context, so this relies on onAttach having run before
		// onCreate. The cursor starts as null and is supplied later by onLoadFinished.
		mListAdapter = new ResourceCursorAdapter(mCallbackActivity, R.layout.album_list_item, null, true) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				String postTime = cursor.getString(cursor.getColumnIndex("post_time"));
				// Cuts the last three characters, so "12:30:45" becomes "12:30". This assumes
				// post_time is non-null and at least three characters long.
				postTime = postTime.substring(0, postTime.length()-3);  // hide seconds
				String title = cursor.getString(cursor.getColumnIndex("title"));

				TextView postTimeTextView = (TextView)view.findViewById(R.id.postTime);
				TextView titleTextView = (TextView)view.findViewById(R.id.title);
				
				// The album id is stored as an Integer tag. onListItemClick and
				// onContextItemSelected unbox it, so every bound row must carry this tag.
				view.setTag(cursor.getInt(cursor.getColumnIndex("id")));
				postTimeTextView.setText(postTime);
				titleTextView.setText(title);
			}
		};
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The items are addressed by position in the shared options menu, so reordering that menu
		// changes which item each index means.
		menu.getItem(0).setVisible(true);  // add menu item
		menu.getItem(3).setVisible(true);  // searchview
		
		menu.getItem(1).setVisible(false); // edit menu item
		menu.getItem(2).setVisible(false); // delete menu item
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// A fragment that is not visible passes the event to the superclass instead of opening the
		// add dialog.
		if (!isVisible()) {
			return super.onOptionsItemSelected(item);
		}
		
		switch (item.getItemId()) {
		case R.id.menu_add:
			mCallbackActivity.showAddAlbumDialog();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setListAdapter(mListAdapter);
		registerForContextMenu(getListView());
		
		// Forces onPrepareOptionsMenu to run again so this fragment's item visibility is applied.
		mCallbackActivity.invalidateOptionsMenu();
		// restartLoader, unlike initLoader, always rebuilds the query, so the current
		// "items_album" limit is picked up each time the activity is created.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mCallbackActivity.getMenuInflater().inflate(R.menu.context_menu_album, menu);
		
 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The adapter returns its cursor already moved to the long-pressed row, so getInt reads
		// that row's owner.
		CursorWrapper cursor = (CursorWrapper)getListAdapter().getItem(info.position);
		int ownerId = cursor.getInt(cursor.getColumnIndex("user_id"));
		
 		// Allow editing and deleting of album by album owner and admin
		Session session = mCallbackActivity.getSession();
 		// For the album owner or a team admin, the first two items of the inflated context menu
 		// are made visible. Anyone else sees them with the visibility the menu resource declares.
 		if ((ownerId == session.getUserId()) || session.isTeamwebAdmin()) {
 			menu.getItem(0).setVisible(true);
 			menu.getItem(1).setVisible(true);
 		}
 	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		if (!isVisible()) {
			return super.onContextItemSelected(item);
		}
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The album id comes from the row tag set in bindView.
		int albumId = (Integer)info.targetView.getTag();
		
		switch (item.getItemId()) {
		case R.id.edit:
			mCallbackActivity.showEditAlbumDialog(albumId);
			handled = true;
			break;
		case R.id.delete:
			mCallbackActivity.onDeleteAlbum(albumId);
			handled = true;
			break;
		case R.id.selectPhoto:
			mCallbackActivity.showSelectPhoto(albumId);
			handled = true;
			break;
		case R.id.takePhoto:
			mCallbackActivity.showTakePhoto(albumId);
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		int albumId = (Integer)v.getTag();
		mCallbackActivity.displayAlbum(albumId);
	}
	
	/*
	 * Interface: OnDataChangedListener
	 */
	@Override
	public void onDataChanged() {
		getLoaderManager().restartLoader(0, null, this);
	}
	
	/*
	 * Interface: LoaderCallbacks<Cursor>
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		Uri uri = TeamwappContract.Album.CONTENT_URI;
		// A value of "15" (the default) appends limit=15 to the URI. A value of "0" appends no
		// limit parameter at all.
		String limit = PreferenceManager.getDefaultSharedPreferences(mCallbackActivity).getString("items_album","15");
		if (!limit.equals("0")) {
			uri = uri.buildUpon().appendQueryParameter("limit", limit).build();
		}
		// The query returns only the current team's albums, passing the session's teamweb id as
		// the single selection argument and ordering by id descending.
		return new CursorLoader(mCallbackActivity,
				uri,
				null,
				"teamweb_id = ?",
				new String[] { String.valueOf(mCallbackActivity.getSession().getTeamwebId()) },
				"id DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands back the old cursor without closing it; the loader owns and closes its
		// cursors.
		mListAdapter.swapCursor(cursor);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mListAdapter.swapCursor(null);
	}

}
