/*
 * Flattens a sign-up: signed_up, drive and attended_event default to the string "unknown" rather
 * than a boolean, and the user object adds the user_ columns.
 */
package nl.quarera.teamwapp.json;

public class EventSignUpMapper extends JSONMapper {
    public EventSignUpMapper() {
        addMapping("signed_up", "signed_up", "unknown");
        addMapping("drive", "drive", "unknown");
        addMapping("attended_event", "attended_event", "unknown");
        addMapping("last_changed_date", "last_changed_date", "");

        addSubMapper("user", new UserReferenceMapper());
    }
}
