/*
 * Opens the contact form (screen 4) of a launched MainActivity and checks its validation and
 * sending against the test backend. Empty fields or a malformed email show field errors and send
 * nothing. A valid form posts one contact and clears the fields. An error status or a stopped
 * backend shows "Error" and keeps what was typed. The @Before step runs before each test and fills
 * the four view fields that the tests share.
 */
package net.evberen.app.reggiotv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import net.evberen.app.reggiotv.BackendTest;
import net.evberen.app.reggiotv.MainActivity;
import net.evberen.app.reggiotv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactFragmentTest extends BackendTest {

    EditText name;
    EditText email;
    EditText message;
    Button send;

    @Before
    public void openContactScreen() {
        MainActivity activity = launch();
        openScreen(activity, 4);
        name = activity.findViewById(R.id.formName);
        email = activity.findViewById(R.id.formEmail);
        message = activity.findViewById(R.id.formMessage);
        send = activity.findViewById(R.id.formSend);
    }

    @Test
    public void emptyFieldsGetTheirErrorsAndNothingIsSent() {
        send.performClick();

        assertNotNull(name.getError());
        assertNotNull(email.getError());
        assertNotNull(message.getError());
        // A failed validation must leave the button enabled so the user can try again.
        assertTrue(send.isEnabled());
        assertTrue(backend.contacts.isEmpty());
    }

    @Test
    public void aMalformedEmailIsRefused() {
        name.setText("Mario Rossi");
        email.setText("mario.rossi");
        message.setText("Buongiorno");
        send.performClick();

        // A filled name must not get an error, which shows that the errors are set per field.
        assertNull(name.getError());
        assertNotNull(email.getError());
        assertTrue(backend.contacts.isEmpty());
    }

    @Test
    public void aValidFormReachesTheBackendAndClearsTheFields() {
        name.setText("Mario Rossi");
        email.setText("mario@example.org");
        message.setText("Buongiorno");
        send.performClick();

        // The button is off while a send is pending, as the last test shows, so its return to
        // enabled marks the end of the request.
        waitUntil(() -> send.isEnabled());
        assertEquals("Mail inviata con successo!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.contacts.size());
        assertEquals("mario@example.org", backend.contacts.get(0).get("email").getAsString());
        assertEquals("", name.getText().toString());
        assertEquals("", message.getText().toString());
    }

    @Test
    public void anErrorStatusSaysErrorAndKeepsTheMessage() {
        // A non-zero errorStatus makes the backend reply with that status instead of a normal
        // answer.
        backend.errorStatus = 500;
        name.setText("Mario Rossi");
        email.setText("mario@example.org");
        message.setText("Buongiorno");
        send.performClick();

        waitUntil(() -> send.isEnabled());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals("Buongiorno", message.getText().toString());
    }

    @Test
    public void aFailedSendSaysErrorAndEnablesTheButtonAgain() {
        // With the backend stopped, the request fails without any HTTP reply.
        backend.stop();
        name.setText("Mario Rossi");
        email.setText("mario@example.org");
        message.setText("Buongiorno");
        send.performClick();

        // This is checked before waiting because the button is disabled only while the request is
        // pending.
        assertEquals(false, send.isEnabled());
        waitUntil(() -> send.isEnabled());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals("Mario Rossi", name.getText().toString());
    }
}
