/*
 * Maps a user's team entry to teamweb_id, teamweb_name, teamie_is_admin (default false) and
 * teamie_role.
 */
package nl.quarera.teamwapp.json;

public class UserTeamwebMapper extends JSONMapper {
    public UserTeamwebMapper() {
        addMapping("id", "teamweb_id", 0);
        addMapping("name", "teamweb_name", "");
        addMapping("is_admin", "teamie_is_admin", false);
        addMapping("role", "teamie_role", "");
    }
}
