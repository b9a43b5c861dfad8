/*
 * Starts the MIDlet and checks that the menu singleton shows with item 0 selected. It then goes
 * into play and checks that the intro was cut short. The player must start at posX 0, bottomY 132,
 * width 45 and full health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 3: the splash hands over to the menu, and menu item 0 reaches play. */
public class StartTest {
    @Test
    public void splashHandsOverToMenuAndItemZeroReachesPlay() {
        Phone.startToMenu();
        assertSame(MenuCanvas.getInstance(), Phone.current());
        assertEquals(0, MenuCanvas.selectedIndex);

        GameCanvas game = Phone.playFromMenu();
        assertTrue("the intro was skipped", (Integer) Phone.get(game, "introScrollY") > -350);
        assertEquals(0, GameState.posX);
        assertEquals(132, GameState.bottomY);
        assertEquals(45, GameState.width);
        assertEquals(100, GameState.health);
    }
}
