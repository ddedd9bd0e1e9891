package nl.quarera.teamwapp.dialog;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Base class used for Dialogs. Works around screen rotation losing dialog contents
 */
public class BaseDialogFragment extends SherlockDialogFragment {

	//Used to save the 'save instance state' across orientation changes
	private static class SavedStateHack {
		/**
		 * Static, so one saved bundle is shared by every dialog instance and survives the fragment
		 * being recreated.
		 */
		public static Bundle savedInstanceState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Falls back to the last bundle kept by onSaveInstanceState when the framework passes
		// none.
		if (savedInstanceState == null) {
			savedInstanceState = SavedStateHack.savedInstanceState;
		}

		// Keep the fragment instance across configuration changes
		setRetainInstance(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Detaches the dismiss listener so a retained fragment is not dismissed when its dialog
		// view is torn down on rotation.
		if(getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}		

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a reference to the bundle, so values put into it before this call are also
		// readable through getSavedInstanceState.
		SavedStateHack.savedInstanceState = outState;
	}

	@Override
	public void onDestroy() {
		// Clears the shared bundle so a later dialog does not restore text from this one.
		SavedStateHack.savedInstanceState = null;
		super.onDestroy();
	}

	protected Bundle getSavedInstanceState() {
		return SavedStateHack.savedInstanceState;
	}
}
