/*
 * Flattens an album into id (default 0), title, description, post_time and thumbnail, then adds
 * teamweb_id and the user_ columns from the nested objects.
 */
package nl.quarera.teamwapp.json;

/**
 * A missing thumbnail is stored as an empty string.
 */
public class AlbumMapper extends JSONMapper {
    public AlbumMapper() {
        addMapping("id", "id", 0);
        addMapping("title", "title", "");
        addMapping("description", "description", "");
        addMapping("post_time", "post_time", "");
        addMapping("thumbnail", "thumbnail", "");

        addSubMapper("teamweb", new TeamwebReferenceMapper());
        addSubMapper("user", new UserReferenceMapper());
    }
}
