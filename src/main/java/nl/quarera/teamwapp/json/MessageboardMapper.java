/*
 * Flattens a message board post into id, message and post_time, plus teamweb_id and the user_
 * columns from its nested objects.
 */
package nl.quarera.teamwapp.json;

public class MessageboardMapper extends JSONMapper {
    public MessageboardMapper() {
        addMapping("id", "id", 0);
        addMapping("message", "message", "");
        addMapping("post_time", "post_time", "");

        addSubMapper("teamweb", new TeamwebReferenceMapper());
        addSubMapper("user", new UserReferenceMapper());
    }
}
