/*
 * Shared base for the event create and edit dialogs: it builds a dialog from the event_new_item
 * layout, lets the user pick start and end dates and times, and leaves saving to subclasses
 * through handleSave. The host must be an EventActivity, because onAttach casts to it and
 * onTextChanged asks it whether the title is valid. Start and end live in mStart and mEnd. Each
 * picker callback goes through one of the four set methods, which rebuild those Dates with
 * Calendar and then refresh the four text views through updateStartEndViews. mStart must already
 * hold a Date before the start pickers or any set method run, because Calendar.setTime is called
 * on it directly.
 */
package nl.quarera.teamwapp.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.EventActivity;

public abstract class EventItemDialog extends SherlockDialogFragment implements TextWatcher {
    
    /**
     * Set in onAttach. onTextChanged uses it to check the title.
     */
    protected EventActivity mCallbackActivity;

    protected SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Display formats used by updateStartEndViews: day-month-year for dates and 24-hour
     * hours:minutes for times.
     */
    protected SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    protected SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    
    /**
     * mEnd may be null, which shows as " - ". mStart is never checked for null here.
     */
    protected Date mStart, mEnd;
    /**
     * Each picker is created on its first click and then reused. Later changes to mStart or mEnd
     * do not reseed a picker that already exists.
     */
    protected DatePickerDialog mStartDatePicker, mEndDatePicker;
    protected TimePickerDialog mStartTimePicker, mEndTimePicker;

    /** When the start time is changed, the end time must be reset to this offset */
    protected static final int END_TIME_HOURS_OFFSET = 1; // one hour

    protected Dialog mDialog;
    protected Button mSaveButton, mCancelButton;
    protected TextView mTitleTextView;
    protected Spinner mCategorySpinner;
    protected TextView mDescriptionTextView, mLocationTextView;
    protected TextView mStartDateTextView, mStartTimeTextView;
    protected TextView mEndDateTextView, mEndTimeTextView;

