/*
 * Shows one event's details as a list header with its comments listed below, both read from the
 * content provider through two cursor loaders that take the event id from the "id" argument. The
 * fragment must be attached to an EventActivity, which supplies the session for permission checks,
 * handles delete and display requests, and calls onDataChanged to restart both loaders. The event
 * loader fills the header views and decides whether the edit and delete menu items show. The
 * comment loader feeds the cursor adapter and toggles the empty-list footer. Long-pressing a
 * comment adds edit and delete items only for its poster or a Teamweb admin.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.activity.EventActivity;
import nl.quarera.teamwapp.activity.EventSignUpActivity;
import nl.quarera.teamwapp.dialog.CommentAddDialog;
import nl.quarera.teamwapp.dialog.EventEditDialog;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;

public class EventItemFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {

	/**
	 * Set in onAttach and cleared in onDetach. onCreate passes it to the adapter as its context,
	 * which works because attach always precedes create in the fragment lifecycle.
	 */
	private EventActivity mCallbackActivity;
	/**
	 * Key of the event id in the fragment arguments. The code reads it with the literal "id", and
	 * the same Bundle is handed to both loaders.
	 */
	public static final String ARGUMENT_ID = "id";
	private View mHeaderView;
	private CursorAdapter mListAdapter;
	private TextView mFooterView;
	private TextView mTitleTextView;
	private TextView mCategoryTextView;
	private TextView mDescriptionTextView;
	private TextView mStartTextView;
	private TextView mEndTextView;
	private TextView mMeetingTimeTextView;
	private TextView mLocationTextView;
	private TextView mInitiatorTextView;
	private TextView mSjaakAfhaakTextView;
	private TextView mNeedsDriversTextView;
	private Button mPresenceButton;
	/**
	 * Stays false until the event loader finds that the current user owns the event or is a
	 * Teamweb admin, so edit and delete are hidden until the event has loaded.
	 */
	private boolean mAllowEditDelete = false;
	/**
	 * Loader ids; onLoadFinished and onLoaderReset use them to tell the event cursor from the
	 * comments cursor.
	 */
	private static final int LOADER_EVENT = 0;
	private static final int LOADER_COMMENTS = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity is stored for callbacks and registered so that data changes reach
			// onDataChanged. A non-EventActivity host is rejected with a clearer
			// ClassCastException message.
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
		// The adapter holds the activity as its context, so it is dropped with it; onCreate builds
		// a new one.
		mListAdapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Starts without a cursor; onCommentsLoadFinished swaps in the loaded comments.
		mListAdapter = new ResourceCursorAdapter(mCallbackActivity, R.layout.comment_list_item, null, true) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Builds "first surname | post_time" from the comment row's user and time columns.
				String details = cursor.getString(cursor.getColumnIndex("user_firstname")) + " "
						+ cursor.getString(cursor.getColumnIndex("user_surname")) + " | "
						+ cursor.getString(cursor.getColumnIndex("post_time"));
				String message = cursor.getString(cursor.getColumnIndex("message"));

				TextView detailsTextView = (TextView) view.findViewById(R.id.details);
				TextView messageTextView = (TextView) view.findViewById(R.id.message);

				// Add current id as tag to view
				view.setTag(cursor.getInt(cursor.getColumnIndex("id")));

				// Remove last three characters from details (seconds)
				detailsTextView.setText(details.substring(0, details.length() - 3));
				messageTextView.setText(message);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header view contains all the item details
		mHeaderView = inflater.inflate(R.layout.event_item, null, false);

		// Make references to the header view
		mTitleTextView = (TextView) mHeaderView.findViewById(R.id.title);
		mCategoryTextView = (TextView) mHeaderView.findViewById(R.id.category);
		mDescriptionTextView = (TextView) mHeaderView.findViewById(R.id.description);
		mStartTextView = (TextView) mHeaderView.findViewById(R.id.start);
		mEndTextView = (TextView) mHeaderView.findViewById(R.id.end);
		mMeetingTimeTextView = (TextView) mHeaderView.findViewById(R.id.meeting_time);
		mLocationTextView = (TextView) mHeaderView.findViewById(R.id.location);
		mInitiatorTextView = (TextView) mHeaderView.findViewById(R.id.initiator);
		mSjaakAfhaakTextView = (TextView) mHeaderView.findViewById(R.id.sjaak_afhaak);
		mNeedsDriversTextView = (TextView) mHeaderView.findViewById(R.id.needs_drivers);
		mPresenceButton = (Button) mHeaderView.findViewById(R.id.presence);

		// Inflate footer view
		mFooterView = (TextView) inflater.inflate(R.layout.no_comments_footer, null, false);
		mFooterView.setText(getActivity().getString(R.string.no_comments));

		// The base class builds the list layout. The header and footer inflated here are attached
		// to the list in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The header views belong to the destroyed view hierarchy. onCreateView inflates new ones
		// before the next onActivityCreated.
		mTitleTextView = null;
		mCategoryTextView = null;
		mDescriptionTextView = null;
		mStartTextView = null;
		mEndTextView = null;
		mMeetingTimeTextView = null;
		mLocationTextView = null;
		mInitiatorTextView = null;
		mSjaakAfhaakTextView = null;
		mNeedsDriversTextView = null;
		mHeaderView = null;
		mFooterView = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Opens the sign-up screen for this event, passing the argument id under the "event_id"
		// extra.
		mPresenceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EventSignUpActivity.class);
				intent.putExtra("event_id", getArguments().getInt("id"));
				startActivity(intent);
			}
		});
		
		// Detach list adapter before adding the header view
		setListAdapter(null);
		
		// Making the list for the comments which appears below the item.
		// Also adding the header and footer
		ListView lv = getListView();
		lv.setHeaderDividersEnabled(true);
		lv.setFooterDividersEnabled(false);
		// The header shows the event, not a comment, so it is not selectable.
		lv.addHeaderView(mHeaderView, null, false);
		// Set after the header so the header sits above the comment rows.
		setListAdapter(mListAdapter);
		// Added as non-selectable, like the header, so clicks reach onListItemClick only for
		// comment rows.
		lv.addFooterView(mFooterView, null, false);
		// The list is shown at once; the header text fills in when the event loader finishes.
		setListShown(true);
		
		// Need to register this to intercept all elements for a long press
		registerForContextMenu(lv);
		
		// Load the event and its comments
		getLoaderManager().initLoader(LOADER_EVENT, getArguments(), this);
		getLoaderManager().initLoader(LOADER_COMMENTS, getArguments(), this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Edit and delete are only visible when allowed
		menu.getItem(0).setVisible(true);
		// Only positions 1 and 2 depend on the permission flag, so the order of items in the menu
		// resource decides which items are gated.
		menu.getItem(1).setVisible(mAllowEditDelete);
		menu.getItem(2).setVisible(mAllowEditDelete);
		menu.getItem(3).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		
			// Show add dialog
			case R.id.menu_add:
				showAddCommentDialog();
				break;
			
			// Show edit event dialog
			case R.id.menu_edit:
				// First load the dialog fragment
				Bundle bundle = new Bundle();
				// The event id is forwarded from this fragment's arguments to the edit dialog.
				bundle.putInt(EventEditDialog.ARGUMENT_ID, getArguments().getInt("id"));
				DialogFragment dialog = new EventEditDialog();
				dialog.setArguments(bundle);
				
				// Show it
				dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				break;
			
			// Request to delete event
			case R.id.menu_delete:
				// Deletion is left to the activity, which receives only the event id.
				mCallbackActivity.onDeleteEvent(getArguments().getInt("id"));
				break;
				
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	/**
	 * Opens CommentAddDialog with the "comment_new" string as its "title" argument. It uses the
	 * same "dialog" tag as the edit dialog.
	 */
	public void showAddCommentDialog() {
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.comment_new));
		DialogFragment dialog = CommentAddDialog.newInstance();
		dialog.setArguments(bundle);
		dialog.show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Only show the context menu if current user is poster or Teamweb admin
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// List positions include the header view
		int position = info.position - getListView().getHeaderViewsCount();
		// A negative index is the event header itself, which gets no context menu.
		if (position < 0) {
			return;
		}
		// Positions past the last comment, such as the footer, are clamped to the last comment.
		int childCount = mListAdapter.getCursor().getCount();
		if (position >= childCount) {
			position = childCount - 1;
		}
		
		// The adapter returns its cursor moved to that position, so user_id is read from that
		// comment's row.
		CursorWrapper cw = (CursorWrapper) mListAdapter.getItem(position);
		int ownerId = cw.getInt(cw.getColumnIndex("user_id"));
		Session session = mCallbackActivity.getSession();
		// Comment items are added only for the poster or a Teamweb admin; otherwise nothing is
		// added to the menu.
		if (ownerId == session.getUserId() || session.isTeamwebAdmin()) {
			mCallbackActivity.getMenuInflater().inflate(R.menu.context_menu, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row tag is the comment id set in bindView.
		int commentId = (Integer) info.targetView.getTag();

		switch (item.getItemId()) {
		case R.id.edit:
			// True opens the comment for editing; onListItemClick passes false for read-only.
			mCallbackActivity.displayComment(commentId, true);
			break;
		case R.id.delete:
			mCallbackActivity.onDeleteComment(commentId);
			break;
		default:
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Display the comment in read-only mode
		int commentId = (Integer) v.getTag();
		mCallbackActivity.displayComment(commentId, false);
	}
	
	@Override
	public void onDataChanged() {
		// Both loaders are restarted so the header and the comment list re-query after any change
		// reported by the activity.
		getLoaderManager().restartLoader(LOADER_EVENT, getArguments(), this);
		getLoaderManager().restartLoader(LOADER_COMMENTS, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// Any id other than LOADER_EVENT builds the comments loader.
		if (id == LOADER_EVENT) {
			Uri uri = TeamwappContract.Event.buildUri(args.getInt("id"));
			cursorLoader = new CursorLoader(getActivity(), uri, null, null, null, null);
		} else {
			Uri uri = TeamwappContract.EventComment.buildUri(args.getInt("id"));
			// Comments are sorted by descending id.
			cursorLoader = new CursorLoader(mCallbackActivity, uri, null, null, null, "id DESC");
		}
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_EVENT) {
			onEventLoadFinished(loader, data);
		} else if (loader.getId() == LOADER_COMMENTS) {
			onCommentsLoadFinished(loader, data);
		}
	}

	public void onEventLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty event cursor leaves the header as it was.
		if (data.moveToFirst()) {
			
			// Check if event owner is current user or the Teamweb admin (required for permissions)
			int eventOwnerId = data.getInt(data.getColumnIndex("user_id"));
			Session session = mCallbackActivity.getSession();
			// Invalidating the menu makes onPrepareOptionsMenu run again with the new flag.
			mAllowEditDelete = eventOwnerId == session.getUserId() || session.isTeamwebAdmin();
			mCallbackActivity.invalidateOptionsMenu();

			String description = data.getString(data.getColumnIndex("description"));
			if (TextUtils.isEmpty(description)) {
				description = " - ";
			}

			String meetingTime = data.getString(data.getColumnIndex("meeting_time"));
			// A stored text "null" means no meeting time and shows " - ". Any other value loses
			// its last three characters, as with start and end.
			if (meetingTime.equals("null")) {
				meetingTime = " - ";
			} else {
				meetingTime = meetingTime.substring(0, meetingTime.length() - 3);
			}

			String location = data.getString(data.getColumnIndex("location"));
			if (TextUtils.isEmpty(location)) {
				location = " - ";
			}

			String start = data.getString(data.getColumnIndex("start"));
			// Start is always trimmed, whereas an empty end is shown as " - ".
			start = start.substring(0, start.length() - 3);

			String end = data.getString(data.getColumnIndex("end"));
			if (!TextUtils.isEmpty(end)) {
				end = end.substring(0, end.length() - 3);
			} else {
				end = " - ";
			}

			mTitleTextView.setText(data.getString(data.getColumnIndex("title")));
			mCategoryTextView.setText(data.getString(data.getColumnIndex("category")));
			mDescriptionTextView.setText(description);
			mStartTextView.setText(start);
			mEndTextView.setText(end);
			mMeetingTimeTextView.setText(meetingTime);
			mLocationTextView.setText(location);
			mInitiatorTextView.setText(data.getString(data.getColumnIndex("user_firstname")) + " "
					+ data.getString(data.getColumnIndex("user_surname")));
			// A stored flag of 0 shows "no"; any other value shows "yes". The same rule applies to
			// needs_drivers below.
			mSjaakAfhaakTextView.setText((data.getInt(data.getColumnIndex("record_sjaak_afhaak")) == 0) ? getActivity()
					.getString(R.string.no) : getActivity().getString(R.string.yes));
			mNeedsDriversTextView.setText((data.getInt(data.getColumnIndex("needs_drivers")) == 0) ? getActivity()
					.getString(R.string.no) : getActivity().getString(R.string.yes));
		}
	}

	public void onCommentsLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Should the message to indicate that there are no records be visible?
		int footerVisibility = (data.getCount() == 0) ? View.VISIBLE : View.GONE;
		mFooterView.setVisibility(footerVisibility);

		// swapCursor does not close the previous cursor; the loader manages the cursors it
		// delivered.
		mListAdapter.swapCursor(data);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the comments cursor is held by the list adapter
		if (loader.getId() == LOADER_COMMENTS) {
			mListAdapter.swapCursor(null);	
		}
	}
}
