import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Menu item 2: the high-score table; a score that ranks asks for a three-letter name; RMS "breakTop" keeps it. */
public class HighScoreTest {
    @Test
    public void aRankingScoreIsNamedSavedAndLoaded() {
        Handset.toMainMenu();
        Object game = Handset.game();
        // 3500 falls between 4000 and 3000. It takes the third row (index 2) and pushes the lower
        // rows down.
        Handset.put(game, "score", 3500);
        Handset.choose(2);
        Handset.waitForScreen(6);
        assertEquals("the new row is the third", 2, Handset.num(game, "entryRank"));
        assertArrayEquals(new int[] { 5000, 4000, 3500, 3000, 2000 }, (int[]) Handset.get("GameCanvas", "highScores"));
        Handset.press(Handset.DOWN);
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.UP);
        Handset.press('6');
        Handset.press('8');
        Handset.press('8');
        Handset.press('4');
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(2);
        String[] names = (String[]) Handset.get("GameCanvas", "highScoreNames");
        assertEquals("B Z C", "BZC", names[2]);
        assertEquals("the score is used up", 0, Handset.num(game, "score"));

        // Blanking both tables makes the check pass only if loadScores reads them back from RMS.
        Handset.set("GameCanvas", "highScores", new int[5]);
        Handset.set("GameCanvas", "highScoreNames", new String[5]);
        Handset.call(Handset.type("GameCanvas"), "loadScores");
        assertArrayEquals(new int[] { 5000, 4000, 3500, 3000, 2000 }, (int[]) Handset.get("GameCanvas", "highScores"));
        assertEquals("BZC", ((String[]) Handset.get("GameCanvas", "highScoreNames"))[2]);

        Handset.choose(2);
        Handset.waitForScreen(6);
        // The score was used up, so nothing ranks and no name is asked for.
        assertEquals("nothing to enter", -1, Handset.num(game, "entryRank"));
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(2);
    }
}
