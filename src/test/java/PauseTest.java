import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The right soft key pauses play (screen 10): back resumes; the exit row asks first, then shows the "more games"
 * page (no SMS account), whose exit command ends the MIDlet.
 */
public class PauseTest {
    @Test
    public void backResumesAndTheExitRowAsksBeforeItExits() {
        Handset.toTrial();
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(10);
        assertEquals("the cursor starts on 'continue'", 0, Handset.get("GameCanvas", "menuIndex"));
        // In the pause menu, the right soft key acts as back.
        Handset.press(Handset.RIGHT_SOFT);
        assertEquals("back resumes play", 3, Handset.screen());

        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(10);
        // From row 0, up wraps to the last row, 3.
        Handset.press(Handset.UP);
        assertEquals("up wraps to 'exit'", 3, Handset.get("GameCanvas", "menuIndex"));
        Handset.press(Handset.FIRE);
        assertEquals("the exit question", true, Handset.get("GameCanvas", "exitPromptShown"));
        // '1' is neither fire nor '5', so it closes the question as a no.
        Handset.press('1');
        assertEquals("any other key says no", false, Handset.get("GameCanvas", "exitPromptShown"));
        assertEquals(10, Handset.screen());
        Handset.press(Handset.FIRE);
        // Fire asks the question again; '5' answers yes.
        Handset.press('5');
        Handset.waitFor("the 'more games' page shown on exit without an SMS account",
                () -> Handset.current() instanceof Form);
        Form form = (Form) Handset.current();
        assertTrue(form.getTitle().equals("wap"));
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // The page's exit command ends the MIDlet directly.
        Handset.display().commandAction((Command) Handset.call(midlet, "getExitCommand"), form);
        Handset.waitFor("the MIDlet ended", () -> Handset.of(midlet, "game") == null);
    }
}
