/*
 * Lists, shows, creates, edits and deletes events and their comments by starting EventService or
 * EventCommentService with an "action" code, and reacts to each result in onReceiveResultSuccess.
 * Three fragments take turns in R.id.content_ads: the event list is added once, an event item
 * replaces it, and a comment screen replaces that. Item and comment screens go on the back stack,
 * so Back returns to the previous screen. mCurrentEventId links the screens: displayEvent sets it,
 * and the comment calls and refresh read it. Result handling checks which tagged fragment is
 * showing to pick a toast and to decide whether to pop back.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.dialog.ConfirmDialog;
import nl.quarera.teamwapp.dialog.EventAddDialog;
import nl.quarera.teamwapp.fragment.EventCommentFragment;
import nl.quarera.teamwapp.fragment.EventItemFragment;
import nl.quarera.teamwapp.fragment.EventListFragment;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.service.BaseActionsIntentService;
import nl.quarera.teamwapp.service.EventCommentService;
import nl.quarera.teamwapp.service.EventService;

/**
 * Hosts the event list, a single event with its comments, and a single comment, each swapped into
 * R.id.content_ads.
 */
public class EventActivity extends BaseAdsActivity implements CommentActivity {
    /**
     * Id of the event last opened through displayEvent; 0 means none, so refresh skips loading
     * comments. It is carried across recreation by the save/restore pair below.
     */
    private int mCurrentEventId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added and data loaded only on a fresh start; after recreation the
        // fragment manager restores the fragment itself, and adding it again would stack a second
        // list.
        if (savedInstanceState == null) {
            EventListFragment eventListFragment = new EventListFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_ads, eventListFragment, "event")
                    .commit();

            refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onRestoreInstanceState reads, so an open event's comments
        // can still be refreshed after recreation.
        outState.putInt("mCurrentEventId", mCurrentEventId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key gives 0, which refresh treats as no open event.
        mCurrentEventId = savedInstanceState.getInt("mCurrentEventId", 0);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.action_items, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Session session = getSession();
        // Only coaches, teamies and teamweb admins see item 0; the rest of the role set comes from
        // Session.
        boolean showAdd = (session.isCoach() || session.isTeamie() || session.isTeamwebAdmin());

        // Items are addressed by position in R.menu.action_items, so reordering that resource
        // changes which item each line hides.
        menu.getItem(0).setVisible(showAdd);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.menu_add:
                // On the event item screen the add action goes to the superclass instead of
                // opening the new-event dialog.
                if (showingEventItem()) {
                    result = super.onOptionsItemSelected(item);
                } else {
                    showAddEventDialog();
                    result = true;
                }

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

    /**
     * Always reloads the event list; comments are reloaded as well only when an event is open,
     * e.g. with mCurrentEventId 7 both services start, with 0 only EventService does.
     */
    public void refresh() {
        startEventService();

        if (mCurrentEventId > 0) {
            startEventCommentService(mCurrentEventId);
        }
    }

    private void startEventService() {
        Intent serviceIntent = new Intent(this, EventService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
        serviceIntent.putExtra("teamweb_id", getSession().getTeamwebId());

        startService(serviceIntent);
    }

    private void startEventCommentService(int id) {
        Intent serviceIntent = new Intent(this, EventCommentService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
        serviceIntent.putExtra("event_id", id);

        startService(serviceIntent);
    }

    public void displayEvent(int id) {
        // Set before anything else so comment calls made from the new item screen, and later
        // refreshes, use this event.
        mCurrentEventId = id;
        startEventCommentService(id);

        Bundle arguments = new Bundle();
        arguments.putInt("id", id);

        EventItemFragment eventItemFragment = new EventItemFragment();
        eventItemFragment.setArguments(arguments);

        // replace plus addToBackStack("event item") makes Back return to the list, and the "event
        // item" tag is what showingEventItem looks for.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ads, eventItemFragment, "event item")
                .addToBackStack("event item")
                .commit();
    }

    public void displayComment(int id, boolean editMode) {
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        arguments.putBoolean("edit_mode", editMode);
        // The comment screen gets the open event's id as well as the comment's own id.
        arguments.putInt("event_id", mCurrentEventId);

        EventCommentFragment eventCommentFragment = new EventCommentFragment();
        eventCommentFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ads, eventCommentFragment, "event comment")
                .addToBackStack("event comment")
                .commit();
    }

    public void showAddEventDialog() {
        DialogFragment eventAddDialog = new EventAddDialog();
        eventAddDialog.show(getSupportFragmentManager(), "dialog");
    }

    public void onAddEvent(String title, String category, String location, String description, String beginTime, String endTime) {
        // start service to execute API call
        Intent serviceIntent = new Intent(this, EventService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_CREATE);
        serviceIntent.putExtra("teamweb_id", getSession().getTeamwebId());
        // Unlike onEditEvent, the end time is always sent here, even when empty.
        serviceIntent.putExtra("category", category);
        serviceIntent.putExtra("title", title);
        serviceIntent.putExtra("description", description);
        serviceIntent.putExtra("location", location);
        serviceIntent.putExtra("start", beginTime);
        serviceIntent.putExtra("end", endTime);

        startService(serviceIntent);
    }

    public void onEditEvent(final int id, String title, String category, String location, String description, String beginTime, String endTime) {
        Intent serviceIntent = new Intent(this, EventService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_EDIT);
        serviceIntent.putExtra("id", id);
        serviceIntent.putExtra("category", category);
        serviceIntent.putExtra("title", title);
        serviceIntent.putExtra("description", description);
        serviceIntent.putExtra("location", location);
        serviceIntent.putExtra("start", beginTime);

        // An empty or null end time is left out of the edit request entirely rather than sent as
        // an empty string.
        if (!TextUtils.isEmpty(endTime)) {
            serviceIntent.putExtra("end", endTime);
        }

        startService(serviceIntent);
    }

    public void onDeleteEvent(final int id) {
        // The title gets the event word as is; the message gets it lowercased so it reads inside a
        // sentence.
        String title = String.format(getString(R.string.confirmdialog_delete_event_title), getString(R.string.event));
        String message = String.format(getString(R.string.confirmdialog_delete_event_message), getString(R.string.event).toLowerCase());

        // Call API when the user confirms in the dialog
        DialogFragment confirmDialog = new ConfirmDialog(title, message, new ConfirmDialog.OnPositiveClickListener() {
            // Runs only on the positive button, so cancelling the dialog sends no delete request.
            @Override
            public void onPositiveClick() {
                // start service to execute API call
                Intent serviceIntent = new Intent(EventActivity.this, EventService.class);
                serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
                serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_DELETE);
                serviceIntent.putExtra("id", id);

                startService(serviceIntent);
            }
        });

        confirmDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onAddComment(String message) {
        // start service to execute API call
        Intent serviceIntent = new Intent(this, EventCommentService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_CREATE);
        // Comments always attach to mCurrentEventId, so displayEvent must have run first or the id
        // is 0.
        serviceIntent.putExtra("event_id", mCurrentEventId);
        serviceIntent.putExtra("message", message);

        startService(serviceIntent);
    }

    @Override
    public void onEditComment(int id, String message) {
        // start service to execute API call
        Intent serviceIntent = new Intent(this, EventCommentService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_EDIT);
        serviceIntent.putExtra("id", id);
        serviceIntent.putExtra("event_id", mCurrentEventId);
        serviceIntent.putExtra("message", message);

        startService(serviceIntent);
    }

    @Override
    public void onDeleteComment(final int id) {
        String title = getString(R.string.confirmdialog_delete_comment_title);
        String message = getString(R.string.confirmdialog_delete_comment_message);

        // Call API when the user confirms in the dialog
        DialogFragment confirmDialog = new ConfirmDialog(title, message, new ConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveClick() {
                // start service to execute API call
                Intent serviceIntent = new Intent(EventActivity.this, EventCommentService.class);
                serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
                serviceIntent.putExtra("action", BaseActionsIntentService.ACTION_DELETE);
                serviceIntent.putExtra("id", id);
                // The event id is sent with comment deletes but not with event deletes;
                // onReceiveResultSuccess tells the two apart by that key.
                serviceIntent.putExtra("event_id", mCurrentEventId);

                startService(serviceIntent);
            }
        });

        confirmDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onReceiveResultSuccess(Bundle extras) {
        // A missing action gives 0; when that matches no branch, no toast is shown but
        // onDataChanged still runs.
        int action = extras.getInt("action", 0);

        boolean showEventItem = showingEventItem();
        boolean showComment = showingEventComment();

        if (action == BaseActionsIntentService.ACTION_DELETE) {
            // An "event_id" key marks a comment delete: only the comment screen is popped. An
            // event delete pops the item screen instead, leaving the list.
            if (extras.containsKey("event_id")) {
                if (showComment) {
                    getSupportFragmentManager().popBackStack();
                }

                Toast.makeText(this, getString(R.string.comment_confirm_delete), Toast.LENGTH_LONG).show();
            } else {
                if (showEventItem) {
                    getSupportFragmentManager().popBackStack();
                }

                Toast.makeText(this, getString(R.string.event_confirm_delete), Toast.LENGTH_LONG).show();
            }
        } else if (action == BaseActionsIntentService.ACTION_CREATE) {
            // Which toast a create gets depends on the screen: on the event item it is taken to be
            // a comment, otherwise an event.
            if (showEventItem) {
                Toast.makeText(this, getString(R.string.comment_confirm_create), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.event_confirm_create), Toast.LENGTH_LONG).show();
            }
        } else if (action == BaseActionsIntentService.ACTION_EDIT) {
            // "signup" is checked first, so a sign-up edit whose extras also contain event_id
            // still gets the sign-up toast.
            if (extras.containsKey("signup")) {
                Toast.makeText(this, getString(R.string.event_signup_confirm_edit), Toast.LENGTH_LONG).show();
            } else if (extras.containsKey("event_id")) {
                Toast.makeText(this, getString(R.string.comment_confirm_edit), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.event_confirm_edit), Toast.LENGTH_LONG).show();
            }
        }

        // Called after every successful result, whatever the action.
        onDataChanged();
    }

    private boolean showingEventComment() {
        return showingFragment("event comment");
    }

    private boolean showingEventItem() {
        return showingFragment("event item");
    }

    /**
     * Only null and "" are rejected; whitespace such as " " counts as a valid title.
     */
    public boolean validTitle(String title) {
        return !TextUtils.isEmpty(title);
    }
}
