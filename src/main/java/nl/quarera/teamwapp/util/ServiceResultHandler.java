/*
 * Dispatches a service result code to one of three callbacks; the base callbacks do nothing, so a
 * subclass overrides only the outcomes it cares about.
 */
package nl.quarera.teamwapp.util;

import android.os.Bundle;

import nl.quarera.teamwapp.service.BaseIntentService;

public class ServiceResultHandler {
    /**
     * Success, failure and exception results reach their callbacks; any other code is ignored.
     */
    public void handleResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case BaseIntentService.RESULT_SUCCESS:
                onSuccess(resultData);
                break;
            case BaseIntentService.RESULT_ERROR:
                onFailure(resultData);
                break;
            case BaseIntentService.RESULT_EXCEPTION:
                // An exception result is expected to carry the Throwable as a serializable under
                // "exception_object", and the value read is passed on unchanged.
                Throwable exception = (Throwable)resultData.getSerializable("exception_object");
                onException(exception);
                break;
        }
    }

    public void onSuccess(Bundle resultData) {
    }

    public void onFailure(Bundle resultData) {
    }

    public void onException(Throwable exception) {
    }
}
