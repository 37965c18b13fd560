import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A level's save point writes the next script, the score and the lives to RMS; menu item 1 resumes there. */
public class ContinueTest {
    @Test
    public void theSavePointIsWhereContinueResumes() {
        Handset.toMainMenuCheating();
        Handset.buyGame();
        Handset.newGame();
        Object game = Handset.game();
        Handset.fightUntil("the save point", () -> Handset.screen() == 20);
        // Read at the save point. The test does not attack again before leaving, so this is the
        // saved score.
        int score = Handset.num(game, "score");
        Handset.waitFor("level 2", () -> Handset.screen() == 3 && Handset.enemies().size() == 2);

        Handset.pauseToMainMenu();
        // Leaving for the main menu drops the hero.
        assertEquals(null, Handset.hero());

        Handset.choose(1);
        Handset.waitFor("the saved level", () -> Handset.screen() == 3 && Handset.enemies().size() == 2);
        assertEquals("the score saved with it", score, Handset.num(game, "score"));
        assertEquals("the lives saved with it", 0, Handset.num(Handset.hero(), "lives"));
        Object soldier = Handset.enemies().get(1);
        assertEquals("level 2's JA", 7, Handset.num(soldier, "type"));
    }
}
