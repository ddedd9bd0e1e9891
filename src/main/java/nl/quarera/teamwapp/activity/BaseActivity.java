/*
 * Common base for the app's screens. Before the normal start-up it injects dependencies, and it
 * creates the session and a result receiver through which background services report back. Its
 * startService override and onReceiveResult keep a count of outstanding service calls, shared by
 * all screens, and show the action bar spinner while it is above zero. Each result is split into
 * success, failure or exception hooks that subclasses override. Subclasses call onDataChanged to
 * tell registered listeners to reload. showingFragment lets them check which named screen is on
 * top of the back stack.
 */
package nl.quarera.teamwapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.util.DetachableResultReceiver;
import nl.quarera.teamwapp.util.NotificationUtils;
import nl.quarera.teamwapp.util.ServiceResultHandler;

import roboguice.RoboGuice;

public abstract class BaseActivity extends SherlockFragmentActivity
        implements DetachableResultReceiver.Receiver {

    /**
     * Static, so one count is shared by every BaseActivity instance. A service started on one
     * screen keeps the spinner logic going after moving to another.
     */
    protected static int mRunningServicesCount = 0;
    protected Session mSession;
    protected DetachableResultReceiver mResultReceiver;
    protected List<OnDataChangedListener> mOnDataChangedListeners
            = new ArrayList<OnDataChangedListener>();

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Non-view members are injected before super.onCreate, so they can be used during
        // creation. View members wait until content is set, in onContentChanged.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        // Window features have to be requested before the window content is created, which is why
        // this comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setSession(new Session(this));

        // A Handler made here is bound to the main thread's looper, so service results are
        // delivered on the UI thread.
        mResultReceiver  = new DetachableResultReceiver(new Handler());
        mResultReceiver.setReceiver(this);
        
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.actionbar_background);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        // The background image is tiled in both directions to fill the action bar at any width.
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(bitmapDrawable);
        
        // The spinner starts hidden and appears only once startService is called.
        setSupportProgressBarIndeterminateVisibility(false);
    }
    
    @Override
    protected void onDestroy() {
        try {
            // The finally block makes sure super.onDestroy runs even if tearing down the injector
            // throws.
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onContentChanged() {
        RoboGuice.getInjector(this).injectViewMembers(this);
        super.onContentChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leads back to the main TeamwappActivity. CLEAR_TOP removes the screens
                // above it. The login, team selection and main screens ignore home but still
                // report it as handled.
                if (!(this instanceof LoginActivity)
                     && !(this instanceof SelectTeamwebActivity)
                     && !(this instanceof TeamwappActivity)) {
                    Intent intent = new Intent(this, TeamwappActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    
    public Session getSession() {
        return mSession;
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public void setResultReceiver(DetachableResultReceiver resultReceiver) {
        mResultReceiver = resultReceiver;
    }

    public DetachableResultReceiver getResultReceiver() {
        return mResultReceiver;
    }

    @Override
    public ComponentName startService(Intent service) {
        // Every call is counted, so each must be matched by one result through onReceiveResult for
        // the spinner to hide.
        mRunningServicesCount++;
        setSupportProgressBarIndeterminateVisibility(true);
        return super.startService(service);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // For example, two services are started and the count is 2. The first result lowers it to
        // 1 and the spinner stays. The second lowers it to 0 and hides it. The <= 0 test still
        // hides it if the count ever goes below zero.
        if (--mRunningServicesCount <= 0) {
            setSupportProgressBarIndeterminateVisibility(false);
        }

        // The handler's callbacks only forward to this activity's hooks. Subclasses override
        // onReceiveResultSuccess and the others, not this method.
        ServiceResultHandler resultHandler = new ServiceResultHandler() {
            @Override
            public void onSuccess(Bundle resultData) {
                BaseActivity.this.onReceiveResultSuccess(resultData);
            }
            @Override
            public void onFailure(Bundle resultData) {
                BaseActivity.this.onReceiveResultFailure(resultData);
            }
            @Override
            public void onException(Throwable exception) {
                BaseActivity.this.onReceiveResultException(exception);
            }
        };

        resultHandler.handleResult(resultCode, resultData);
    }
    
    /**
     * Does nothing by default. Subclasses such as AlbumActivity react to successful results here.
     */
    public void onReceiveResultSuccess(Bundle resultData) {}

    public void onReceiveResultFailure(Bundle resultData) {
        // A new plain Exception is passed, so the user sees what NotificationUtils shows for an
        // exception with no message.
        NotificationUtils.toastForException(this, new Exception());
    }
    
    public void onReceiveResultException(Throwable exception) {
        NotificationUtils.toastForException(this, exception);
    }
    
    /**
     * The list may hold the same listener more than once, and each copy is then notified.
     */
    public void registerOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListeners.add(onDataChangedListener);
    }

    public void unregisterOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListeners.remove(onDataChangedListener);
    }

    public void onDataChanged() {
        // An explicit iterator is used so a listener that throws can be removed safely while
        // looping.
        Iterator<OnDataChangedListener> it = mOnDataChangedListeners.iterator();
        
        while (it.hasNext()) {
            try {
                OnDataChangedListener onDataChangedListener = it.next();
                onDataChangedListener.onDataChanged();
            } catch (RuntimeException e) {
                // Drop listeners that fail.
                it.remove();
            }
        }
    }
    
    public interface OnDataChangedListener {
        public void onDataChanged();
    }
    
    protected boolean showingFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // With an empty back stack this is -1 and the method returns false. Otherwise only the
        // name of the top entry is compared.
        int backstackPosition = fm.getBackStackEntryCount() - 1;
        return backstackPosition >= 0
                && fm.getBackStackEntryAt(backstackPosition).getName().equals(tag);
    }
}
