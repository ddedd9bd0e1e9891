/*
 * Hosts the photo album screens: an album list, one album, one album item and one comment. Each is
 * a fragment swapped into R.id.content_ads and pushed on the back stack under a fixed name. User
 * actions become intents to three background services (albums, album items, item comments). Each
 * intent carries an action code, its ids and the shared result receiver. Results come back through
 * onReceiveResultSuccess, which shows a toast, pops a screen whose subject was deleted, and tells
 * listeners the data changed. The ids of the current album and item decide which lists refresh and
 * which item comments belong to. They are kept across recreation through instance state.
 */
package nl.quarera.teamwapp.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.dialog.AlbumAddDialog;
import nl.quarera.teamwapp.dialog.AlbumEditDialog;
import nl.quarera.teamwapp.dialog.ConfirmDialog;
import nl.quarera.teamwapp.fragment.AlbumFragment;
import nl.quarera.teamwapp.fragment.AlbumItemCommentFragment;
import nl.quarera.teamwapp.fragment.AlbumItemFragment;
import nl.quarera.teamwapp.fragment.AlbumListFragment;
import nl.quarera.teamwapp.service.AlbumItemCommentService;
import nl.quarera.teamwapp.service.AlbumItemService;
import nl.quarera.teamwapp.service.AlbumService;
import nl.quarera.teamwapp.service.BaseActionsIntentService;

/**
 * Implements CommentActivity so comment screens can have comments added, edited or deleted against
 * the album item that is currently selected.
 */
