/*
 * Specializes the shared event dialog for editing one stored event. onCreate queries the provider
 * by the id in the arguments and loads the text fields, the category position and the start and
 * end dates. onCreateDialog then prefills the inherited views, letting saved-state dates override
 * the loaded ones. Saving sends the id and the formatted values to the callback activity's edit
 * method.
 */
package nl.quarera.teamwapp.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.provider.TeamwappContract;

/** 
 * Edit an Event
 */
public class EventEditDialog extends EventItemDialog {

	public static String ARGUMENT_ID = "id";
	
	protected int mId;
	protected String mTitle;
	protected String mDescription;
	protected int mSelectedCategoryPosition;
	protected String mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mId = getArguments().getInt(ARGUMENT_ID);

		//Fetch the actual event
		Cursor c = getActivity().getContentResolver().query(TeamwappContract.Event.buildUri(mId), null, null, null, null);
		if(c.moveToFirst()) {
			mTitle = c.getString(c.getColumnIndex("title"));
			mLocation = c.getString(c.getColumnIndex("location"));
			mDescription = c.getString(c.getColumnIndex("description"));
			
			
			//Determine the category
			mSelectedCategoryPosition = 0;
			String category = c.getString(c.getColumnIndex("category"));
			for(String cat : mCategories) {
				if(cat.equals(category))
					break;
				mSelectedCategoryPosition++;
			}
			String sStart = c.getString(c.getColumnIndex("start"));
			String sEnd = c.getString(c.getColumnIndex("end"));

			try {
				// Start and end are stored as text in this day-month-year, hour-minute-second
				// pattern. An empty end is not parsed, leaving mEnd as it was, and a parse failure
				// is only logged.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

				mStart = dateFormat.parse(sStart);
				if (!TextUtils.isEmpty(sEnd)) {
					mEnd = dateFormat.parse(sEnd);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		c.close();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		dialog.setTitle(getActivity().getString(R.string.event_edit_item));

		mTitleTextView.setText(mTitle);
		mDescriptionTextView.setText(mDescription);
		mLocationTextView.setText(mLocation);

		mCategorySpinner.setSelection(mSelectedCategoryPosition);

		// Dates saved before recreation replace the ones read from the provider in onCreate.
		if(savedInstance != null) {
			mStart = (Date) savedInstance.getSerializable("start");
			mEnd = (Date) savedInstance.getSerializable("end");
		}
		updateStartEndViews();

		return dialog;
	}

	@Override
	protected void handleSave() {
		String title = mTitleTextView.getText().toString();
		String category = mCategories[mCategorySpinner.getSelectedItemPosition()];
		String location = mLocationTextView.getText().toString();
		String description = mDescriptionTextView.getText().toString();
		String start = mDateTimeFormat.format(mStart);
		// An end that was never set is sent as an empty string instead of being formatted.
		String end = "";
		if (mEnd != null) {
			end = mDateTimeFormat.format(mEnd);
		}

		mCallbackActivity.onEditEvent(mId, title, category, location, description, start, end);
		dismiss();
	}

}
