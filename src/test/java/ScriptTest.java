import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The script engine, run as GameScreen.setScene runs a level: parseScript, callScript, then stepScript until idle. */
public class ScriptTest {
    static Object game;

    @BeforeClass
    public static void menu() {
        Handset.toMainMenu();
        game = Handset.game();
    }

    /** Writes a script as the game's files hold it (a char count, then UTF-16 chars) and runs its first block. */
    static void run(String name, String... lines) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            // Lines are CRLF-terminated.
            text.append(line).append("\r\n");
        }
        // Written under the class-path root that Handset.start adds, so the MIDlet loads it as
        // "s/" + name.
        File file = new File(Handset.class.getResource("/").getFile(), "res/s/" + name);
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // The count is in chars, not bytes; writeChars then writes 2 bytes per char, big-endian.
        out.writeShort(text.length());
        out.writeChars(text.toString());
        out.close();
        // parseScript returns the name of the script's first block.
        String first = (String) Handset.call(game, "parseScript", "s/" + name);
        Handset.call(game, "callScript", first);
        Handset.call(game, "resumeScript");
        stepUntilIdle();
    }

    static void stepUntilIdle() {
        // At most 1000 steps, so a block that never reaches state 5 fails the assertion instead of
        // hanging.
        for (int i = 0; i < 1000 && (Integer) Handset.get("GameCanvas", "scriptState") != 5; i++) {
            Handset.call(game, "stepScript");
        }
        assertEquals("the block ran to its end", 5, Handset.get("GameCanvas", "scriptState"));
    }

    static int var(String name) {
        return (Integer) Handset.call(game, "getVariableValue", name);
    }

    @Test
    public void aLevelScriptSetsVariablesComputesTestsAndFiresItsTrigger() throws IOException {
        run("level.s",
            "[start]",
            "Am1,t1",
            "E4,10,8,l,1,红兵1",
            "4hits,3",
            "7hits=hits*4",
            "8hits>10",
            "4strong,1",
            "9",
            "8hits<10",
            "4weak,1",
            "9",
            "?cleared,$人数触发,$ALL_DEAD",
            "[cleared]",
            "5hits,0",
            "`25");
        // 3 * 4 = 12, so the hits > 10 branch ran and the hits < 10 branch did not.
        assertEquals(12, var("hits"));
        assertEquals("the true branch ran", 1, var("strong"));
        assertEquals("the false branch was skipped", -1, Handset.call(Handset.type("GameCanvas"), "indexOfVariable", "weak"));
        assertNotNull("the soldier was created", Handset.call(game, "getSprite", 1));
        assertEquals("one enemy standing", 1, Handset.num(game, "enemyCount"));
        assertEquals("the headcount trigger waits", false, Handset.call(game, "checkTriggers"));

        // Removing the soldier brings the headcount to 0.
        Handset.call(game, "removeActor", 1);
        assertEquals(0, Handset.num(game, "enemyCount"));
        assertEquals("all enemies down: the trigger fires", true, Handset.call(game, "checkTriggers"));
        stepUntilIdle();
        assertEquals(0, var("hits"));
        assertEquals("its block shows the trial-over screen", 25, Handset.screen());
    }

    @Test
    public void arithmeticAndConditionsFollowTheScriptsSyntax() throws IOException {
        run("rules.s",
            "[start]",
            "4a,7",
            "4b,0",
            "4c,0",
            "7b=a+5",
            "7b=b-2",
            "7b=b*3",
            "7b=b/4",
            "7b=b%4",
            "7c=a/0",
            "4empty,,1",
            "8a>5 && b<5",
            "4both,1",
            "9",
            "8a<5 || b=3",
            "4either,1",
            "9",
            "8a<5 || b=4",
            "4neither,1",
            "9",
            "8a!7",
            "4differs,1",
            "9",
            "5a,b");
        // 7 + 5 = 12, - 2 = 10, * 3 = 30, / 4 = 7, % 4 = 3.
        assertEquals("((7+5-2)*3/4)%4", 3, var("b"));
        assertEquals("a division by 0 divides by 1", 7, var("c"));
        assertEquals(1, var("both"));
        assertEquals(1, var("either"));
        Object type = Handset.type("GameCanvas");
        // With b at 3, both a<5 and b=4 are false.
        assertEquals(-1, Handset.call(type, "indexOfVariable", "neither"));
        // a is 7, so "!" (not equal) is false.
        assertEquals(-1, Handset.call(type, "indexOfVariable", "differs"));
        assertTrue("a line with an empty field", (Integer) Handset.call(type, "indexOfVariable", "empty") >= 0);
        // "5a,b" copies b's value into a.
        assertEquals("set from another variable", 3, var("a"));
    }

    @Test
    public void automaticTriggersFireUntilRemovedAndActorTriggersOnceOnTheirState() throws IOException {
        run("triggers.s",
            "[start]",
            "Am1,t1",
            "E4,5,8,l,1,s1",
            "4seen,0",
            "?tick,$自动触发,0",
            "?down,$精灵触发,s1|$DEAD",
            "[tick]",
            "7seen=seen+1",
            "[down]",
            "@tick,0",
            "4down,1");
        // The automatic trigger fires at each of the three checks.
        for (int i = 0; i < 3; i++) {
            assertEquals(true, Handset.call(game, "checkTriggers"));
            stepUntilIdle();
        }
        assertEquals("the automatic trigger fired at every check", 3, var("seen"));
        Object soldier = Handset.call(game, "getSprite", 1);
        // HP 0 puts the soldier in the DEAD state the actor trigger waits for.
        Handset.put(soldier, "hp", 0);
        assertEquals(true, Handset.call(game, "checkTriggers"));
        stepUntilIdle();
        assertEquals("the actor trigger's block ran", 1, var("down"));
        assertEquals("and removed the automatic one", 3, var("seen"));
        // The tick trigger was removed and the actor trigger has fired, so nothing is left to
        // fire.
        assertEquals("an actor trigger fires once while it is the active one", false, Handset.call(game, "checkTriggers"));
    }
}
