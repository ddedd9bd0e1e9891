package nl.quarera.teamwapp.service;

import android.content.Intent;

/**
 * An IntentService subclass with support for list, create, edit and delete
 * actions. The intent should contain an extra with the key
 * {@link BaseActionsIntentService#EXTRA_ACTION} which is set to an integer value
 * representing the action (i.e. list, edit, create or delete). The class will
 * throw an exception in handleIntent if no valid action is supplied.
 * 
 * Set the action before starting the service:
 * intent.putExtra(BaseActionsIntentService.EXTRA_ACTION, BaseActionsIntentService.ACTION_DELETE);
 * 
 * Supply a result receiver to be informed about the outcome of the action:
 * intent.putExtra(BaseIntentService.EXTRA_STATUS_RECEIVER, new ResultReceiver(null) {
 * 
 * 		protected void onReceiveResult(int resultCode, Bundle resultData) {
 * 			// do stuff
 * 		}
 * });
 * 
 * Supported actions:
 * ACTION_LIST
 * ACTION_CREATE
 * ACTION_EDIT
 * ACTION_DELETE
 * 
 */public abstract class BaseActionsIntentService extends BaseIntentService {

	/**
	 * Key representing an action that lists information. Specified on an incoming
	 * intent, this causes {@link BaseActionsIntentService#handleListAction} to be called.
	 */
	public static final int ACTION_LIST = 1;
	
	/**
	 * Key representing an action that creates information. Specified on an incoming
	 * intent, this causes {@link BaseActionsIntentService#handleCreateAction} to be called.
	 */
	public static final int ACTION_CREATE = 2;
	
	/**
	 * Key representing an action that edits information. Specified on an incoming
	 * intent, this causes {@link BaseActionsIntentService#handleEditAction} to be called.
	 */
	public static final int ACTION_EDIT = 3;
	
	/**
	 * Key representing an action that deletes information. Specified on an incoming
	 * intent, this causes {@link BaseActionsIntentService#handleDeleteAction} to be called.
	 */
	public static final int ACTION_DELETE = 4;

	/**
	 * Key for the Bundle key value for the type of action being performed. Either
	 * {@link BaseActionsIntentService#ACTION_LIST}, {@link BaseActionsIntentService#ACTION_CREATE},
	 * {@link BaseActionsIntentService#ACTION_EDIT} or {@link BaseActionsIntentService#ACTION_DELETE}
	 */
	public static final String EXTRA_ACTION = "action";
	
	/**
	 * Bundle parameter key for the id of the resource being requested. Usually set to the
	 * primary key.
	 */
	public static final String PARAM_ID = "id";
	
	public BaseActionsIntentService(String name) {
		super(name);
	}

	@Override
	protected void handleIntent(Intent intent) {
		int action = intent.getIntExtra(EXTRA_ACTION, 0);
		
		switch (action) {
			case ACTION_LIST:
				handleListAction(intent); break;
			case ACTION_CREATE:
				handleCreateAction(intent); break;
			case ACTION_EDIT:
				handleEditAction(intent); break;
			case ACTION_DELETE:
				handleDeleteAction(intent); break;
			default:
				throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Handles a list action. This should typically make a Web Service call
	 * to the API, retrieve the resource content from the Web Service and
	 * store it in the proper Content Provider table. Apart from any resource
	 * specific parameters, such as id's needed for the obtaining a list of 
	 * a one-to-many relationship, the intent parameter may be ignored.
	 * 
	 * @param intent
	 */
	protected abstract void handleListAction(Intent intent);
	
	/**
	 * Handles an edit action. This should typically make a Web Service call
	 * to the API, provide the primary key or identification of the resource
	 * that needs to be edited and (possibly) update the record in the
	 * Content Provider afterwards. Any resource specific parameters and
	 * the resource id and any required fields and resource specific
	 * parameters should come in via the intent
	 * @param intent
	 */
	
	protected abstract void handleEditAction(Intent intent);
	
	/**
	 * Handles a create action. This should typical make a Web Service call
	 * to the API, provide any parameters that are needed to store the detail
	 * of the resource and (possibly) store the mapped JSON object in the
	 * Content Provider table. Any required fields and resource specific
	 * parameters should come in via the intent.
	 * 
	 * @param intent
	 */
	
	protected abstract void handleCreateAction(Intent intent);
	
	/**
	 * Handles a delete action. This should typical make a Web Service call
	 * to the API, provide the primary key or identification of the resource
	 * that needs to be deleted and (possibly) delete the record from the
	 * Content Provider afterwards. Any resource specific parameters and
	 * the resource id and any required fields and resource specific 
	 * parameters should come in via the intent.
	 * @param intent
	 */
	
	protected abstract void handleDeleteAction(Intent intent);
}
