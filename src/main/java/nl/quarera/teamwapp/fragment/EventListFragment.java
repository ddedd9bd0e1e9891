/*
 * Lists events of the session's current team, loaded by one cursor loader from the event content
 * URI with an optional row limit taken from preferences. Each row shows the start time, the title
 * and an icon for the current user's sign-up state, and keeps the event id as its view tag.
 * Tapping a row asks the attached EventActivity to display that event. Long-pressing a row opens a
 * context menu; its first two items are made visible only for the event's owner or a Teamweb
 * admin, and it also offers editing of presence through EventSignUpHelper. The activity calls
 * onDataChanged to re-run the query.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.activity.EventActivity;
import nl.quarera.teamwapp.dialog.EventEditDialog;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;
import nl.quarera.teamwapp.util.EventSignUpHelper;

public class EventListFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {

	/**
	 * Set in onAttach before onCreate uses it as the adapter context, and cleared in onDetach.
	 */
	private EventActivity mCallbackActivity;
	private CursorAdapter mListAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbackActivity = (EventActivity) activity;
			mCallbackActivity.registerOnDataChangedListener(this);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " should be an instance of EventActivity");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mCallbackActivity != null) {
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
		// The adapter holds the activity as its context, so it is dropped together with it.
		mListAdapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts without a cursor; onLoadFinished supplies one.
		mListAdapter = new ResourceCursorAdapter(mCallbackActivity, R.layout.event_list_item, null, true) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				
	            // Bundle relevant cursor attributes inside each view
	            String start = cursor.getString(cursor.getColumnIndex("start"));
	            // The last three characters (":ss") are cut from start, so a value ending in
	            // "19:30:00" shows "19:30".
	            start = start.substring(0, start.length() - 3);
	            String title = cursor.getString(cursor.getColumnIndex("title"));
	            String aanwezig = cursor.getString(cursor.getColumnIndex("my_signup"));

	            // Reference screen elements
	            TextView startTextView = (TextView) view.findViewById(R.id.start);
	            TextView titleTextView = (TextView) view.findViewById(R.id.title);
	            ImageView aanwezigImageView = (ImageView) view.findViewById(R.id.presence);

	            // Set tag to track event id
	            view.setTag(cursor.getInt(cursor.getColumnIndex("id")));

	            // Setting the screen elements
	            startTextView.setText(start);
	            titleTextView.setText(title);
	            
	            // Show right symbol for aanwezig
	            if (aanwezig.equals("y")) {
		            aanwezigImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.aanwezig));	            	
	            } else if (aanwezig.equals("n")) {
		            aanwezigImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.afwezig));
	            } else {
		            aanwezigImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.onbekend));	            	
	            }
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(mListAdapter);
		registerForContextMenu(getListView());
		// restartLoader re-runs the query each time the activity is created, instead of reusing
		// earlier results.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is always inflated. Items 0 and 1 are set visible only below; otherwise they
		// keep the visibility given by the menu resource.
		mCallbackActivity.getMenuInflater().inflate(R.menu.context_menu_event, menu);
		
		// Only show edit/delete if current user owns event or is Teamweb admin
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// No header views are added to this list, so the position indexes the adapter's cursor
		// directly.
		CursorWrapper cw = (CursorWrapper) getListAdapter().getItem(info.position);
		int ownerId = cw.getInt(cw.getColumnIndex("user_id"));
		Session session = mCallbackActivity.getSession();
		if (ownerId == session.getUserId() || session.isTeamwebAdmin()) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		
		// Retrieve parameters
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The tag set in bindView identifies the long-pressed event.
		int eventId = (Integer) info.targetView.getTag();
	
		switch (item.getItemId()) {
			case R.id.edit: {
				editEvent(eventId);
				break;
			} case R.id.delete:
				mCallbackActivity.onDeleteEvent(eventId);
				break;
			case R.id.edit_presence: {
				// The helper receives the activity and the event id and shows its own sign-up
				// dialog.
				EventSignUpHelper eventSignUpHelper = new EventSignUpHelper(mCallbackActivity, eventId);
				eventSignUpHelper.showSignUpDialog();
				break;
			} default:
				handled = super.onContextItemSelected(item);
				break;
		}
		
		return handled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row tags hold event ids set in bindView; the activity decides how to display the event.
		int eventId = (Integer) v.getTag();
		mCallbackActivity.displayEvent(eventId);
	}
	
	public void editEvent(int eventId) {
		// First load the dialog fragment
		Bundle bundle = new Bundle();
		// The edit dialog is shown with the "dialog" tag and reads the event id from its
		// ARGUMENT_ID.
		bundle.putInt(EventEditDialog.ARGUMENT_ID, eventId);
		DialogFragment dialog = new EventEditDialog();
		dialog.setArguments(bundle);
		
		// Show it
		dialog.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onDataChanged() {
		// Re-runs the query with current preferences and session, so a changed limit or team also
		// takes effect.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		// The sort key rewrites start from "dd-MM-yyyy HH:mm:ss": substr(start,7,4) is yyyy,
		// substr(start,4,2) is MM and substr(start,1,2) is dd, giving "yyyy-MM-dd".
		Uri uri = TeamwappContract.Event.CONTENT_URI;
		
		// For limiting number of display events
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCallbackActivity);
		// "items_event" defaults to "15", which adds "limit=15" to the URI; "0" adds no limit
		// parameter.
		String items = prefs.getString("items_event", "15");
		if (!items.equals("0")) {
			uri = uri.buildUpon().appendQueryParameter("limit", items).build();
		}
		
		// Only events of the session's current team are queried, in ascending order of start date.
		// Events on the same day keep no defined order. Start is stored as "dd-MM-yyyy HH:mm:ss",
		// so it is turned into "yyyy-MM-dd" for DATE.
		return new CursorLoader(mCallbackActivity, uri, null, "teamweb_id = ?",
				new String[] { String.valueOf(mCallbackActivity.getSession().getTeamwebId()) },
				"DATE(substr(start, 7, 4) || '-' || substr(start, 4, 2) || '-' || substr(start, 1, 2)) ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor; the loader owns the cursors it delivers.
		mListAdapter.swapCursor(data);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the cursor so the adapter stops using it once the loader resets.
		mListAdapter.swapCursor(null);
	}
}
