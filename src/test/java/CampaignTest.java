import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The whole game: buying it by SMS (two messages), the story, the four levels with their save points, the
 * final-stage offer, the game-clear screen and the high-score entry. The cheat code keeps the hero alive.
 */
public class CampaignTest {
    static final int[] CHEAT = { Handset.UP, Handset.UP, Handset.DOWN, Handset.DOWN, Handset.LEFT, Handset.RIGHT,
            Handset.LEFT, Handset.RIGHT };

    /** Waits for the SMS screen's prompt page and confirms it with the left soft key. */
    static void confirmSms() {
        Handset.waitForScreen(23);
        Object sms = Handset.of(Handset.game(), "manager");
        Handset.waitFor("the SMS prompt", () -> ((Number) Handset.of(sms, "state")).intValue() == 1);
        Handset.press(Handset.LEFT_SOFT);
    }

    @Test
    public void buyingTheGameOpensTheStoryAndTheLevelsThatEndInTheScoreTable() {
        Handset.start();
        Handset.waitForScreen(1);
        for (int key : CHEAT) {
            Handset.press(key);
        }
        assertEquals("cheat level 1", (byte) 1, Handset.get("GameCanvas", "mode"));
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(2);
        Object game = Handset.game();
        Handset.waitFor("the title's 'press 5' phase", () -> (Integer) Handset.of(game, "animPhase") == 3);
        Handset.frames(10);
        Handset.press(Handset.FIRE);
        Handset.waitFor("the main menu", () -> (Integer) Handset.of(game, "animPhase") == 4);

        Handset.choose(0);
        confirmSms();
        confirmSms();
        Handset.waitForScreen(24);
        assertEquals("bought", (byte) 1, ((byte[]) Handset.get("TextScreen", "recordData"))[0]);
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(2);

        Handset.choose(0);
        Handset.waitForScreen(11);
        for (int page = 0; page < 3; page++) {
            Handset.frames(4);
            Handset.press('5');
        }
        String[] levels = { "s/0.s", "s/zl.s", "s/dxs.s", "s/xsd.s" };
        for (int level = 0; level < 4; level++) {
            final int slot = level;
            Handset.waitFor("level " + level, () -> Handset.screen() == 3 && (Integer) Handset.get("GameCanvas", "saveSlot") == slot
                    && !Handset.enemies().isEmpty());
            Handset.fightUntil("level " + level + " cleared", () -> {
                if (Handset.screen() == 23) {
                    assertEquals("the final-stage offer, from level 3 on", slot, 3);
                    confirmSms();
                    Handset.waitForScreen(24);
                    Handset.press(Handset.RIGHT_SOFT);
                }
                return Handset.screen() == 20 || Handset.screen() == 19;
            });
            if (level < 3) {
                Handset.waitFor("the save", () -> "\u4fdd\u5b58\u6210\u529f".equals(Handset.of(game, "label")));
                Object saved = Handset.call(game, "loadRecord", 1);
                assertEquals("the next level is saved", levels[level + 1], Handset.call(saved, "getString", 0));
            }
        }
        Handset.waitForScreen(19);
        int score = Handset.num(game, "pendingScore");
        assertTrue(score > 1000);
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(6);
        Handset.press(Handset.UP);
        Handset.press('5');
        Handset.waitForScreen(2);
        int[] scores = (int[]) Handset.get("GameCanvas", "highScores");
        assertTrue("the score ranks in the table", java.util.Arrays.toString(scores).contains(String.valueOf(score)));
    }
}
