/*
 * Flattens an album item comment into id, message and post_time, plus user_id, user_firstname and
 * user_surname from its user object.
 */
package nl.quarera.teamwapp.json;

public class AlbumItemCommentMapper extends JSONMapper {
    public AlbumItemCommentMapper() {
        addMapping("id", "id", 0);
        addMapping("message", "message", "");
        addMapping("post_time", "post_time", "");

        addSubMapper("user", new UserReferenceMapper());
    }
}
