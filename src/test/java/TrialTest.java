import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu item 7 plays the trial level s/1.s; beating its enemies with the attack key ends on the trial-over screen. */
public class TrialTest {
    @Test
    public void theTrialEndsOnItsScreenOnceItsEnemiesAreBeaten() {
        Handset.toTrial();
        assertEquals("trial mode", 1, Handset.get("GameScreen", "modeFlag"));
        assertEquals("two enemies to beat", 2, Handset.enemies().size());
        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForScreen(9);
        // Two DOWNs from the top reach row 2, the same skip-level row as buy(2) in the shop test.
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertEquals("the shop's 'skip level' is not for the trial", 9, Handset.screen());
        Handset.press(Handset.RIGHT_SOFT);
        // Back from the shop returns to trial play, screen 22, not screen 3.
        assertEquals(22, Handset.screen());
        Handset.fightUntil("the trial-over screen", () -> Handset.screen() == 25);
        assertTrue("points for the hits", Handset.num(Handset.game(), "score") > 0);
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(1);
        // The flag wide is false once the trial has been played.
        assertEquals("the trial is offered once", false, Handset.get("GameScreen", "wide"));
    }
}
