/*
 * Lets the user pick a presence for one event from a single-choice dialog and sends the choice to
 * the sign-up service. showSignUpDialog builds and shows the dialog, and a tap converts the list
 * position to a sign-up code. The code goes to onEditSignUp, and then the dialog is closed through
 * the stored reference.
 */
package nl.quarera.teamwapp.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.activity.BaseActivity;
import nl.quarera.teamwapp.service.BaseActionsIntentService;
import nl.quarera.teamwapp.service.EventSignUpService;

public class EventSignUpHelper {
    private BaseActivity mContextActivity;
    private int mEventId;

    /**
     * Set in showSignUpDialog before show(), so it is non-null by the time any item can be tapped;
     * a later call replaces it, and the listener dismisses whichever dialog is stored at click
     * time.
     */
    private AlertDialog mPresenceDialog;

    public EventSignUpHelper(BaseActivity contextActivity, int eventId) {
        mContextActivity = contextActivity;
        mEventId = eventId;
    }

    public void showSignUpDialog() {
        String[] presenceArr = mContextActivity.getResources().getStringArray(R.array.event_presence);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContextActivity);
        builder.setTitle(mContextActivity.getString(R.string.event_edit_presence));
        // The -1 starts with no item checked; position 0 maps to "y", 1 to "n" and any other
        // position to "unknown", so the resource array order must match.
        builder.setSingleChoiceItems(presenceArr, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String signup = "unknown";
                if (item == 0) {
                    signup = "y";
                } else if (item == 1) {
                    signup = "n";
                }

                onEditSignUp(signup);
                mPresenceDialog.dismiss();
            }
        });

        mPresenceDialog = builder.create();
        mPresenceDialog.show();
    }

    /**
     * Starts the sign-up service's edit action for this event; results come back through the
     * activity's result receiver.
     */
    public void onEditSignUp(String signUp) {
        Intent intent = new Intent(mContextActivity, EventSignUpService.class);
        intent.putExtra("extra_status_receiver", mContextActivity.getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_EDIT);
        intent.putExtra("event_id", mEventId);
        intent.putExtra("signup", signUp);
        mContextActivity.startService(intent);
    }
}
