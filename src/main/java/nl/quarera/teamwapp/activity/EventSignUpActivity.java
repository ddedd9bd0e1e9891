/*
 * Shows and updates the sign-ups for one event, whose id comes from the launching intent under
 * ARGUMENT_EVENT_ID. On a fresh start it adds EventSignUpListFragment with the whole set of intent
 * extras as its arguments and asks EventSignUpService for the list. The edit menu item opens the
 * sign-up dialog through EventSignUpHelper. A successful edit is confirmed with a toast, and every
 * result ends in onDataChanged.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.fragment.EventSignUpListFragment;
import nl.quarera.teamwapp.service.BaseActionsIntentService;
import nl.quarera.teamwapp.service.EventSignUpService;
import nl.quarera.teamwapp.util.EventSignUpHelper;

public class EventSignUpActivity extends BaseAdsActivity {
    public static final String ARGUMENT_EVENT_ID = "event_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            EventSignUpListFragment signUpListFragment = new EventSignUpListFragment();
            // The fragment gets the same extras as the activity, so it sees the same event_id.
            signUpListFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_ads, signUpListFragment, "event signups")
                    .commit();

            refresh();
        }
    }

    public void refresh() {
        Intent serviceIntent = new Intent(this, EventSignUpService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
        // If the intent has no event id, 0 is sent as the event id.
        serviceIntent.putExtra("event_id", getIntent().getIntExtra(ARGUMENT_EVENT_ID, 0));

        startService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.action_items, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Positions in R.menu.action_items: only items 1 and 3 stay visible, and item 3 means the
        // menu must have at least four entries.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.menu_edit:
                // A new helper is built on each tap, bound to the same event id as refresh.
                EventSignUpHelper signUpHelper = new EventSignUpHelper(this, getIntent().getIntExtra(ARGUMENT_EVENT_ID, 0));
                signUpHelper.showSignUpDialog();
                result = true;
                break;
            case R.id.menu_refresh:
                refresh();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onReceiveResultSuccess(Bundle extras) {
        int action = extras.getInt("action", 0);

        // Only edits get a toast here; list results just lead to onDataChanged.
        if (action == BaseActionsIntentService.ACTION_EDIT) {
            Toast.makeText(this, getString(R.string.event_signup_confirm_edit), Toast.LENGTH_LONG).show();
        }

        onDataChanged();
    }
}