public class AlbumActivity extends BaseAdsActivity
        implements CommentActivity {

    // For storing state
    private int mCurrentAlbumId = 0;
    /**
     * The album that a picked or taken photo is added to. It is set before the picker or camera
     * starts because the photo only arrives later, in onActivityResult.
     */
    private int mAddPhotoAlbumId = 0;
    /**
     * Media store entry that the camera writes a taken photo to; saved like mAddPhotoAlbumId.
     */
    private Uri mTakePhotoUri;
    /**
     * 0 means no item is selected. Comment listing and comment calls use this together with
     * mCurrentAlbumId.
     */
    private int mCurrentAlbumItemId = 0;
    /**
     * These request codes tell onActivityResult whether the result came from the gallery picker or
     * the camera.
     */
    private static int ACTION_SELECT_PHOTO = 1;
    private static int ACTION_TAKE_PHOTO = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked photo comes back as the data URI, a taken one is in the entry given to the
        // camera; either is uploaded to the remembered album. Other result codes are ignored.
        if(resultCode == RESULT_OK){
           // For example, a camera result with request code 2 uses mTakePhotoUri, because the
           // camera wrote into that entry. A gallery result with code 1 takes the URI from the
           // returned intent.
           Uri imageUri = requestCode == ACTION_TAKE_PHOTO ? mTakePhotoUri : data.getData();
           onAddAlbumItem(mAddPhotoAlbumId, imageUri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);         

        // The list fragment is added and data loaded only on first creation. On recreation the
        // fragment manager restores its fragments itself, so adding here again would stack a
        // second list.
        if (savedInstanceState == null) {
            AlbumListFragment fragment = new AlbumListFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_ads, fragment, "albums").commit();
            // The current album and item ids are still 0 at this point, so this only lists the
            // albums.
            refresh();
        } else {
            // For when the activity is recreated
            mAddPhotoAlbumId = savedInstanceState.getInt("mAddPhotoAlbumId", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All four values go into the bundle before super saves fragment state.
        // onRestoreInstanceState reads them back under the same keys.
        outState.putInt("mAddPhotoAlbumId", mAddPhotoAlbumId);
        outState.putParcelable("mTakePhotoUri", mTakePhotoUri);
        outState.putInt("mCurrentAlbumId", mCurrentAlbumId);
        outState.putInt("mCurrentAlbumItemId", mCurrentAlbumItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Absent keys fall back to 0, the "nothing selected" value that refresh and
        // startAlbumItemCommentService test for.
        mAddPhotoAlbumId = savedInstanceState.getInt("mAddPhotoAlbumId", 0);
        mTakePhotoUri = savedInstanceState.getParcelable("mTakePhotoUri");
        mCurrentAlbumId = savedInstanceState.getInt("mCurrentAlbumId", 0);
        mCurrentAlbumItemId = savedInstanceState.getInt("mCurrentAlbumItemId", 0);
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.action_items, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the refresh entry is handled here. Anything else, including the home button, goes
        // to BaseActivity.
        switch (item.getItemId()) {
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
     * How much is reloaded depends on the selection. With album 5 and item 0, albums and that
     * album's items are listed. With album 5 and item 12, that item's comments are listed too.
     * With album 0, only albums are listed.
     */
    public void refresh() {
        startAlbumService();

        if (mCurrentAlbumId > 0) {
            startAlbumItemService();
        }
        
        if (mCurrentAlbumId > 0 && mCurrentAlbumItemId > 0) {
            startAlbumItemCommentService();
        }
    }

    /**
     * Every service call goes through this activity's startService, which counts it and shows the
     * progress spinner until its result arrives.
     */
    private void startAlbumService() {
        Intent intent = new Intent(AlbumActivity.this, AlbumService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
        // Albums are listed for the teamweb held in the current session.
        intent.putExtra("teamweb_id", getSession().getTeamwebId());
        startService(intent);
    }

    private void startAlbumItemService() {
        Intent intent = new Intent(AlbumActivity.this, AlbumItemService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
        intent.putExtra("album_id", mCurrentAlbumId);
        startService(intent);
    }

    public void startAlbumItemCommentService() {
        // Nothing is started unless both an album and an item are selected, so callers may invoke
        // this at any time.
        if (mCurrentAlbumId != 0 && mCurrentAlbumItemId != 0) {
            Intent intent = new Intent(AlbumActivity.this, AlbumItemCommentService.class);
            intent.putExtra("extra_status_receiver", getResultReceiver());
            intent.putExtra("action", BaseActionsIntentService.ACTION_LIST);
            intent.putExtra("album_id", mCurrentAlbumId);
            intent.putExtra("album_item_id", mCurrentAlbumItemId);
            startService(intent);
        }
    }

    public void displayAlbum(int id) {
        // First keep the album id, and refresh the items for the album.
        mCurrentAlbumId = id;
        startAlbumItemService();

        // Then set up and show the fragment to display the actual album and its items.
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(arguments);
        // The back-stack name "album" must match the tag tested by showingAlbum. Otherwise a
        // deleted album's screen would not be popped.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ads, fragment, "album")
                .addToBackStack("album").commit();
    }

    /**
     * This does not change mCurrentAlbumItemId. That value is set separately through
     * setCurrentAlbumItemId.
     */
    public void displayAlbumItem(int albumId, int position) {
        Bundle arguments = new Bundle();
        arguments.putInt("album_id", albumId);
        arguments.putInt("position", position);
        AlbumItemFragment fragment = new AlbumItemFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ads, fragment, "album item")
                .addToBackStack("album item").commit();
    }
    
    /**
     * id selects the comment to show, and edit_mode opens it for editing. The current album and
     * item ids are passed along so the fragment knows whose comment it is.
     */
    public void displayComment(int id, boolean editMode) {
        Bundle arguments = new Bundle();
        arguments.putInt("id", id);
        arguments.putBoolean("edit_mode", editMode);
        arguments.putInt("album_id", mCurrentAlbumId);
        arguments.putInt("album_item_id", mCurrentAlbumItemId);
        AlbumItemCommentFragment fragment = new AlbumItemCommentFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ads, fragment, "album item comment")
                .addToBackStack("album item comment").commit();
        
    }

    public void showAddAlbumDialog() {
        DialogFragment dialog = new AlbumAddDialog();
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    
    public void showSelectPhoto(int albumId) {
        // The album is remembered before the picker opens, so the result can be uploaded to it.
        mAddPhotoAlbumId = albumId;
        
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, ACTION_SELECT_PHOTO);
    }
    
    public void showTakePhoto(int albumId) {
        mAddPhotoAlbumId = albumId;
        
        // An empty media store entry is created first so the camera has a content URI to write the
        // full-size photo to. The URI is kept in a field and saved with instance state so it is
        // still known when the result comes back.
        mTakePhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePhotoUri);
        startActivityForResult(intent, ACTION_TAKE_PHOTO);
    }
    
    public void showAddPhotoDialog(final int albumId) {
        CharSequence[] items = { 
                getString(R.string.select_photo), 
                getString(R.string.take_photo) 
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 is the first item, "select photo". Any other index takes a photo.
                if(item == 0)
                    showSelectPhoto(albumId);
                else
                    showTakePhoto(albumId);
            }
        });
        builder.show();
    }

    public void showEditAlbumDialog(int albumId) {
        Bundle arguments = new Bundle();
        // The dialog reads the album id under AlbumEditDialog.ARGUMENT_ID.
        arguments.putInt(AlbumEditDialog.ARGUMENT_ID, albumId);
        DialogFragment dialog = new AlbumEditDialog();
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * A create request without an id. The service links the new album to the session's teamweb.
     */
    public void onAddAlbum(String title, String description) {
        Intent intent = new Intent(AlbumActivity.this, AlbumService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_CREATE);
        intent.putExtra("teamweb_id", getSession().getTeamwebId());
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        startService(intent);
    }
    
    /**
     * The photo is sent as a URI. The upload happens in AlbumItemService, not on this thread.
     */
    public void onAddAlbumItem(int albumId, Uri photoUri) {
        Intent intent = new Intent(AlbumActivity.this, AlbumItemService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_CREATE);
        intent.putExtra("album_id", albumId);
        intent.putExtra("photo_uri", photoUri);
        startService(intent);
    }

    public void onEditAlbum(final int id, String title, String description) {
        Intent intent = new Intent(AlbumActivity.this, AlbumService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_EDIT);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        startService(intent);
    }

    public void onDeleteAlbum(final int id) {
    	// The title has the album word put into its format string. The message gets the same word
    	// in lower case so it fits mid-sentence.
    	String title = String.format(getString(R.string.confirmdialog_delete_album_title), 
    			getString(R.string.album));
    	String message = String.format(getString(R.string.confirmdialog_delete_album_message), 
    			getString(R.string.album).toLowerCase());
        // The delete request is sent only when the user confirms. Cancelling does nothing.
        DialogFragment dialog = new ConfirmDialog(title, message,
            new ConfirmDialog.OnPositiveClickListener() {
                public void onPositiveClick() {
                    Intent intent = new Intent(AlbumActivity.this, AlbumService.class);
                    intent.putExtra("extra_status_receiver", getResultReceiver());
                    intent.putExtra("action", BaseActionsIntentService.ACTION_DELETE);
                    intent.putExtra("id", id);
                    startService(intent);
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    
    public void onDeleteAlbumItem(final int albumId, final int itemId) {
        String title = String.format(getString(R.string.confirmdialog_delete_album_item_title),
                getString(R.string.album));
        String message = String.format(getString(R.string.confirmdialog_delete_album_item_message),
                getString(R.string.album).toLowerCase());
        DialogFragment dialog = new ConfirmDialog(title, message,
                new ConfirmDialog.OnPositiveClickListener() {
                    public void onPositiveClick() {
                        Intent intent = new Intent(AlbumActivity.this, AlbumItemService.class);
                        intent.putExtra("extra_status_receiver", getResultReceiver());
                        intent.putExtra("action", BaseActionsIntentService.ACTION_DELETE);
                        intent.putExtra("album_id", albumId);
                        // An album item is identified by both its album id and its own id.
                        intent.putExtra("id", itemId);
                        startService(intent);
                    }
                });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Unlike startAlbumItemCommentService, this does not check the ids. The current album and item
     * ids are sent as they stand, 0 included.
     */
    @Override
    public void onAddComment(String message) {
        Intent intent = new Intent(AlbumActivity.this, AlbumItemCommentService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_CREATE);
        intent.putExtra("album_id", mCurrentAlbumId);
        intent.putExtra("album_item_id", mCurrentAlbumItemId);
        intent.putExtra("message", message);
        startService(intent);
    }

    @Override
    public void onEditComment(final int id, String message) {
        Intent intent = new Intent(AlbumActivity.this, AlbumItemCommentService.class);
        intent.putExtra("extra_status_receiver", getResultReceiver());
        intent.putExtra("action", BaseActionsIntentService.ACTION_EDIT);
        intent.putExtra("id", id);
        intent.putExtra("album_id", mCurrentAlbumId);
        intent.putExtra("album_item_id", mCurrentAlbumItemId);
        intent.putExtra("message", message);
        startService(intent);
    }

    @Override
    public void onDeleteComment(final int id) {
        // These strings are used as they are, with no album word formatted in.
        String title = getString(R.string.confirmdialog_delete_comment_title);
        String message = getString(R.string.confirmdialog_delete_comment_message);
        DialogFragment dialog = new ConfirmDialog(title, message,
            new ConfirmDialog.OnPositiveClickListener() {
                public void onPositiveClick() {
                    Intent intent = new Intent(AlbumActivity.this, AlbumItemCommentService.class);
                    intent.putExtra("extra_status_receiver", getResultReceiver());
                    intent.putExtra("action", BaseActionsIntentService.ACTION_DELETE);
                    intent.putExtra("id", id);
                    intent.putExtra("album_id", mCurrentAlbumId);
                    intent.putExtra("album_item_id", mCurrentAlbumItemId);
                    startService(intent);
                }
            });
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    
    /**
     * The kind of record is inferred from which ids the result carries. album_item_id means a
     * comment, album_id alone means an album item, and neither means an album. For example, a
     * delete result holding album_id 5 and album_item_id 12 counts as a comment deletion. It pops
     * the top screen only if that screen is "album item comment".
     */
    public void onReceiveResultSuccess(Bundle resultData) {
        FragmentManager fm = getSupportFragmentManager();
        int action = resultData.getInt("action", 0);
        if (action == BaseActionsIntentService.ACTION_DELETE) {
            if (resultData.containsKey("album_item_id")) {
                // A screen is popped only if it is on top, so a delete started from a list leaves
                // the list showing.
                if (showingAlbumItemComment()) {
                    getSupportFragmentManager().popBackStack();
                }
                Toast.makeText(this, getString(R.string.comment_confirm_delete),
                        Toast.LENGTH_LONG).show();
            } else if (resultData.containsKey("album_id")) {
                if (showingAlbumItem()) {
                    fm.popBackStack();
                }
                Toast.makeText(this, getString(R.string.album_item_confirm_delete),
                        Toast.LENGTH_LONG).show();
            } else {
                if (showingAlbum()) {
                    fm.popBackStack();
                }
                Toast.makeText(this, getString(R.string.album_confirm_delete),
                        Toast.LENGTH_LONG).show();
            }
        } else if (action == BaseActionsIntentService.ACTION_CREATE) {
            // The same key order as deletes: album_item_id is checked before album_id because a
            // comment result carries both.
            if (resultData.containsKey("album_item_id")) {
                Toast.makeText(this, getString(R.string.comment_confirm_create),
                        Toast.LENGTH_LONG).show();
            } else if (resultData.containsKey("album_id")) {
                Toast.makeText(this, getString(R.string.album_item_confirm_create),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.album_confirm_create),
                        Toast.LENGTH_LONG).show();
            }
        } else if (action == BaseActionsIntentService.ACTION_EDIT) {
            // An edit result without album_item_id is taken to be an album edit.
            if (resultData.containsKey("album_item_id")) {
                Toast.makeText(this, getString(R.string.comment_confirm_edit),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.album_confirm_edit),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Runs after every successful result, whatever its action, so registered screens reload
        // their data.
        onDataChanged();
    }

    /**
     * These three tags are the back-stack names used by the display methods.
     */
    private boolean showingAlbum() {
        return showingFragment("album");
    }
    
    private boolean showingAlbumItem() {
        return showingFragment("album item");
    }
    
    private boolean showingAlbumItemComment() {
        return showingFragment("album item comment");
    }
    
    /**
     * Sets the item that comment listing, creating, editing and deleting will refer to.
     */
    public void setCurrentAlbumItemId(int currentAlbumItemId) {
        mCurrentAlbumItemId = currentAlbumItemId;
    }
}
