import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** In play the keypad moves the hero: walk, run on a double tap, walk in depth, jump, roll and attack. */
public class ControlsTest {
    static Object hero;

    static int action() {
        // Only the low 16 bits are compared. A jump reads as 1 in the bits above the low byte.
        return Handset.num(hero, "action") & 0xffff;
    }

    /** Holds a key until the hero shows the expected action, then lets go. */
    static void holdFor(String what, int key, Handset.Condition seen) {
        Handset.display().keyPressed(key);
        Handset.waitFor(what, seen);
        Handset.display().keyReleased(key);
        Handset.waitFor("the hero standing again", () -> action() == 0);
    }

    @Test
    public void theKeypadWalksRunsJumpsRollsAndAttacks() {
        Handset.toTrial();
        hero = Handset.hero();
        int x = Handset.num(hero, "x");
        holdFor("a walk to the right", Handset.RIGHT, () -> action() == 1 && Handset.num(hero, "x") > x + 8);
        // In the low two bits of facing, 2 is right and 1 is left.
        assertEquals("facing right", 2, Handset.num(hero, "facing") & 3);
        int z = Handset.num(hero, "z");
        holdFor("a walk up the street", '2', () -> action() == 1 && Handset.num(hero, "z") < z);

        Handset.frames(6);
        // This one-frame tap and the held press that follows make the double tap.
        Handset.hold(Handset.LEFT, 1);
        holdFor("a run on the double tap", Handset.LEFT, () -> action() == 2);
        assertEquals("facing left", 1, Handset.num(hero, "facing") & 3);

        holdFor("a jump to the right, in the air", '3',
                () -> (action() >> 8) == 1 && Handset.num(hero, "y") < Handset.num(hero, "z"));
        assertEquals("landed", Handset.num(hero, "z"), Handset.num(hero, "y"));
        holdFor("a roll to the left", '7', () -> action() == 7);
        holdFor("an attack", '5', () -> action() == 512);
    }
}
