package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.quarera.teamwapp.activity.LoginActivity;
import nl.quarera.teamwapp.activity.TeamwappActivity;

/** Job 1, logged out: the launcher sends the user to the login screen, which shows its form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutStartShowsTheLoginForm() {
        TeamwappActivity launcher = Robolectric.buildActivity(TeamwappActivity.class).setup().get();
        // The launcher's only expected effect is starting the login activity, read back from the
        // application shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself, so back would not return to it.
        assertTrue(launcher.isFinishing());

        // The login screen is built from the launcher's own intent, as Android would start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText username = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);
        Button button = (Button) login.findViewById(R.id.loginButton);

        // The login form's rule: the button is enabled only while both fields are filled.
        assertFalse(button.isEnabled());
        username.setText("anna");
        assertFalse(button.isEnabled());
        password.setText("geheim");
        assertTrue(button.isEnabled());
        // Clearing one field after both were filled disables the button again.
        username.setText("");
        assertFalse(button.isEnabled());
    }
}
