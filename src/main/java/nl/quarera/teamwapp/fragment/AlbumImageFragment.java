package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.dialog.CommentAddDialog;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;

/**
 * Shows one album image with its comments. The image, title and details sit in a list header, the
 * comments fill the list, and a footer says when there are none. Arguments arrive as strings from
 * CursorPagerAdapter, so the numeric ones are parsed here.
 */
public class AlbumImageFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {
	private AlbumActivity mCallbackActivity;
	private TextView mTitleTextView;
	private TextView mDetailsTextView;
	private WebView mImageWebView;
	private TextView mFooterView;
	private View mHeaderView;

	private CursorAdapter mListAdapter;

	private int mAlbumId;
	private int mAlbumItemId;

	private boolean mAllowDelete = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast doubles as the check that the host activity is an AlbumActivity.
			// Registering here means onDataChanged can reload comments from the moment the
			// fragment is attached.
			mCallbackActivity = (AlbumActivity) activity;
			mCallbackActivity.registerOnDataChangedListener(this);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " should be an instance of AlbumActivity");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mCallbackActivity != null) {
			// Unregistering mirrors onAttach, so a detached fragment is not called back with a
			// stale activity.
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The instance is retained, so the adapter and parsed ids survive rotation, while the
		// views are rebuilt in onCreateView.
		setRetainInstance(true);
		// Create the adapter for the list of comments; it outlives the activity, so it takes the
		// application's context
		mListAdapter = new ResourceCursorAdapter(mCallbackActivity.getApplicationContext(),
				R.layout.comment_list_item, null, true) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// Get the data from the database
				String details = cursor.getString(cursor
						.getColumnIndex("user_firstname"))
						+ " "
						+ cursor.getString(cursor
								.getColumnIndex("user_surname"))
						+ " | "
						+ cursor.getString(cursor
								.getColumnIndex("post_time"));
				String message = cursor.getString(cursor
						.getColumnIndex("message"));
				// Find the elements and set the data
				TextView detailsTextView = (TextView) view
						.findViewById(R.id.details);
				TextView messageTextView = (TextView) view
						.findViewById(R.id.message);

				// The comment id is stored on the row view, because click and context-menu
				// handlers read it back from the view instead of the cursor.
				view.setTag(cursor.getInt(cursor.getColumnIndex("id")));
				// Don't display the seconds
				detailsTextView.setText(details.substring(0,
						details.length() - 3));
				messageTextView.setText(message);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Create the header view for the list
		mHeaderView = inflater.inflate(R.layout.album_item, null, false);
		mTitleTextView = (TextView) mHeaderView.findViewById(R.id.title);
		mDetailsTextView = (TextView) mHeaderView.findViewById(R.id.details);
		mImageWebView = (WebView) mHeaderView.findViewById(R.id.image);
		// Create the footer view for the list
		mFooterView = (TextView) inflater.inflate(R.layout.no_comments_footer,
				null, false);
		mFooterView.setText(getActivity().getString(R.string.no_comments));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Release the view elements
		mTitleTextView = null;
		mDetailsTextView = null;
		mImageWebView = null;
		mHeaderView = null;
		mFooterView = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		// Check if the user is allowed to delete the item
		int userId = Integer.parseInt(arguments.getString("user_id"));
		Session session = mCallbackActivity.getSession();
		// The delete option is shown to the item's owner or to an admin. onPrepareOptionsMenu
		// reads this flag.
		mAllowDelete = userId == session.getUserId()
				|| session.isTeamwebAdmin();
		// Force menu to be invalidated
		mCallbackActivity.invalidateOptionsMenu();
		// Retrieve the details for rendering the album item
		String title = arguments.getString("title");
		// The literal "null" is treated as missing, since the string copy of a null column can
		// arrive in that form.
		if (TextUtils.isEmpty(title) || title.equals("null")) {
			title = getActivity().getString(R.string.no_title);
		}
		String details = arguments.getString("user_firstname")
				+ " "
				+ arguments.getString("user_surname")
				+ " | "
				+ arguments.getString("post_time").substring(0,
						arguments.getString("post_time").length() - 3);
		String url = arguments.getString("url");
		// These ids key the comment URI in onCreateLoader. They must be set before initLoader runs
		// below.
		mAlbumId = Integer.parseInt(arguments.getString("album_id"));
		mAlbumItemId = Integer.parseInt(arguments.getString("id"));

		// Set the title and details of the item
		mTitleTextView.setText(title);
		mDetailsTextView.setText(details);
		// Set the options for the web view
		WebSettings imageWebSettings = mImageWebView.getSettings();
		imageWebSettings.setBuiltInZoomControls(true);
		imageWebSettings.setLoadWithOverviewMode(true);
		imageWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mImageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mImageWebView.setScrollbarFadingEnabled(false);
		// Load the image in the web view
		mImageWebView
				.loadData(
						"<html><head><style type='text/css'>body{margin:auto auto;text-align:center;}</style></head><body><img src='"
								+ url + "'/></body></html>", "text/html",
						"UTF-8");
		// Pass the adapter to the list view
		setListAdapter(null);
		ListView listView = getListView();
		// Set the header and footer of the list
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(false);
		// The header shows the photo, not a comment, so it is not selectable.
		listView.addHeaderView(mHeaderView, null, false);
		setListAdapter(mListAdapter);
		// The footer is not selectable (isSelectable false), so clicks on it never reach
		// onListItemClick.
		listView.addFooterView(mFooterView, null, false);
		setListShown(true);

		registerForContextMenu(listView);
		// Initialize the loader and start the first query
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Make sure all menu items are set to the correct setting
		menu.getItem(0).setVisible(true);
		// Menu items are addressed by index, so this depends on the order of items in the inflated
		// menu. Index 1 is always hidden here, and index 2 is the delete action.
		menu.getItem(2).setVisible(mAllowDelete);
		menu.getItem(3).setVisible(true);
		menu.getItem(1).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Check if visible
		if (!isVisible()) {
			return super.onOptionsItemSelected(item);
		}
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_add:
			showAddCommentDialog();
			return true;
		case R.id.menu_delete:
			mCallbackActivity.onDeleteAlbumItem(mAlbumId, mAlbumItemId);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows a dialog for adding a comment
	 */
	public void showAddCommentDialog() {
		// Add arguments to the dialog
		Bundle arguments = new Bundle();
		arguments.putString("title", getString(R.string.comment_new));

		// Show the dialog for creating a comment
		DialogFragment fragment = CommentAddDialog.newInstance();
		fragment.setArguments(arguments);
		fragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Get the position of the list item
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// List positions include the header view (the image), which has no context menu
		int position = info.position - getListView().getHeaderViewsCount();
		if (position < 0) {
			return;
		}
		// Find the selected comment
		int count = mListAdapter.getCursor().getCount();
		// A position past the last comment, for example the footer, is clamped to the last
		// comment.
		if (position >= count) {
			position = count - 1;
		}
		Cursor cursor = (CursorWrapper) mListAdapter.getItem(position);
		int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
		// Check if the user has access to edit or delete the comment
		Session session = mCallbackActivity.getSession();
		// Edit and delete appear only for the comment's author or an admin. With no inflated
		// items, no context menu is shown.
		if (userId == session.getUserId() || session.isTeamwebAdmin()) {
			mCallbackActivity.getMenuInflater().inflate(R.menu.context_menu,
					menu);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Context menu events reach every fragment; pages left behind by the pager pass them on
		if (!isVisible()) {
			return super.onContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Get the comment id
		int commentId = (Integer) info.targetView.getTag();
		// Handle the context menu item click
		switch (item.getItemId()) {
		case R.id.edit:
			mCallbackActivity.displayComment(commentId, true);
			return true;
		case R.id.delete:
			mCallbackActivity.onDeleteComment(commentId);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Get the comment id
		int commentId = (Integer) v.getTag();
		mCallbackActivity.displayComment(commentId, false);
	}

	@Override
	public void onDataChanged() {
		// Restart the loader to query the changed data
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		// Get the comment URI
		Uri uri = TeamwappContract.AlbumItemComment.buildUri(mAlbumId, mAlbumItemId);
		// Create the loader
		return new CursorLoader(mCallbackActivity, uri, null, null, null,
				"id DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Display the no comments footer view if no comments have been found
		int footerVisibility = data.getCount() == 0 ? View.VISIBLE : View.GONE;
		// The footer is shown only when the cursor is empty. It stays in the list but is hidden
		// otherwise.
		mFooterView.setVisibility(footerVisibility);
		// Swap in the new cursor
		mListAdapter.swapCursor(data);
		mListAdapter.notifyDataSetChanged();

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the reference to the old cursor, which the loader is about to close.
		mListAdapter.swapCursor(null);
	}
}
