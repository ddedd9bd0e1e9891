package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.provider.TeamwappContract;

/**
 * Pages through the items of one album. Each page is an AlbumImageFragment built from a row of the
 * album-item cursor.
 */
public class AlbumItemFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final String ARGUMENT_POSITION = "position";
	public static final String ARGUMENT_ALBUM_ID = "album_id";
	private final Handler handler = new Handler();
	private ViewPager mViewPager;
	private Runnable runPager;
	private boolean mCreated = false;
	private int mCurrentPosition = 0;
	private String[] mProjection;
	private View mRootView;
	private CursorPagerAdapter<AlbumImageFragment> mAdapter;
	private AlbumActivity mCallbackActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbackActivity = (AlbumActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " should be an instance of AlbumActivity");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mCallbackActivity != null) {
			mCallbackActivity = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the projection that is used for retrieving the items from the
		// content provider
		mProjection = new String[] { "id",
				"album_id", "user_id",
				"user_firstname", "user_surname",
				"title", "post_time",
				"url" };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.album_item_pager, container,
				false);
		mViewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Get the initial position from the arguments
		mCurrentPosition = getArguments().getInt(ARGUMENT_POSITION, 0);
		// Mark the fragment as created
		mCreated = true;
		// Run the queued-up code
		if (runPager != null) {
			// Posting lets setAdapter calls made before creation run once views exist. setAdapter
			// itself posts only after mCreated is set.
			handler.post(runPager);
		}
		// Create the adapter for the pager
		mAdapter = new CursorPagerAdapter<AlbumImageFragment>(
				getFragmentManager(), AlbumImageFragment.class, mProjection,
				null);
		// Set the adapter for the pager
		setAdapter(mAdapter);
		// Register a listener for new page changes
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				// Get the album item information
				mCurrentPosition = position;
				Cursor cursor = mAdapter.getCursor();
				// Move to correct position and check if call was succesfull
				if (cursor.moveToPosition(position)) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					mCallbackActivity.setCurrentAlbumItemId(id);
					mCallbackActivity.startAlbumItemCommentService();
				}
			}
		});
		// Initialize the loader and start the first query
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops a pending adapter reset from touching the pager after pause.
		handler.removeCallbacks(runPager);
	}

	/**
	 * The pager update is deferred through the handler. Setting it immediately from a loader
	 * callback can conflict with a fragment transaction in progress.
	 */
	protected void setAdapter(final CursorPagerAdapter<AlbumImageFragment> adapter) {
		mAdapter = adapter;
		runPager = new Runnable() {
			public void run() {
				// Set the given adapter
				mViewPager.setAdapter(mAdapter);
				// Set the current position
				if (mCurrentPosition > 0) {
					mViewPager.setCurrentItem(mCurrentPosition);
				}
			}
		};
		if (mCreated) {
			handler.post(runPager);
		}
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		// Get the album ID
		int albumId = arguments.getInt(ARGUMENT_ALBUM_ID, 0);
		// Get the album item URI and create the loader
		return new CursorLoader(getActivity(),
				TeamwappContract.AlbumItem.buildUri(albumId), mProjection,
				null, null, null);
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap in the new cursor
		mAdapter.swapCursor(data);
		// Update the view pager
		setAdapter(mAdapter);
		// Returns to the stored position after the new cursor arrives. moveToPosition fails if the
		// position is beyond the new data.
		mViewPager.setCurrentItem(mCurrentPosition);
		// Set the current album item
		if (data.moveToPosition(mCurrentPosition)) {
			int id = data.getInt(data.getColumnIndex("id"));
			// Set the current album item ID and start the syncronisation
			mCallbackActivity.setCurrentAlbumItemId(id);
			mCallbackActivity.startAlbumItemCommentService();
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	/**
	 * FragmentStatePagerAdapter backed by a cursor. Each page's arguments are every projected
	 * column as a string, keyed by the projection name.
	 */
	public class CursorPagerAdapter<F extends Fragment> extends
			FragmentStatePagerAdapter {
		private final Class<F> mFragmentClass;
		private final String[] mProjection;
		private Cursor mCursor;

		public CursorPagerAdapter(FragmentManager fm, Class<F> fragmentClass,
				String[] projection, Cursor cursor) {
			super(fm);
			this.mFragmentClass = fragmentClass;
			this.mProjection = projection;
			this.mCursor = cursor;
		}

		public F getItem(int position) {
			if (mCursor != null) {
				Fragment fragment;
				try {
					// Create a new instance of the fragment
					fragment = mFragmentClass.newInstance();
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
				// Move the cursor to the correct position
				mCursor.moveToPosition(position);
				// Create a bundle for the arguments and loop through the
				// projection array to set the correct values
				Bundle arguments = new Bundle();
				for (int counter = 0; counter < mProjection.length; counter++) {
					// Column values are read by index, which assumes the cursor was queried with
					// this same projection in this order.
					arguments.putString(mProjection[counter],
							mCursor.getString(counter));
				}
				// Set the arguments to the created fragment
				fragment.setArguments(arguments);
				// Cast the fragment to the correct type and return it
				@SuppressWarnings("unchecked")
				F updatedFragment = (F) fragment;
				return updatedFragment;
			}
			// Returns null only when there is no cursor. getCount is then 0, so the pager should
			// not ask for an item.
			return null;
		}

		public int getCount() {
			return mCursor == null ? 0 : mCursor.getCount();
		}

		public void swapCursor(Cursor cursor) {
			mCursor = cursor;
			// The cursor is replaced, not closed. Closing belongs to the loader.
			notifyDataSetChanged();
		}

		public Cursor getCursor() {
			return mCursor;
		}
	}
}
