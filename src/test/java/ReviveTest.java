import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The last life lost offers a revive by SMS (mode 5); bought, the hero gets a life and stands up; refused, game over. */
public class ReviveTest {
    static void waitToDie(Object hero) {
        // At 1 HP any enemy blow is lethal. playUntil with attack false lets the enemies strike
        // while the hero only closes in.
        Handset.put(hero, "hp", 1);
        Handset.playUntil("an enemy's blow", () -> Handset.screen() == 23 || Handset.num(hero, "action") == 2816, false);
    }

    @Test
    public void theReviveOfferGivesALifeAndRefusingItEndsTheGame() {
        Handset.toTrial();
        Object hero = Handset.hero();
        assertEquals("the hero starts without spare lives", 0, Handset.num(hero, "lives"));
        waitToDie(hero);
        assertEquals("revive", (byte) 5, Handset.get("TextScreen", "mode"));
        Handset.confirmSms();
        Handset.waitForScreen(24);
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitFor("the hero back on his feet", () -> Handset.num(hero, "hp") == Handset.num(hero, "maxHp"));
        // The bought life goes straight into standing up, leaving 0.
        assertEquals("the bought life is used to stand up", 0, Handset.num(hero, "lives"));

        waitToDie(hero);
        Handset.waitForScreen(23);
        Handset.waitFor("the SMS prompt", () -> Handset.num(Handset.of(Handset.game(), "smsScreen"), "state") == 1);
        // Only pressed here, with the release after the check, since this one press may already
        // leave the game-over screen.
        Handset.display().keyPressed(Handset.RIGHT_SOFT);
        Handset.waitFor("refused: the game-over screen (left with the same key press)",
                () -> Handset.screen() == 18 || (Integer) Handset.get("GameCanvas", "previousScreen") == 18);
        Handset.display().keyReleased(Handset.RIGHT_SOFT);
        Handset.throughTitle();
    }
}
