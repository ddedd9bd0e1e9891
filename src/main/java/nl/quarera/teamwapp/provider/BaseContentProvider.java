/*
 * Gives each subclassing content provider its own DatabaseHelper, created in onCreate (which
 * returns true so the provider loads) and returned by getDatabaseHelper.
 */
package nl.quarera.teamwapp.provider;

import android.content.ContentProvider;

public abstract class BaseContentProvider extends ContentProvider {
    protected DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }
}
