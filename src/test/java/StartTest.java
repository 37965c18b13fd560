import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Mi starts in MicroEmulator, asks for sound (screen 1), plays the title and reaches the main menu (screen 2). */
public class StartTest {
    @Test
    public void confirmingTheSoundPromptLeadsThroughTheTitleToTheMainMenu() {
        Handset.start();
        List<Integer> seen = new ArrayList<Integer>();
        // This records each screen in order of first appearance until the sound prompt, so the
        // boot screen's place can be checked.
        while (Handset.screen() != 1) {
            if (!seen.contains(Handset.screen())) {
                seen.add(Handset.screen());
            }
            Handset.frames(1);
        }
        assertTrue("boot screen 0 shown first: " + seen, seen.get(0) == 0);
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(2);
        assertEquals("sound switched on", 1, Handset.get("GameCanvas", "soundOn"));
        Object game = Handset.game();
        Handset.waitFor("title's 'press 5' phase", () -> (Integer) Handset.of(game, "animPhase") == 3);
        // Ten frames into phase 3 before FIRE, so the press lands while 'press 5' is showing.
        Handset.frames(10);
        Handset.press(Handset.FIRE);
        Handset.waitFor("main menu phase", () -> (Integer) Handset.of(game, "animPhase") == 4);
        assertEquals(2, Handset.screen());
        // the menu cursor moves with the arrows: from the trial item 7 down to item 0, start
        assertEquals(7, Handset.get("GameCanvas", "menuIndex"));
        // DOWN from 7 wraps to 0, so 7 is the last item.
        Handset.press(Handset.DOWN);
        assertEquals(0, Handset.get("GameCanvas", "menuIndex"));
    }
}
