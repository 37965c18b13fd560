import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The left soft key in play opens the shop (screen 9); each row is bought through the SMS screen and its
 * effect reaches the game when the result screen's back key returns to it.
 */
public class ShopTest {
    /** Buys a shop row: opens the shop, moves to the row, confirms the SMS and goes back into the game. */
    static void buy(int row) {
        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForScreen(9);
        // Each DOWN moves menuChoice one row, and the loop ends only when it equals the wanted
        // row.
        while ((Integer) Handset.get("GameScreen", "menuChoice") != row) {
            Handset.press(Handset.DOWN);
        }
        Handset.press(Handset.FIRE);
        Handset.confirmSms();
        // Screen 24 is the result screen; its back key is what hands the bought effect to the
        // game.
        Handset.waitForScreen(24);
        Handset.press(Handset.RIGHT_SOFT);
    }

    @Test
    public void fullHpDoubleAttackSkipLevelAndKillAllReachTheGame() {
        Handset.toMainMenu();
        Handset.buyGame();
        Handset.newGame();
        Object game = Handset.game();
        Object hero = Handset.hero();

        Handset.press(Handset.LEFT_SOFT);
        Handset.waitForScreen(9);
        Handset.press(Handset.RIGHT_SOFT);
        assertEquals("back returns to the game", 3, Handset.screen());

        // Lowering hp first makes the refill to 420 visible.
        Handset.put(hero, "hp", 100);
        buy(0);
        Handset.waitFor("full HP", () -> Handset.num(hero, "hp") == 420);

        // This snapshot is taken before buying, so the comparison still holds if the game doubles
        // this same array in place.
        int[] damage = ((int[]) Handset.of(hero, "damages")).clone();
        buy(1);
        Handset.waitFor("double attack", () -> ((int[]) Handset.of(hero, "damages"))[0] == 2 * damage[0]);
        int[] doubled = new int[damage.length];
        for (int i = 0; i < damage.length; i++) {
            doubled[i] = 2 * damage[i];
        }
        assertArrayEquals(doubled, (int[]) Handset.of(hero, "damages"));

        buy(2);
        // Skipping goes through the title, so this waits until play (screen 3) is back on level 1
        // with its two enemies.
        Handset.waitFor("the next level, loaded through the title", () -> Handset.screen() == 3
                && (Integer) Handset.get("GameCanvas", "currentLevel") == 1 && Handset.enemies().size() == 2);
        Handset.waitFor("its opening dialog", () -> (Boolean) Handset.of(game, "dialogShown"));
        // FIRE closes the opening dialog before the shop is opened again.
        Handset.press(Handset.FIRE);

        buy(3);
        // Kill all leaves only JA, the type 7 enemy.
        Handset.waitFor("the soldier is gone", () -> Handset.enemies().size() == 1);
        assertEquals("JA is not an ordinary enemy", 7, Handset.num(Handset.enemies().get(0), "type"));
    }
}
