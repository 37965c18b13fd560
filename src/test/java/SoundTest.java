import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** bgm.mid plays through MMAPI while the sound is on; menu item 3 (screen 5) and the pause menu switch it. */
public class SoundTest {
    /**
     * Every check here reads the MMAPI state of the first player, the music player.
     */
    static int music() {
        Object player = ((Object[]) Handset.get("GameCanvas", "players"))[0];
        return (Integer) Handset.call(player, "getState");
    }

    /**
     * MMAPI Player.STARTED.
     */
    static final int STARTED = 400;

    @Test
    public void theSoundScreenAndThePauseMenuStopAndStartTheMusic() {
        Handset.toMainMenu();
        assertEquals("the title music plays", STARTED, music());

        Handset.choose(3);
        Handset.waitForScreen(5);
        // FIRE on screen 5 flips soundOn and stops or starts the player at once, with no frames
        // waited.
        Handset.press(Handset.FIRE);
        assertEquals(0, Handset.get("GameCanvas", "soundOn"));
        assertEquals("stopped", true, music() != STARTED);
        Handset.press(Handset.FIRE);
        assertEquals(1, Handset.get("GameCanvas", "soundOn"));
        assertEquals("playing again", STARTED, music());
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(2);

        // Item 7 starts the trial level on screen 22, whose music begins some frames later, hence
        // the wait.
        Handset.choose(7);
        Handset.waitForScreen(22);
        Handset.waitFor("the level's music", () -> music() == STARTED);
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(10);
        assertEquals("the pause menu stops it", true, music() != STARTED);
        // The pause menu's second row is sound. Two FIREs flip it off and back on before resuming.
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertEquals("the pause menu's sound row", 0, Handset.get("GameCanvas", "soundOn"));
        Handset.press(Handset.FIRE);
        assertEquals(1, Handset.get("GameCanvas", "soundOn"));
        Handset.press(Handset.UP);
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(3);
        assertEquals("resuming plays it", STARTED, music());

        // hideNotify is the Canvas callback the platform makes when the screen is hidden.
        Handset.call(Handset.game(), "hideNotify");
        assertEquals("hidden: stopped", true, music() != STARTED);
    }
}
