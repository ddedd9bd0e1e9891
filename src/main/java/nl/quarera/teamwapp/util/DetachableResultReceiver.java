package nl.quarera.teamwapp.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * The result receiver that an activity hands to its services; each result is passed on to the
 * {@link Receiver} while one is set.
 */
public class DetachableResultReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
