package nl.quarera.teamwapp.json;

/**
 * A missing id falls back to the text "id", through the two-argument String overload.
 */
public class EventCommentMapper extends JSONMapper {
    public EventCommentMapper() {
        addMapping("id", "id");
        addMapping("message", "message", "");
        addMapping("post_time", "post_time", "");

        addSubMapper("user", new UserReferenceMapper());
    }
}
