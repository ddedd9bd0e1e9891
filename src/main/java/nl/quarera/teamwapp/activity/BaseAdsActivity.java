/*
 * Base for screens that show a banner ad. It sets the layout holding the ad view and the
 * content_ads container that subclasses fill with fragments. It loads an ad on every start.
 */
package nl.quarera.teamwapp.activity;

import android.os.Bundle;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import nl.quarera.teamwapp.R;

public abstract class BaseAdsActivity extends BaseActivity {

    protected AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_ads);
        mAdView = (AdView) findViewById(R.id.adView);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // A new request is built on each start, and the emulator is registered as a test device.
        AdRequest adRequest = new AdRequest();
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view's resources along with the screen
        mAdView.destroy();
        super.onDestroy();
    }
}
