import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Menu item 6 ends the MIDlet; without an SMS account (/c) the "more games" page comes first, with visit and exit. */
public class ExitTest {
    @Test
    public void theExitItemShowsTheWapPageWhoseVisitCommandOpensTheSiteAndExits() {
        final List<String> requests = new ArrayList<String>();
        // MicroEmulator reports a platform request as a message, so this listener collects the
        // opened URL.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Handset.toTrial();
        Handset.pauseToMainMenu();
        Object game = Handset.game();
        // pauseToMainMenu goes through the pause menu, which drops the hero.
        assertEquals("the pause menu's 'main menu' row", null, Handset.of(game, "hero"));

        assertEquals(true, Handset.get("Mi", "exitRequested"));
        Handset.choose(6);
        Handset.waitFor("the wap page", () -> Handset.current() instanceof Form);
        Form form = (Form) Handset.current();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Command visit = (Command) Handset.call(midlet, "getVisitCommand");
        Handset.display().commandAction(visit, form);
        // The visit command opens this address.
        String url = (String) Handset.get("SmsPrompts", "baseUrl");
        Handset.waitFor("the site opened", () -> requests.toString().contains(url));
        // A null game field shows the MIDlet has ended.
        Handset.waitFor("the MIDlet ended", () -> Handset.of(midlet, "game") == null);
        assertTrue(requests.toString(), requests.toString().contains("handle the following URL: " + url));
    }
}