    protected static final String[] mCategories = {"geen", "wedstrijd", "toernooi", "training", "teamuitje", "overig..."};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
          // A host of any other type fails right away, when the fragment attaches, rather than
          // later at the first title edit.
          mCallbackActivity = (EventActivity)activity;
        } catch (ClassCastException e) {
          throw new ClassCastException(activity.toString() + " should be an instance of EventActivity");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Date is Serializable, so both values, including a null end, can go straight into the
        // bundle under "start" and "end".
        outState.putSerializable("start", mStart);
        outState.putSerializable("end", mEnd);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The dialog uses the app's own Theme_Dialog style and content layout, not a layout
        // returned from onCreateView.
        mDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        mDialog.setContentView(R.layout.event_new_item);
        
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(mDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // This setLayout call is what makes the window fill the screen width, with its height
        // sized to the content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
        mTitleTextView = (TextView)mDialog.findViewById(R.id.title);
        mCategorySpinner = (Spinner)mDialog.findViewById(R.id.category);
        mDescriptionTextView = (TextView)mDialog.findViewById(R.id.description);
        mLocationTextView = (TextView)mDialog.findViewById(R.id.location);
        
        mStartDateTextView = (TextView)mDialog.findViewById(R.id.startDate);
        mStartTimeTextView = (TextView)mDialog.findViewById(R.id.startTime);
        mEndDateTextView = (TextView)mDialog.findViewById(R.id.endDate);
        mEndTimeTextView = (TextView)mDialog.findViewById(R.id.endTime);
        
        // start time & date dialogs
        mStartDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartDatePicker == null) {
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The month arrives zero-based from the picker, matching
                            // Calendar.MONTH, so setStartDate can store it unchanged.
                            setStartDate(year, month, day);
                        }
                    };
                    // create a new dialog
                    Calendar cal = Calendar.getInstance();
                    // This needs mStart to be set already. Calendar.setTime does not accept a null
                    // Date.
                    cal.setTime(mStart);
                    mStartDatePicker = new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }
                mStartDatePicker.show();
            }
        });
        mStartTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartTimePicker == null) {
                    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            setStartTime(hour, minute);
                        }
                    };
                    // Create a new dialog
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mStart);
                    mStartTimePicker = new TimePickerDialog(getActivity(), listener,
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                }
                mStartTimePicker.show();
            }
        });
        
        // end time dialogs
        mEndDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEndDatePicker == null) {
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            setEndDate(year, month, day);
                        }
                    };
                    // Create a new dialog
                    if (mEnd == null) {
                        // With no end yet, the picker opens on the start value. mEnd shares the
                        // start's Date object, but the set methods always replace mEnd with a new
                        // Date rather than changing it.
                        mEnd = mStart;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mEnd);
                    mEndDatePicker = new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                }
                mEndDatePicker.show();
            }
        });
        mEndTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEndTimePicker == null) {
                    TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            setEndTime(hour, minute);
                        }
                    };
                    // Create a new dialog
                    if (mEnd == null) {
                        mEnd = mStart;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(mEnd);
                    mEndTimePicker = new TimePickerDialog(getActivity(), listener,
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                }
                mEndTimePicker.show();
            }
        });
        
        // buttons
        mSaveButton = (Button)mDialog.findViewById(R.id.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subclasses decide how the event is saved and whether the dialog closes.
                handleSave();
            }
        });
        mCancelButton = (Button)mDialog.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // other
        mTitleTextView.addTextChangedListener(this);
        
        // With adjust-resize, the soft keyboard shrinks the dialog window instead of covering its
        // lower fields.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        return mDialog;
    }
    
    /**
     * Keeps the current start time of day and replaces only the date. It then always resets the
     * end to one hour after the new start, which drops any end the user chose before. For example,
     * a start at 23:30 moved to a new day gives an end at 00:30 on the following day.
     */
    protected void setStartDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mStart);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        mStart = cal.getTime();

        // set end to one hour after start
        cal = Calendar.getInstance();
        cal.setTime(mStart);
        // Calendar.add rolls into the next day when needed, which a plain field set would not do.
        cal.add(Calendar.HOUR_OF_DAY, END_TIME_HOURS_OFFSET);
        mEnd = cal.getTime();

        updateStartEndViews();
    }

    /**
     * Unlike setStartDate, the end keeps its own date and only its time becomes start time plus
     * the offset. Without an end yet, the start's date is used.
     */
    protected void setStartTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mStart);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        mStart = cal.getTime();
        
        // set end to one hour after start
        cal.setTime(mEnd == null ? mStart : mEnd);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // For example, choosing 23:15 gives an end time of 00:15 on the day after the end's date.
        cal.add(Calendar.HOUR_OF_DAY, END_TIME_HOURS_OFFSET);
        mEnd = cal.getTime();
        
        updateStartEndViews();
    }

    /**
     * Needs a non-null mEnd. The end-date click handler makes sure of that before it creates the
     * picker.
     */
    protected void setEndDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mEnd);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        mEnd = cal.getTime();

        updateStartEndViews();
    }

    /**
     * The end is not checked against the start here, so an end earlier than the start is accepted.
     */
    protected void setEndTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mEnd);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        mEnd = cal.getTime();

        updateStartEndViews();
    }

    /**
     * Called after every change to the dates, so the text views always show the current mStart and
     * mEnd.
     */
    protected void updateStartEndViews() {
        mStartDateTextView.setText(mDateFormat.format(mStart));
        mStartTimeTextView.setText(mTimeFormat.format(mStart));
        if (mEnd != null) {
            mEndDateTextView.setText(mDateFormat.format(mEnd));
            mEndTimeTextView.setText(mTimeFormat.format(mEnd));
        } else {
            mEndDateTextView.setText(" - ");
            mEndTimeTextView.setText(" - ");
        }
    }

    /**
     * Invoked only from the save button's click listener.
     */
    protected abstract void handleSave();
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // only enable save button if a title was entered
        mSaveButton.setEnabled(mCallbackActivity.validTitle(mTitleTextView.getText().toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
