/*
 * Reads start, end and meeting_time as strings, each defaulting to an empty string.
 */
package nl.quarera.teamwapp.json;

public class EventMomentMapper extends JSONMapper {
    public EventMomentMapper() {
        addMapping("start", "start", "");
        addMapping("end", "end", "");
        addMapping("meeting_time", "meeting_time", "");
    }
}
