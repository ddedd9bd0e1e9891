/*
 * Abstract base for a list of comments. Loader 0 is started with the fragment's arguments, so the
 * subclass's onCreateLoader can choose the comments to load. Subclasses bind each row, name the
 * owner-id column and decide how a chosen comment is shown. Row clicks and context items unbox the
 * row tag as an Integer comment id, so bindListItemView must set it. The host must be both a
 * BaseAdsActivity and a CommentActivity. Data-change notices restart the loader.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.activity.BaseAdsActivity;
import nl.quarera.teamwapp.activity.CommentActivity;
import nl.quarera.teamwapp.login.Session;

public abstract class CommentListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {
	
	protected BaseAdsActivity mCallbackActivity;
	protected CommentActivity mCommentCallbackActivity;
	protected CursorAdapter mListAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbackActivity = (BaseAdsActivity)activity;
			mCallbackActivity.registerOnDataChangedListener(this);
			mCommentCallbackActivity = (CommentActivity)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " should subclass BaseAdsActivity and implement CommentActivity");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mCallbackActivity != null) {
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
		mCommentCallbackActivity = null;
		mListAdapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The adapter starts without a cursor, and row binding is left to the subclass.
		mListAdapter = new ResourceCursorAdapter(mCallbackActivity, R.layout.comment_list_item, null, true) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				bindListItemView(view, cursor);
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This text is shown while the adapter has no rows.
		setEmptyText(getActivity().getString(R.string.no_comments));
		setListAdapter(mListAdapter);
		registerForContextMenu(getListView());

		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		CursorWrapper cursor = (CursorWrapper)getListAdapter().getItem(info.position);
		// The owner column name comes from the subclass, because comment tables name it
		// differently.
		int ownerId = cursor.getInt(cursor.getColumnIndex(getOwnerIdColumnName()));
		
 		// Allow editing and deleting of comment by comment owner and admin
		Session session = mCallbackActivity.getSession();
 		// The menu is inflated only for the comment owner or a team admin, so for others this
 		// fragment adds no items.
 		if ((ownerId == session.getUserId()) || session.isTeamwebAdmin()) {
 			mCallbackActivity.getMenuInflater().inflate(R.menu.context_menu, menu);
 		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The comment id comes from the row tag set by bindListItemView.
		int id = (Integer)info.targetView.getTag();
		
		switch (item.getItemId()) {
		case R.id.edit:
			// Edit opens the comment in edit mode rather than editing here.
			displayComment(id, true);
			handled = true;
			break;
		case R.id.delete:
			mCommentCallbackActivity.onDeleteComment(id);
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
		int commentId = (Integer)v.getTag();
		// A plain click shows the comment read-only.
		displayComment(commentId, false);
	}

	/*
	 * Interface: OnDataChangedListener
	 */
	@Override
	public void onDataChanged() {
		getLoaderManager().restartLoader(0, getArguments(), this);
	}
	
	/*
	 * Interface: LoaderCallbacks<Cursor>
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader keeps ownership of the old cursor, so swapCursor is used rather than
		// changeCursor.
		mListAdapter.swapCursor(cursor);
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mListAdapter.swapCursor(null);
	}
	
	/*
	 * Abstract methods
	 */
	public abstract void displayComment(int commentId, boolean editMode);
	protected abstract void bindListItemView(View view, Cursor cursor);
	protected abstract String getOwnerIdColumnName();
	
}
