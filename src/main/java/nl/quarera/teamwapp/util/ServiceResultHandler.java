package nl.quarera.teamwapp.util;

import android.os.Bundle;

public class ServiceResultHandler {
    /**
     * Codes 1, 2 and 3 mean success, failure and exception; any other code is ignored.
     */
    public void handleResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 1:
                onSuccess(resultData);
                break;
            case 2:
                onFailure(resultData);
                break;
            case 3:
                // The exception is expected under the "exception_object" key; if absent,
                // onException receives null.
                Throwable exception = (Throwable)resultData.getSerializable("exception_object");
                onException(exception);
                break;
        }
    }

    /**
     * The three callbacks do nothing by default; subclasses override the ones they need.
     */
    public void onSuccess(Bundle resultData) {
    }

    public void onFailure(Bundle resultData) {
    }

    public void onException(Throwable exception) {
    }
}
