/*
 * Runs the team's message board: on a fresh start it adds MessageboardListFragment, then loads
 * items for the session's teamweb id through MessageboardService. Board items use the
 * CommentActivity add, edit and delete callbacks, each of which starts MessageboardService with an
 * action code. A delete is only sent after a ConfirmDialog confirmation. onReceiveResultSuccess
 * picks a toast by action, pops an open "messageboard item" screen after a delete, and always ends
 * with onDataChanged.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.dialog.CommentAddDialog;
import nl.quarera.teamwapp.dialog.ConfirmDialog;
import nl.quarera.teamwapp.fragment.MessageboardListFragment;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.service.BaseActionsIntentService;
import nl.quarera.teamwapp.service.MessageboardService;

/**
 * Message board items reuse the comment callbacks.
 */
public class MessageboardActivity extends BaseAdsActivity implements CommentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when the fragment manager restores the fragment, so the list is
        // not added twice.
        if (savedInstanceState == null) {
            MessageboardListFragment messageboardListFragment = new MessageboardListFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_ads, messageboardListFragment, "messageboard")
                    .commit();

            refresh();
        }
    }

    public void refresh() {
        Intent serviceIntent = new Intent(this, MessageboardService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
        Session session = getSession();
        // The board is scoped by teamweb id from the session, the same id onAddComment sends with
        // new items.
        serviceIntent.putExtra("teamweb_id", session.getTeamwebId());

        startService(serviceIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.action_items, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only items 1 and 2 are hidden; item 0 keeps whatever visibility the menu resource gives
        // it, with no role check like the one EventActivity makes.
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.menu_add:
                showAddMessageboardItemDialog();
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

    public void showAddMessageboardItemDialog() {
        Bundle arguments = new Bundle();
        // The shared comment dialog is reused with the new-item title set in its arguments.
        arguments.putString("title", getString(R.string.messageboard_new_item));

        DialogFragment commentFragment = CommentAddDialog.newInstance();
        commentFragment.setArguments(arguments);
        commentFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onAddComment(String message) {
        Intent serviceIntent = new Intent(this, MessageboardService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_CREATE);
        // A new item needs the teamweb id, while edits and deletes identify the item by its id
        // alone.
        serviceIntent.putExtra("teamweb_id", getSession().getTeamwebId());
        serviceIntent.putExtra("message", message);

        startService(serviceIntent);
    }

    @Override
    public void onEditComment(int id, String message) {
        Intent serviceIntent = new Intent(this, MessageboardService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_EDIT);
        serviceIntent.putExtra("id", id);
        serviceIntent.putExtra("message", message);

        startService(serviceIntent);
    }

    @Override
    public void onDeleteComment(final int id) {
        String title = getString(R.string.confirmdialog_delete_messageboard_item_title);
        String message = getString(R.string.confirmdialog_delete_messageboard_item_message);

        // The delete intent is built and started only when the user confirms; dismissing the
        // dialog sends nothing.
        DialogFragment confirmDialog = new ConfirmDialog(title, message, new ConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                Intent serviceIntent = new Intent(MessageboardActivity.this, MessageboardService.class);
                serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
                serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_DELETE);
                serviceIntent.putExtra("id", id);

                startService(serviceIntent);
            }
        });

        confirmDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onReceiveResultSuccess(Bundle extras) {
        int action = extras.getInt("action", 0);

        if (action == BaseActionsIntentService.ACTION_DELETE) {
            FragmentManager fm = getSupportFragmentManager();
            // With an empty back stack this index is -1, and the >= 0 check stops
            // getBackStackEntryAt from being called with it.
            int backStackIndex = fm.getBackStackEntryCount() - 1;

            // Only a top entry named "messageboard item" is popped; any other screen stays in
            // place.
            if (backStackIndex >= 0 && fm.getBackStackEntryAt(backStackIndex).getName().equals("messageboard item")) {
                fm.popBackStack();
            }

            Toast.makeText(this, getString(R.string.messageboard_confirm_delete), Toast.LENGTH_LONG).show();
        } else if (action == BaseActionsIntentService.ACTION_CREATE) {
            Toast.makeText(this, getString(R.string.messageboard_confirm_create), Toast.LENGTH_LONG).show();
        } else if (action == BaseActionsIntentService.ACTION_EDIT) {
            Toast.makeText(this, getString(R.string.messageboard_confirm_edit), Toast.LENGTH_LONG).show();
        }

        // Runs for every successful result, including list loads that show no toast.
        onDataChanged();
    }
}
