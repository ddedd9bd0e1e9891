package nl.quarera.teamwapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.inject.Inject;

import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.http.TeamwappHttpClient;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.login.Session;

import org.json.JSONObject;

import roboguice.RoboGuice;

/**
 * An abstract {@link IntentService} base class that provides all other
 * BaseIntentServices with the ability to report the outside world on the outcome 
 * of the web service request. The caller can supply a result receiver as an extra
 * parameter to receive the onReceiveResult call when the web service request
 * is finished:
 * intent.putExtra(BaseIntentService.EXTRA_STATUS_RECEIVER, new ResultReceiver(null) {
 * 
 * 		protected void onReceiveResult(int resultCode, Bundle resultData) {
 * 			// do stuff
 * 		}
 * });
 */public abstract class BaseIntentService extends IntentService {

	public static String APIKEY = "YOUR_API_KEY";
	public static final String EXTRA_STATUS_RECEIVER = "extra_status_receiver";
	
	public static final int RESULT_SUCCESS = 1 ;
	public static final int RESULT_ERROR = 2;
	public static final int RESULT_EXCEPTION = 3;
	
	public static final String RESULT_ERROR_TYPE = "error_type";
	public static final String RESULT_ERROR_REASON = "error_reason";
	public static final String RESULT_ERROR_MESSAGE = "error_message";
	
	public static final String RESULT_EXCEPTION_OBJECT = "exception_object";
	
	protected ResultReceiver mResultReceiver;
	protected Session mSession;
	protected TeamwappHttpClient mHttpClient;
	
	protected static boolean mTestMode = false;
	protected static TeamwappHttpClient mTestHttpClient;
	
	public static void setTestHttpClient(TeamwappHttpClient testHttpClient) {
		BaseIntentService.mTestHttpClient = testHttpClient;
	}
	
	public static void setTestMode(boolean testMode) {
		BaseIntentService.mTestMode = testMode;
	}
	
	@Inject
	public void setSession(Session session) {
		mSession = session;
	}
	
	public Session getSession() {
		return mSession;
	}
	
	@Inject
	public void setHttpClient(TeamwappHttpClient httpClient) {
		mHttpClient = httpClient;
	}
	
	public TeamwappHttpClient getHttpClient() {
		// We can return the test client or the injected one
		if (mTestHttpClient != null) {
			return mTestHttpClient;
		} else {
			return mHttpClient;
		}
	}
	
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		
		params.put("apikey", APIKEY);
		params.put("username", getSession().getUsername());
		params.put("password", getSession().getPassword());
		params.put("limit", "50");
		
		return params;
	}
	
	public BaseIntentService(String name) {
		super(name);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		RoboGuice.getInjector(this).injectMembers(this);
	}

    @Override
    public void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }
    
    @Override protected void onHandleIntent(Intent intent) {	
    	
    	if(!mTestMode) {
            mResultReceiver = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        	handleIntent(intent);
    	}
	}

    /**
     * Handles the intent. In test mode this function will not be called.
     * 
     * @param intent
     */
    
	protected abstract void handleIntent(Intent intent);
	
	protected void sendSuccess() {
		sendSuccess(Bundle.EMPTY);
	}
	
	protected void sendSuccess(Bundle resultData) {
		sendResult(RESULT_SUCCESS, resultData);
	}
	
	protected void sendError(JSONObject errorResponse) {
		JSONMapper errorMapper = new JSONMapper();
		
		errorMapper.addMapping("type", RESULT_ERROR_TYPE, "");
		errorMapper.addMapping("reason", RESULT_ERROR_REASON, "");
		errorMapper.addMapping("message", RESULT_ERROR_MESSAGE, "");
		
		sendError(errorMapper.mapToBundle(errorResponse));
	}
	
	protected void sendError(Bundle errorResponse) {
		sendResult(RESULT_ERROR, errorResponse);
	}
	
	protected void sendException(Throwable e) {
		Bundle args = new Bundle();
		args.putSerializable(RESULT_EXCEPTION_OBJECT, e);
		sendResult(RESULT_EXCEPTION, args);
	}
	
	protected void sendResult(int resultCode, Bundle resultData) {
		if (mResultReceiver != null) {
			mResultReceiver.send(resultCode, resultData);
		}
	}
}
