import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu items 4 and 5: the help and about pages, wrapped from l_ch.txt, scroll with up and down. */
public class TextPagesTest {
    @Test
    public void theHelpPageScrollsAndBackReturnsToTheMenu() {
        Handset.toMainMenu();
        Handset.choose(4);
        Handset.waitForScreen(7);
        Object game = Handset.game();
        // The help text sits in menuItems, one wrapped line per entry.
        String[] lines = (String[]) Handset.of(game, "menuItems");
        assertEquals("游戏帮助", lines[0]);
        assertTrue("'^' breaks lines", lines.length > 30);
        Handset.press(Handset.UP);
        // Offset 0 is the top; each line scrolled down lowers it by one fontHeight.
        assertEquals("the top cannot scroll up", 0, Handset.num(game, "scrollOffset"));
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        int line = (Integer) Handset.get("GameCanvas", "fontHeight");
        assertEquals("two lines down", -2 * line, Handset.num(game, "scrollOffset"));
        Handset.press(Handset.UP);
        assertEquals(-line, Handset.num(game, "scrollOffset"));
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(2);

        Handset.choose(5);
        Handset.waitForScreen(8);
        // The about page keeps its text in altMenuItems of the same game object.
        assertEquals("关于", ((String[]) Handset.of(game, "altMenuItems"))[0]);
        Handset.press(Handset.RIGHT_SOFT);
        Handset.waitForScreen(2);
    }
}
