import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The whole game: buying it by SMS (two messages), the story, the four levels with their save points, the
 * final-stage offer, the game-clear screen and the high-score entry. The cheat code keeps the hero alive.
 */
public class CampaignTest {
    @Test
    public void buyingTheGameOpensTheStoryAndTheLevelsThatEndInTheScoreTable() throws Exception {
        Handset.toMainMenuCheating();
        Object game = Handset.game();

        Handset.buyGame();
        assertEquals("bought", 1, ((byte[]) Handset.get("TextScreen", "recordData"))[0]);
        // The in-memory flag is blanked before a TextScreen is constructed. The next assertion
        // then passes only if the purchase is read back from storage.
        Handset.set("TextScreen", "recordData", new byte[1]);
        Handset.type("TextScreen").newInstance();
        assertEquals("a new start reads the purchase back from RMS \"mycc11\"", 1,
                ((byte[]) Handset.get("TextScreen", "recordData"))[0]);
        Handset.newGame();
        // levels[i] is the script that level i runs; after level i, the save records levels[i +
        // 1].
        String[] levels = { "s/0.s", "s/zl.s", "s/dxs.s", "s/xsd.s" };
        for (int level = 0; level < 4; level++) {
            // The lambdas need an effectively final copy of the loop variable.
            final int slot = level;
            Handset.waitFor("level " + level, () -> Handset.screen() == 3 && (Integer) Handset.get("GameCanvas", "currentLevel") == slot
                    && !Handset.enemies().isEmpty());
            Handset.fightUntil("level " + level + " cleared", () -> {
                if (Handset.screen() == 23) {
                    // Fails if the offer appears on any level before the last.
                    assertEquals("the final-stage offer, from level 3 on", slot, 3);
                    Handset.confirmSms();
                    Handset.waitForScreen(24);
                    Handset.press(Handset.RIGHT_SOFT);
                }
                return Handset.screen() == 20 || Handset.screen() == 19;
            });
            // Only levels 0 to 2 end at a save point; the last level ends at screen 19.
            if (level < 3) {
                Handset.waitFor("the save", () -> "\u4fdd\u5b58\u6210\u529f".equals(Handset.of(game, "statusText")));
                // The first string of record 1 names the script the next level runs.
                Object saved = Handset.call(game, "loadRecord", 1);
                assertEquals("the next level is saved", levels[level + 1], Handset.call(saved, "getString", 0));
            }
        }
        Handset.waitForScreen(19);
        int score = Handset.num(game, "score");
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
