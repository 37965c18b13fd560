import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of a fight: a blow costs HP by the attacker's damage table, a lethal blow throws the enemy down and
 * its corpse leaves the headcount; the hero stands up while he has a life and blinks untouchable for a while.
 * The blows are dealt with the game paused (screen 10) and played out when it resumes.
 */
public class CombatTest {
    static Object game;

    /**
     * True when the blow is lethal.
     */
    static boolean blow(Object victim, Object attacker) {
        return (Boolean) Handset.call(game, "applyDamage", victim, attacker);
    }

    static void pause() {
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(10);
    }

    static void resume() {
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(3);
    }

    @Test
    public void blowsCostHpLethalOnesKillAndTheHeroGetsUpWhileHeHasALife() {
        Handset.toTrial();
        game = Handset.game();
        Object hero = Handset.hero();
        // While paused, the enemies neither move nor strike between the blows dealt here.
        pause();
        Object soldier = Handset.enemies().get(0);
        int[] damage = (int[]) Handset.of(hero, "damages");
        assertEquals("trial damage table, +2 for level 1", 12, damage[0]);
        int hp = Handset.num(soldier, "hp");
        assertEquals(false, blow(soldier, hero));
        assertEquals(hp - 12, Handset.num(soldier, "hp"));
        // The score starts at 0 here, so it equals the one blow's 12.
        assertEquals("the blow scores its damage", 12, Handset.num(game, "score"));

        Handset.put(soldier, "hp", 5);
        assertEquals("lethal", true, blow(soldier, hero));
        // With 5 HP, the 12-point blow leaves HP at 0 rather than -7.
        assertEquals(0, Handset.num(soldier, "hp"));
        assertEquals("thrown down", 770, Handset.num(soldier, "action"));
        // The headcount drops only once play resumes and the corpse is removed.
        assertEquals(2, Handset.num(game, "enemyCount"));
        resume();
        Handset.waitFor("the corpse removed", () -> !Handset.enemies().contains(soldier) && Handset.num(game, "enemyCount") == 1);

        pause();
        Object other = Handset.enemies().get(0);
        int heroHp = Handset.num(hero, "hp");
        assertEquals(false, blow(hero, other));
        assertEquals("the enemy's damage", heroHp - ((int[]) Handset.of(other, "damages"))[0], Handset.num(hero, "hp"));
        // With one spare life and 1 HP, any blow is lethal, and the hero should rise on that life.
        Handset.put(hero, "lives", 1);
        Handset.put(hero, "hp", 1);
        assertEquals(true, blow(hero, other));
        resume();
        Handset.waitFor("the hero back up with full HP, a life used",
                () -> Handset.num(hero, "hp") == Handset.num(hero, "maxHp") && Handset.num(hero, "lives") == 0);
        assertTrue("blinking", (Boolean) Handset.of(game, "blinking"));
        assertTrue("untouchable while blinking", Handset.num(game, "blinkTimer") > 0);
        // interact gives false while the hero blinks.
        assertEquals(false, Handset.call(game, "interact", other, hero));

        // a swing that hits no one leaves the combo where it was, though the HUD still shows the last enemy hit
        pause();
        for (Object enemy : Handset.enemies()) {
            // Passive enemies stay out of the swing, so it hits no one.
            Handset.put(enemy, "passive", true);
        }
        Handset.put(game, "target", other);
        Handset.put(hero, "attackIndex", 0);
        resume();
        Handset.waitFor("the hero standing", () -> Handset.num(hero, "action") == 0);
        // Pressed directly so the key stays down until the swing (512) is seen.
        Handset.display().keyPressed('5');
        Handset.waitFor("a swing", () -> Handset.num(hero, "action") == 512);
        Handset.display().keyReleased('5');
        Handset.waitFor("the swing's end", () -> Handset.num(hero, "action") == 0);
        assertEquals("a miss", 0, Handset.num(hero, "attackIndex"));
    }
}
