/*
 * Comment add, edit and delete calls that a host activity implements.
 */
package nl.quarera.teamwapp.activity;

public interface CommentActivity {
    public void onAddComment(String message);
    public void onEditComment(int id, String message);
    public void onDeleteComment(int id);
}
