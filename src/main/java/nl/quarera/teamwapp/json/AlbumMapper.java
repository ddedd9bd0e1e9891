package nl.quarera.teamwapp.json;

/**
 * The thumbnail entry has no default. It resolves to addMapping(key, String), so a missing
 * thumbnail is stored as the literal text "thumbnail".
 */
public class AlbumMapper extends JSONMapper {
    public AlbumMapper() {
        addMapping("id", "id", 0);
        addMapping("title", "title", "");
        addMapping("description", "description", "");
        addMapping("post_time", "post_time", "");
        addMapping("thumbnail", "thumbnail");

        addSubMapper("teamweb", new TeamwebReferenceMapper());
        addSubMapper("user", new UserReferenceMapper());
    }
}
