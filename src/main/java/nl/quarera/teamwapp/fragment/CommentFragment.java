/*
 * Abstract base for a screen that shows one comment and lets the user edit it in place. Subclasses
 * supply onCreateLoader and onLoadFinished, which fill the views and set mAllowEditDelete. The
 * host must be both a BaseAdsActivity, which gives the session and data-change notices, and a
 * CommentActivity, which receives the edit and delete requests. Edit mode swaps the read-only
 * message TextView for an EditText with save and cancel buttons. It can be entered by a long
 * press, the edit menu item, the edit-mode argument or restored state. Arguments must carry
 * ARGUMENT_ID, which is used as the comment id in every callback.
 */
package nl.quarera.teamwapp.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.activity.BaseAdsActivity;
import nl.quarera.teamwapp.activity.CommentActivity;
import nl.quarera.teamwapp.util.Validator;

public abstract class CommentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseActivity.OnDataChangedListener {
	
	/**
	 * A boolean argument. When it is true and there is no saved state, the screen opens directly
	 * in edit mode.
	 */
	public static final String ARGUMENT_EDIT_MODE = "edit_mode";
	/**
	 * An int argument holding the comment id. It is passed to delete and edit callbacks and to the
	 * loader.
	 */
	public static final String ARGUMENT_ID = "id";
	
	/**
	 * Set by subclasses once the comment has loaded. It decides whether the edit and delete menu
	 * items are shown.
	 */
	protected boolean mAllowEditDelete = false;
	/**
	 * Saved in onSaveInstanceState so edit mode survives recreation.
	 */
	protected boolean mEditMode = false;
	protected BaseAdsActivity mCallbackActivity;
	protected CommentActivity mCommentCallbackActivity;
	
	// UI references.
	protected TextView mDetailsTextView;
	protected TextView mMessageTextView;
	protected EditText mMessageEditText;
	protected Button mSaveButton;
	protected Button mCancelButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts are made on the same activity. A failure in either one is rethrown with a
			// single message naming both requirements.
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
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.comment, container, false);
		
		mDetailsTextView = (TextView)root.findViewById(R.id.details);
		mMessageTextView = (TextView)root.findViewById(R.id.message);
		mMessageEditText = (EditText)root.findViewById(R.id.messageEdit);
		mSaveButton = (Button)root.findViewById(R.id.save);
		mCancelButton = (Button)root.findViewById(R.id.cancel);

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// These views die with the fragment's view. onCreateView looks them up again.
		mDetailsTextView = null;
		mMessageTextView = null;
		mMessageEditText = null;
		mSaveButton = null;
		mCancelButton = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMessageTextView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				enableEditMode();
				return true;
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel resets the editor to the displayed message, discarding typed changes,
				// before leaving edit mode.
				mMessageEditText.setText(mMessageTextView.getText());
				disableEditMode();
			}
		});
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSave();
			}
		});
		
		TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Save is enabled only while Validator accepts the current text, rechecked on
				// every change.
				mSaveButton.setEnabled(Validator.isValidCommentMessage(mMessageEditText.getText().toString()));
			}
			
			@Override
			public void afterTextChanged(Editable s) { }
		};
		mMessageEditText.addTextChangedListener(fieldValidatorTextWatcher);
		
		// On first creation the argument decides edit mode. On recreation only the saved flag
		// counts, so a user who left edit mode is not pushed back into it.
		if (savedInstanceState == null) {
 			if (getArguments().getBoolean(ARGUMENT_EDIT_MODE, false)) {
				enableEditMode();
			}
		} else {
			if (savedInstanceState.getBoolean("editmode")) {
				enableEditMode();
			}
		}

		// initLoader reuses an existing loader across recreation and passes the arguments on to
		// onCreateLoader.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This key differs from ARGUMENT_EDIT_MODE; onActivityCreated reads it back.
		outState.putBoolean("editmode", mEditMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Edit and delete follow the owner/admin check, while add and search are always hidden on
		// this screen.
		menu.getItem(1).setVisible(mAllowEditDelete); // edit menu item
		menu.getItem(2).setVisible(mAllowEditDelete); // delete menu item

		menu.getItem(0).setVisible(false);  // add menu item
		menu.getItem(3).setVisible(false);  // searchview
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the edit and delete cases need no assignment. Only the default case
		// asks the superclass.
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_edit:
			enableEditMode();
			break;
		case R.id.menu_delete:
			mCommentCallbackActivity.onDeleteComment(getArguments().getInt(ARGUMENT_ID));
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Copies the current message into the editor, shows the editing controls and asks for the soft
	 * keyboard.
	 */
	public void enableEditMode() {
		mEditMode = true;
		mMessageEditText.setText(mMessageTextView.getText());
		mMessageEditText.setVisibility(View.VISIBLE);
		mSaveButton.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mMessageTextView.setVisibility(View.GONE);
		mMessageEditText.requestFocus();
		// Puts the cursor after the last character, e.g. at position 5 for "hello".
		mMessageEditText.setSelection(mMessageEditText.getText().length());  // place cursor at end of text
		// Make sure the keyboard will pop up
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Hides the editor but leaves its text untouched; handleSave relies on that.
	 */
	public void disableEditMode() {
		mEditMode = false;
		mMessageTextView.setVisibility(View.VISIBLE);
		mMessageEditText.setVisibility(View.GONE);
		mSaveButton.setVisibility(View.GONE);
		mCancelButton.setVisibility(View.GONE);
	}
	
	/**
	 * Leaving edit mode first does not clear the EditText, so the message read next is still what
	 * the user typed.
	 */
	public void handleSave() {
		disableEditMode();
		String message = mMessageEditText.getText().toString();
		mCommentCallbackActivity.onEditComment(getArguments().getInt(ARGUMENT_ID), message);
	}
	
	/*
	 * Interface: OnDataChangedListener
	 */
	@Override
	public void onDataChanged() {
		// Reloads the comment with the same arguments, e.g. after an edit has been stored.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}
	
	/*
	 * Interface: LoaderCallbacks<Cursor>
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }
	
}
