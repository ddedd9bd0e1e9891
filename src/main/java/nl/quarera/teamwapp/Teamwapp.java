/*
 * Application object for the whole process. On startup it sets up the shared image loader with a
 * bounded memory cache and an unbounded disc cache. It also offers helpers that replace the
 * current screen with another activity. The two named redirects build on the general redirect,
 * which starts the target and then finishes the calling activity, optionally keeping the target
 * out of history. isDebuggable reads the debuggable flag of the installed package.
 */
package nl.quarera.teamwapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import nl.quarera.teamwapp.activity.LoginActivity;
import nl.quarera.teamwapp.activity.SelectTeamwebActivity;

public class Teamwapp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Images the loader downloads are kept in this named subfolder of a cache location chosen
        // by StorageUtils.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        // 2 * 1024 * 1024 caps the in-memory bitmap cache at 2,097,152 bytes, dropping the least
        // recently used entries first. The disc cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
                .discCache(new UnlimitedDiscCache(cacheDir))
                .build();
        // The loader is a singleton and has to be initialised before any screen asks it for an
        // image, so it is done once here when the process starts.
        ImageLoader.getInstance().init(config);
    }

    public void redirectToLoginActivity(Activity currentActivity) {
        redirect(currentActivity, LoginActivity.class, true);
    }

    public void redirectToSelectTeamwebActivity(Activity currentActivity,
            int userId) {
        Bundle extras = new Bundle();
        // The target activity reads the id under the key user_id.
        extras.putInt("user_id", userId);
        redirect(currentActivity, SelectTeamwebActivity.class, extras, true);
    }

    public void redirect(Activity currentActivity,
                           Class<? extends Activity> redirectActivityClass,
                           boolean noHistory) {
        // Passes Bundle.EMPTY so the target starts with no extras.
        redirect(currentActivity, redirectActivityClass, Bundle.EMPTY, noHistory);
    }

    public void redirect(Activity currentActivity,
            Class<? extends Activity> redirectActivityClass, Bundle extras,
            boolean noHistory) {
        // The current activity is hidden, the target is started, and only then is the current one
        // finished, so Back does not return to it.
        currentActivity.setVisible(false);
        Intent intent = new Intent(this, redirectActivityClass);
        intent.setAction("android.intent.action.MAIN");
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity. With noHistory the flags become NEW_TASK | NO_HISTORY | CLEAR_TOP |
        // EXCLUDE_FROM_RECENTS. The target leaves no history entry, activities above an existing
        // instance of it are cleared, and the task stays out of the recent apps list.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        if (noHistory) {
            flags |= Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        }
        intent.setFlags(flags);
        intent.putExtras(extras);
        startActivity(intent);
        currentActivity.finish();
    }

    public boolean isDebuggable() {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), 0);
            // This is non-zero only when the package is marked debuggable.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            /* debuggable variable will remain false */
        }

        return debuggable;
    }
}
