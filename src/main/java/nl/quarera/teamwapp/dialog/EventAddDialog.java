/*
 * Specializes the shared event dialog for creating events. It retitles the dialog and either seeds
 * a default one-hour slot or restores the slot from saved state. On save it formats all fields and
 * hands them to the callback activity's add method.
 */
package nl.quarera.teamwapp.dialog;

import android.app.Dialog;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

import nl.quarera.teamwapp.R;

/**
 * Add an Event
 */
public class EventAddDialog extends EventItemDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		dialog.setTitle(getActivity().getString(R.string.event_new_item));
		//Default to the next full hour, lasting one hour
		Calendar startCal = Calendar.getInstance();
		// Clearing minutes and seconds and then adding an hour gives the next full hour: at 14:37
		// the start becomes 15:00 and the end 16:00.
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.add(Calendar.HOUR, 1);
		
		Calendar endCal = (Calendar) startCal.clone();
		endCal.add(Calendar.HOUR, 1);
		
		
		// Restored dates take precedence over the default slot, so a recreated dialog keeps the
		// user's choice.
		if(savedInstance != null) {
			mStart = (Date) savedInstance.getSerializable("start");
			mEnd = (Date) savedInstance.getSerializable("end");
		} else {
			mStart = startCal.getTime();	
			mEnd = endCal.getTime();	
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
		String end = mDateTimeFormat.format(mEnd);

		mCallbackActivity.onAddEvent(title, category, location, description, start, end);
		dismiss();
	}

}
