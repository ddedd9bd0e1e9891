/*
 * Flattens an event and merges columns from three nested objects: teamweb_id, the user_ columns,
 * and start, end and meeting_time from moment. A missing my_signup becomes the string "unknown",
 * and both flags default to false.
 */
package nl.quarera.teamwapp.json;

public class EventMapper extends JSONMapper {
    public EventMapper() {
        addMapping("id", "id", 0);
        addMapping("category", "category", "");
        addMapping("title", "title", "");
        addMapping("description", "description", "");
        addMapping("location", "location", "");
        addMapping("needs_drivers", "needs_drivers", false);
        addMapping("record_sjaak_afhaak", "record_sjaak_afhaak", false);
        addMapping("post_time", "post_time", "");
        addMapping("my_signup", "my_signup", "unknown");

        addSubMapper("teamweb", new TeamwebReferenceMapper());
        addSubMapper("user", new UserReferenceMapper());
        addSubMapper("moment", new EventMomentMapper());
    }

}
