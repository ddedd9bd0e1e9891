/*
 * Maps a member's id, role and task to user_id, teamie_role and teamie_task.
 */
package nl.quarera.teamwapp.json;

public class TeamieMapper extends JSONMapper {
    public TeamieMapper() {
        addMapping("id", "user_id", 0);
        addMapping("role", "teamie_role", "");
        addMapping("task", "teamie_task", "");
    }
}
