/*
 * Shows a long toast describing a failed request, choosing the message by exception type.
 */
package nl.quarera.teamwapp.util;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;

import nl.quarera.teamwapp.R;

import org.json.JSONException;

public class NotificationUtils {
    public static void toastForException(Context context, Throwable exception) {
        // The timeout check must stay inside the IOException branch because SocketTimeoutException
        // is itself an IOException; a timeout gets its own message, and every other I/O failure
        // gets the generic I/O one.
        if (exception instanceof IOException) {
            if (exception instanceof SocketTimeoutException) {
                Toast.makeText(context, context.getString(R.string.socket_timeout_exception), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.io_exception), Toast.LENGTH_LONG).show();
            }
        } else if (exception instanceof JSONException) {
            Toast.makeText(context, context.getString(R.string.exception), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.exception), Toast.LENGTH_LONG).show();
        }
    }
}
