/*
 * Keeps the logged-in user's id, username and password, plus the selected teamweb's id, admin flag
 * and role, in fields mirrored to the app's default shared preferences, so a new instance starts
 * from the last saved state. start wipes everything and stores the user. setTeamweb then looks up
 * that user's admin flag and role for one teamweb through the content resolver and saves them.
 * clear resets both fields and preferences. The instance listens for preference changes, so a
 * teamweb id stored by other code reloads its teamweb state.
 */
package nl.quarera.teamwapp.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.inject.Inject;

import nl.quarera.teamwapp.provider.TeamwappContract;

public class Session implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String PREFS_USER_ID = "user_id";
    public static final String PREFS_TEAMWEB_ID = "teamweb_id";
    public static final String PREFS_IS_ADMIN = "is_admin";
    public static final String PREFS_ROLE = "role";
    public static final String ROLE_COACH = "coach";
    public static final String ROLE_TEAMIE = "teamie";
    public static final String PREFS_USERNAME = "username";
    public static final String PREFS_PASSWORD = "password";

    private Context mContext;
    private int mUserId;
    private int mTeamwebId;
    private boolean mIsAdmin;
    private String mRole;
    private String mUsername;
    private String mPassword;

    @Inject
    public Session(Context context) {

        // The application context outlives any single screen, so keeping it here does not hold an
        // activity in memory.
        mContext = context.getApplicationContext();

        SharedPreferences prefs = getSharedPreferences();
        mUserId = prefs.getInt(PREFS_USER_ID, 0);
        // The teamweb id is stored as a string, so it is parsed here; the default "0" leaves
        // teamwebSelected() false.
        mTeamwebId = Integer.parseInt(prefs.getString(PREFS_TEAMWEB_ID, "0"));
        mIsAdmin = prefs.getBoolean(PREFS_IS_ADMIN, false);
        mRole = prefs.getString(PREFS_ROLE, null);
        mUsername = prefs.getString(PREFS_USERNAME, null);
        mPassword = prefs.getString(PREFS_PASSWORD, null);

        // From here on, a teamweb id written to these preferences elsewhere reaches
        // onSharedPreferenceChanged.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns this for chaining; the teamweb fields stay cleared, so teamwebSelected() is false
     * until setTeamweb succeeds.
     */
    public Session start(int userId, String username, String password) {

        // delete old local storage
        clear();

        // commit writes synchronously, so the preferences hold the new user before the fields
        // change and the method returns.
        getSharedPreferences().edit()
                .putInt(PREFS_USER_ID, userId)
                .putString(PREFS_USERNAME, username)
                .putString(PREFS_PASSWORD, password)
                .commit();

        mUserId = userId;
        mUsername = username;
        mPassword = password;

        return this;
    }

    public Session clear() {

        // Removes only the six session keys; other entries in the default preferences are kept.
        getSharedPreferences().edit()
                .remove(PREFS_USER_ID)
                .remove(PREFS_TEAMWEB_ID)
                .remove(PREFS_IS_ADMIN)
                .remove(PREFS_ROLE)
                .remove(PREFS_USERNAME)
                .remove(PREFS_PASSWORD)
                .commit();

        mUserId = 0;
        mTeamwebId = 0;
        mIsAdmin = false;
        mRole = null;
        mUsername = null;
        mPassword = null;

        return this;
    }

    public Session setTeamweb(int teamwebId) {

        // get team admin and role from quarera table
        Uri uri = TeamwappContract.UserQuarera.buildUri(getUserId());
        Cursor cursor = mContext.getContentResolver().query(uri, null, "teamweb_id = ?", new String[] {  String.valueOf(teamwebId) }, null);
        // only one entry should exist; without one the session keeps its current teamweb
        if (cursor.moveToFirst()) {

            mTeamwebId = teamwebId;
            // Any nonzero stored value counts as admin, and the table's 0 default reads as not
            // admin.
            mIsAdmin = cursor.getInt(cursor.getColumnIndex(TeamwappContract.UserTeamwebColumns.TEAMIE_IS_ADMIN)) != 0;
            mRole = cursor.getString(cursor.getColumnIndex(TeamwappContract.UserTeamwebColumns.TEAMIE_ROLE));

            SharedPreferences prefs = getSharedPreferences();
            // Unregistering around the write keeps this commit from reaching
            // onSharedPreferenceChanged, which would call setTeamweb again for the same id.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            prefs
                .edit()
                    .putString(PREFS_TEAMWEB_ID, String.valueOf(teamwebId))
                    .putBoolean(PREFS_IS_ADMIN, mIsAdmin)
                    .putString(PREFS_ROLE, mRole)
                .commit();
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        // Reached whether or not a row was found, so the cursor is closed in both cases.
        cursor.close();

        return this;
	}

    public int getUserId() {
        return mUserId;
    }

    public int getTeamwebId() {
        return mTeamwebId;
    }

    /**
     * Changes only the field; the stored preference keeps its old value, so a new Session or the
     * next setTeamweb brings back the saved flag.
     */
    public void setIsTeamwebAdmin(boolean isTeamwebAdmin) {
        mIsAdmin = isTeamwebAdmin;
    }

    public boolean isTeamwebAdmin() {
        return mIsAdmin;
    }

    /**
     * Needs a loaded role: mRole stays null until setTeamweb finds a row or a saved role is read
     * at construction.
     */
    public boolean isCoach() {
        return mRole.equals(ROLE_COACH);
    }

    public boolean isTeamie() {
        return mRole.equals(ROLE_TEAMIE);
    }

    public String getRole() {
        return mRole;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

	/**
	 * Zero, the default and the value clear sets, means no user.
	 */
	public boolean loggedIn() {
		return mUserId > 0;
	}
	
	public boolean teamwebSelected() {
		return mTeamwebId > 0;
	}

	public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The contains check ignores notifications for a removed key, such as those from clear(),
		// so only a newly stored teamweb id triggers a reload, for the user logged in now.
		if (key.equals(PREFS_TEAMWEB_ID) && prefs.contains(key)) {
			// The user id is reread first because setTeamweb builds its query URI from it.
			mUserId = prefs.getInt(PREFS_USER_ID, 0);
            // Falls back to the current id if the key has no value by the time it is read.
            int teamwebId = Integer.parseInt(prefs.getString(PREFS_TEAMWEB_ID, String.valueOf(mTeamwebId)));
			setTeamweb(teamwebId);
		}
	}
}
