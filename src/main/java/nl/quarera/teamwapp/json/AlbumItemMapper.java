/*
 * Flattens an album item into its own string columns plus teamweb_id, user_id, user_firstname and
 * user_surname taken from the nested teamweb and user objects.
 */
package nl.quarera.teamwapp.json;

/**
 * Each missing field is stored as an empty string.
 */
public class AlbumItemMapper extends JSONMapper {
    public AlbumItemMapper() {
        addMapping("id", "id", "");
        addMapping("title", "title", "");
        addMapping("post_time", "post_time", "");
        addMapping("type", "type", "");
        addMapping("url", "url", "");
        addMapping("thumbnail", "thumbnail", "");

        addSubMapper("teamweb", new TeamwebReferenceMapper());
        addSubMapper("user", new UserReferenceMapper());
    }
}
