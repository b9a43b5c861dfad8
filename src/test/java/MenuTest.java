/*
 * Drives the menu of one running MIDlet by key presses and checks the selected item and the cursor
 * height. The tests share that MIDlet and run in name order, so exit, which ends it, comes last.
 * Each test starts from item 0 at cursor 166, with sound on and no game started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 2, 4, 5 and 7: the menu's cursor, Help, About and Exit (last: it ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() {
        Phone.startToMenu();
    }

    @Before
    public void onItemZero() {
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        MenuCanvas.cursorY = 166;
        MenuCanvas.selectedIndex = 0;
        MenuCanvas.gameStarted = false;
        GameCanvas.soundEnabled = true;
    }

    /** Presses a key and checks the item it lands on, with the cursor in line. */
    private static void step(int key, int item) {
        Phone.press(key);
        assertEquals(item, MenuCanvas.selectedIndex);
        // The cursor sits 13 px higher per item: item 1 at 153, item 3 at 127, item 4 at 114.
        assertEquals(166 - 13 * item, MenuCanvas.cursorY);
    }

    @Test
    public void a_cursorWrapsSkipsTheOtherSoundRowAndOffersResumeOnlyAfterAGame() {
        // With sound on, item 4 is skipped and the list wraps between 5 and 0 both ways.
        step(Phone.RIGHT, 1);
        step(Phone.RIGHT, 2);
        step(Phone.RIGHT, 3);
        step(Phone.RIGHT, 5);
        step(Phone.RIGHT, 0);
        step(Phone.LEFT, 5);
        step(Phone.LEFT, 3);

        step(Phone.LEFT, 2);
        // With sound off, item 3 is skipped instead, so 2 goes straight to 4.
        GameCanvas.soundEnabled = false;
        step(Phone.RIGHT, 4);
        step(Phone.RIGHT, 5);
        step(Phone.LEFT, 4);
        step(Phone.LEFT, 2);

        // Once a game has started, item 6 follows 5 before the wrap to 0.
        MenuCanvas.gameStarted = true;
        step(Phone.RIGHT, 4);
        step(Phone.RIGHT, 5);
        step(Phone.RIGHT, 6);
        step(Phone.RIGHT, 0);
        step(Phone.LEFT, 6);
    }

    @Test
    public void b_helpOpensWithEightAndReturnsOnTheHelpRow() {
        step(Phone.RIGHT, 1);
        // Key 8 on item 1 opens help on page 3. The presses that follow check DOWN, FIRE, UP and
        // both soft keys. The last two RIGHT_SOFT presses end back in the menu, still on item 1.
        Phone.press('8');
        Phone.waitFor("help", () -> Phone.current() instanceof HelpCanvas);
        HelpCanvas help = (HelpCanvas) Phone.current();
        assertEquals(3, Phone.get(help, "page"));
        Phone.press(Phone.DOWN);
        assertEquals(4, Phone.get(help, "page"));
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.get(help, "page"));
        Phone.press(Phone.UP);
        assertEquals(2, Phone.get(help, "page"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, Phone.get(help, "page"));
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, Phone.get(help, "page"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        assertEquals(1, MenuCanvas.selectedIndex);
        assertEquals(153, MenuCanvas.cursorY);
    }

    @Test
    public void c_aboutReturnsOnTheAboutRow() {
        step(Phone.RIGHT, 1);
        step(Phone.RIGHT, 2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("about", () -> Phone.current() instanceof AboutCanvas);
        // FIRE leaves About showing. RIGHT_SOFT returns to the menu on item 2.
        Phone.press(Phone.FIRE);
        assertEquals(AboutCanvas.class, Phone.current().getClass());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        assertEquals(2, MenuCanvas.selectedIndex);
    }

    @Test
    public void d_soundRowsSwitchSoundAndMoveToTheOtherRow() {
        step(Phone.LEFT, 5);
        step(Phone.LEFT, 3);
        // FIRE on a sound row switches sound and moves to the other row: 3 to 4 when turning off,
        // 4 to 3 when turning on.
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(4, MenuCanvas.selectedIndex);
        assertEquals(114, MenuCanvas.cursorY);
        Phone.press(Phone.FIRE);
        assertEquals(true, GameCanvas.soundEnabled);
        assertEquals(3, MenuCanvas.selectedIndex);
        assertEquals(127, MenuCanvas.cursorY);
    }

    @Test
    public void z_exitEndsTheMidlet() {
        step(Phone.LEFT, 5);
        // Holding FIRE on item 5 stops the menu's animThread. The bridge then reports a MIDlet
        // other than KingoffMidlet.midlet.
        Phone.hold(Phone.FIRE);
        Phone.waitFor("the menu loop to end", () -> !MenuCanvas.animThread.isAlive());
        Phone.waitFor("notifyDestroyed", () -> MIDletBridge.getCurrentMIDlet() != KingoffMidlet.midlet);
        assertNotSame(KingoffMidlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
