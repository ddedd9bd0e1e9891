/*
 * Stand-in for the ad SDK's banner view (the real SDK can't be had here): inflated from the
 * layout like the real one, loadAd shows a plain placeholder and fetches nothing; destroy clears it.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Advertentie");
    }

    public void destroy() {
        setText(null);
    }
}
