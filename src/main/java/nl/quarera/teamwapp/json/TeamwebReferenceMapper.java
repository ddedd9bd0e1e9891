/*
 * Reads a nested object's id into the teamweb_id column, defaulting to 0.
 */
package nl.quarera.teamwapp.json;

public class TeamwebReferenceMapper extends JSONMapper {
    public TeamwebReferenceMapper() {
        addMapping("id", "teamweb_id", 0);
    }
}
