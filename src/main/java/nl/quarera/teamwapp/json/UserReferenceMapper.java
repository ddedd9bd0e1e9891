/*
 * Renames a nested user's id, firstname and surname with a user_ prefix, which keeps them apart
 * from the parent's own id column when merged.
 */
package nl.quarera.teamwapp.json;

public class UserReferenceMapper extends JSONMapper {
    public UserReferenceMapper() {
        addMapping("id", "user_id", 0);
        addMapping("firstname", "user_firstname", "");
        addMapping("surname", "user_surname", "");
    }
}
