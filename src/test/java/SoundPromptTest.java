import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Screen 1: the hidden cheat code (up up down down left right left right) and "back" for a game without sound. */
public class SoundPromptTest {
    @Test
    public void theCheatCodeShowsItsHintAndBackTurnsTheSoundOff() {
        Handset.start();
        Handset.waitForScreen(1);
        Object game = Handset.game();
        // '0' throws away what was typed so far
        int[] keys = { Handset.UP, Handset.UP, Handset.DOWN, '0', Handset.UP, Handset.UP, Handset.DOWN, Handset.DOWN,
                Handset.LEFT, Handset.RIGHT, Handset.LEFT };
        for (int key : keys) {
            Handset.press(key);
        }
        // After the '0' reset only seven of the eight code keys have been typed, so the level
        // stays 0.
        assertEquals("seven keys are not the code", (byte) 0, Handset.get("GameCanvas", "cheatLevel"));
        // The eighth key completes the code.
        Handset.press(Handset.RIGHT);
        assertEquals("cheat level 1", (byte) 1, Handset.get("GameCanvas", "cheatLevel"));
        assertEquals("the hint blinks", true, Handset.of(game, "blinking"));
        // keyCount counts the hint's frames, so right after the last key it is still under 40.
        assertTrue("'HiQN' shows for 40 frames", (Byte) Handset.get("GameCanvas", "keyCount") < 40);
        assertEquals("still asking", 1, Handset.screen());

        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(2);
        assertEquals("sound off", 0, Handset.get("GameCanvas", "soundOn"));
        Handset.frames(10);
        Object player = ((Object[]) Handset.get("GameCanvas", "players"))[0];
        // 400 is the MMAPI STARTED state, and ten frames give the game time to start the music if
        // it were going to.
        assertTrue("the music stays off", (Integer) Handset.call(player, "getState") != 400);
    }
}
