/*
 * Shows one user's profile, loaded from the Users URI for the user_id argument, and reloads it
 * whenever the hosting BaseActivity reports changed data. Registration with the activity happens
 * in onActivityCreated and is undone in onDestroyView, where the injected views are also released.
 * onLoadFinished reads only the first row, loads the photo through the shared ImageLoader and
 * writes each column into its text view.
 */
package nl.quarera.teamwapp.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.provider.TeamwappContract;

import roboguice.inject.InjectView;

public class ProfileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {

    @InjectView(R.id.photo) ImageView mPhotoImageView;
    @InjectView(R.id.name) TextView mNameTextView;
    @InjectView(R.id.username) TextView mUsernameTextView;
    @InjectView(R.id.birthday) TextView mBirthdayTextView;
    @InjectView(R.id.address) TextView mAddressTextView;
    @InjectView(R.id.phone_number) TextView mPhoneNumberTextView;
    @InjectView(R.id.cellphone_number) TextView mCellphoneNumberTextView;
    @InjectView(R.id.email) TextView mEmailTextView;
    @InjectView(R.id.twitter) TextView mTwitterTextView;
    @InjectView(R.id.about_me) TextView mAboutMeTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).unregisterOnDataChangedListener(this);
        mPhotoImageView = null;
        mNameTextView = null;
        mUsernameTextView = null;
        mBirthdayTextView = null;
        mAddressTextView = null;
        mPhoneNumberTextView = null;
        mCellphoneNumberTextView = null;
        mEmailTextView = null;
        mTwitterTextView = null;
        mAboutMeTextView = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity reports when UserService has stored the fetched profile.
        ((BaseActivity) getActivity()).registerOnDataChangedListener(this);
        // Loader id 0 uses the fragment arguments, whose user_id picks the profile. onDataChanged
        // restarts the same id.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onDataChanged() {
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        // A missing user_id reads as 0 from the bundle.
        Uri uri = TeamwappContract.Users.buildUri(arguments.getInt("user_id"));
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor leaves every view as it was.
        if (cursor.moveToFirst()) {
            String photoUrl = cursor.getString(cursor.getColumnIndex("photo"));
            // Every occurrence of "userpics" is replaced, so ".../userpics/a.jpg" becomes
            // ".../userthumbs/a.jpg".
            photoUrl = photoUrl.replace("userpics", "userthumbs");

            // The userthumb_default drawable stands in when the photo URL is empty.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.userthumb_default)
                    .build();

            ImageLoader.getInstance().displayImage(photoUrl, mPhotoImageView, options);

            String name = cursor.getString(cursor.getColumnIndex("firstname")) + " " + cursor.getString(cursor.getColumnIndex("surname"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String city = cursor.getString(cursor.getColumnIndex("city"));
            // Joins address and city with a newline, then trims. Address "Main St 1" with city ""
            // gives "Main St 1\n", which trims to "Main St 1" with no stray line.
            address = TextUtils.join("\n", new String[]{address, city}).trim();

            mNameTextView.setText(name);
            mUsernameTextView.setText(cursor.getString(cursor.getColumnIndex("username")));
            mBirthdayTextView.setText(cursor.getString(cursor.getColumnIndex("birthday")));
            mAddressTextView.setText(address);
            mPhoneNumberTextView.setText(cursor.getString(cursor.getColumnIndex("phone_number")));
            mCellphoneNumberTextView.setText(cursor.getString(cursor.getColumnIndex("cellphone_number")));
            mEmailTextView.setText(cursor.getString(cursor.getColumnIndex("email_address")));
            mTwitterTextView.setText(cursor.getString(cursor.getColumnIndex("twitter_account")));
            mAboutMeTextView.setText(cursor.getString(cursor.getColumnIndex("about_me")));
        }
    }

    /**
     * No adapter holds the cursor, so nothing needs clearing on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

}
