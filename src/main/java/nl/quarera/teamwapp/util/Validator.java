/*
 * Input checks for user-entered text; both accept any string that is neither null nor empty, so
 * whitespace-only text passes.
 */
package nl.quarera.teamwapp.util;

import android.text.TextUtils;

public class Validator {
    public static boolean isValidCommentMessage(String message) {
        return !TextUtils.isEmpty(message);
    }

    public static boolean isValidAlbumTitle(String title) {
        return !TextUtils.isEmpty(title);
    }
}
