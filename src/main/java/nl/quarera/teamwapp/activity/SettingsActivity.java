/*
 * Builds a settings screen in code with four list preferences. One picks a teamweb from the rows a
 * content provider returns for the user id in the launching intent. The other three choose how
 * many items per page the messageboard, agenda and album show. While the activity is resumed it
 * listens to shared preference changes so the teamweb summary follows the chosen name, and it
 * stops listening in onPause. The home button returns to TeamwappActivity.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.provider.TeamwappContract.UserQuarera;
import nl.quarera.teamwapp.util.UIUtils;

import android.net.Uri;

public class SettingsActivity extends SherlockPreferenceActivity implements OnSharedPreferenceChangeListener {

	/**
	 * Kept as a field so onResume can refresh its summary; assigned in createTeamwebCategory,
	 * which onCreate runs before any onResume.
	 */
	private ListPreference mTeamwebPreference;
	private ListPreference mItemsMessageboardPreference;
	private ListPreference mItemsEventPreference;
	private ListPreference mItemsAlbumPreference;

	public static final String ARGUMENT_USER_ID = "user_id";
	public static final String PREFS_TEAMWEB_ID = "teamweb_id";
	public static final String PREFS_ITEMS_MESSAGEBOARD = "items_messageboard";
	public static final String PREFS_ITEMS_EVENT = "items_event";
	public static final String PREFS_ITEMS_ALBUM = "items_album";
	/**
	 * Stored as a string because ListPreference values are strings; it only preselects a choice if
	 * it equals one of the values in R.array.preferences_items.
	 */
	public static final String PREFS_ITEMS_DEFAULT = "15";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());

		// set content background
		View view = this.findViewById(android.R.id.content);
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_background));

		// actualPixels is used as the top and bottom margin of the content view, with zero left
		// and right.
		int actualPixels = UIUtils.getActualPixels(this, 3);
		// The cast requires the content view's layout params to be MarginLayoutParams, otherwise a
		// ClassCastException is thrown here.
		MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
		mlp.setMargins(0, actualPixels, 0, actualPixels);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.actionbar_background);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		// REPEAT on both axes tiles the bitmap across the action bar instead of stretching it.
		bitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(bitmapDrawable);
        
		ListView list = (ListView) this.findViewById(android.R.id.list);
		// Clears only the horizontal padding and keeps the list's existing top and bottom padding.
		list.setPadding(0, list.getPaddingTop(), 0, list.getPaddingBottom());
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		// Set here as well as in the listener because the listener only fires on changes, so the
		// stored choice must be shown when the screen first appears; getEntry gives null if the
		// stored id is not among the entries.
		mTeamwebPreference.setSummary(mTeamwebPreference.getEntry());

		// register pref listener
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregister pref listener
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Returns null for keys not on this screen, and null fails the instanceof test, so such
		// changes are ignored.
		Preference pref = findPreference(key);

		if (pref instanceof ListPreference) {
			// Only the teamweb list gets a live summary; the three items lists keep the fixed
			// summaries set in createTeamwebCategory.
			if (key.equals(PREFS_TEAMWEB_ID)) {
				ListPreference listPref = (ListPreference) pref;
				pref.setSummary(listPref.getEntry());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, TeamwappActivity.class);
			// CLEAR_TOP finishes the activities above an existing TeamwappActivity instead of
			// stacking a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("deprecation")
	protected PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		createTeamwebCategory(root);
		return root;
	}
	
	@SuppressWarnings("deprecation")
	protected void createTeamwebCategory(PreferenceScreen root)
	{
		// getExtras() must be non-null, so the launching intent has to carry extras; a missing
		// user_id key yields 0.
		int userId = getIntent().getExtras().getInt(ARGUMENT_USER_ID);
		// get associated quarera for user
		Uri uri = UserQuarera.buildUri(userId);
		Cursor dbResult = this.getContentResolver().query(uri, null, null, null, null);
		// The arrays are sized from the row count, so zero rows give a teamweb list with no
		// entries.
		int count = dbResult.getCount();
		CharSequence[] teamwebNames = new CharSequence[count];
		CharSequence[] teamwebIds = new CharSequence[count];
		int index = 0;
		// On an empty cursor this returns false and the loop below does not run.
		dbResult.moveToFirst();
		for (index = 0; index < count; index++) {
			teamwebNames[index] = dbResult.getString(dbResult.getColumnIndex("teamweb_name"));
			// Names become the shown entries and ids the stored values, index for index, so
			// SharedPreferences holds the teamweb id under PREFS_TEAMWEB_ID.
			teamwebIds[index] = dbResult.getString(dbResult.getColumnIndex("teamweb_id"));
			dbResult.moveToNext();
		}

		dbResult.close();
		
		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle(getString(R.string.preferences_teamweb_category));
		root.addPreference(inlinePrefCat);

		mTeamwebPreference = new ListPreference(this);

		mTeamwebPreference.setEntries(teamwebNames);
		mTeamwebPreference.setEntryValues(teamwebIds);

		mTeamwebPreference.setDialogTitle(getString(R.string.select_teamweb));
		// This key is the one onSharedPreferenceChanged matches to update the summary.
		mTeamwebPreference.setKey(PREFS_TEAMWEB_ID);
		mTeamwebPreference.setTitle(getString(R.string.preferences_teamweb_title));

		inlinePrefCat.addPreference(mTeamwebPreference);

		// items per page category
		inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle(getString(R.string.preferences_items_category));
		root.addPreference(inlinePrefCat);
		// The same array serves as entries and values, so the stored string equals the label the
		// user picked.
		String[] perPageChoice = getResources().getStringArray(R.array.preferences_items);

		mItemsMessageboardPreference = new ListPreference(this);
		mItemsMessageboardPreference.setEntries(perPageChoice);
		mItemsMessageboardPreference.setEntryValues(perPageChoice);
		
		// Used only when nothing is stored yet under this preference's key.
		mItemsMessageboardPreference.setDefaultValue(PREFS_ITEMS_DEFAULT);
		mItemsMessageboardPreference.setDialogTitle(getString(R.string.preferences_items_diaglog_title));
		mItemsMessageboardPreference.setKey(PREFS_ITEMS_MESSAGEBOARD);
		mItemsMessageboardPreference.setTitle(getString(R.string.messageboard));
		mItemsMessageboardPreference.setSummary(getString(R.string.preferences_items_messageboard_summary));
		inlinePrefCat.addPreference(mItemsMessageboardPreference);
		
		mItemsEventPreference = new ListPreference(this);
		mItemsEventPreference.setEntries(perPageChoice);
		mItemsEventPreference.setEntryValues(perPageChoice);
		
		mItemsEventPreference.setDefaultValue(PREFS_ITEMS_DEFAULT);
		mItemsEventPreference.setDialogTitle(getString(R.string.preferences_items_diaglog_title));
		mItemsEventPreference.setKey(PREFS_ITEMS_EVENT);
		mItemsEventPreference.setTitle(getString(R.string.agenda));
		mItemsEventPreference.setSummary(getString(R.string.preferences_items_agenda_summary));
		inlinePrefCat.addPreference(mItemsEventPreference);
		
		mItemsAlbumPreference = new ListPreference(this);
		mItemsAlbumPreference.setEntries(perPageChoice);
		mItemsAlbumPreference.setEntryValues(perPageChoice);
		
		mItemsAlbumPreference.setDefaultValue(PREFS_ITEMS_DEFAULT);
		mItemsAlbumPreference.setDialogTitle(getString(R.string.preferences_items_diaglog_title));
		mItemsAlbumPreference.setKey(PREFS_ITEMS_ALBUM);
		mItemsAlbumPreference.setTitle(getString(R.string.album));
		mItemsAlbumPreference.setSummary(getString(R.string.preferences_items_album_summary));
		inlinePrefCat.addPreference(mItemsAlbumPreference);
	}
}
