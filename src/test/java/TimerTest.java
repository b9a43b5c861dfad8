/*
 * Plays one game through the Phone helper: it resumes from the menu, scrolls the stage, then
 * forces a nearly lost stage-2 state so that the timer runs out into the lose screen and the menu.
 * Starting again must reuse the same GameCanvas while resetting its stage, map and timer and the
 * listed GameState values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 12: the run-out timer loses the game; the next game starts clean at stage 1. */
public class TimerTest {
    @Test
    public void timeRunningOutLosesAndTheNextGameStartsClean() {
        GameCanvas game = Phone.startToPlay();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        Phone.press(Phone.LEFT);
        // LEFT then FIRE picks the resume row, which must bring back the very same canvas.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game again, from the resume row", () -> Phone.current() == game);
        TileMap map = (TileMap) Phone.get(game, "stageMap");
        Phone.hold('6');
        // Scrolling past -40 leaves the old map with an offset that the fresh map must not
        // inherit.
        Phone.waitFor("the scroll", () -> map.offset < -40);
        Phone.release('6');
        GameState.health = 30;
        GameState.continues = 0;
        GameState.qi = 50;
        Phone.set(game, "stageNumber", 2);
        // With timeLeft at 1 the time runs out at once; the changed health, continues, qi and
        // stage make the later reset visible.
        Phone.set(game, "timeLeft", 1);

        Phone.waitFor("the lose screen", () -> Phone.state(game) == 3);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        assertEquals(0, MenuCanvas.selectedIndex);
        assertEquals(166, MenuCanvas.cursorY);
        // After a loss the menu is back on its first row and no game counts as started.
        assertFalse(MenuCanvas.gameStarted);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(MenuCanvas.getInstance(), Phone.current());

        Phone.press(Phone.FIRE);
        Phone.waitFor("the game", () -> Phone.current() == game);
        assertEquals(0, Phone.state(game));
        assertEquals(1, Phone.get(game, "stageNumber"));
        TileMap fresh = (TileMap) Phone.get(game, "stageMap");
        // The new game builds a new map rather than rewinding the old one.
        assertNotSame(map, fresh);
        assertEquals(0, fresh.offset);
        assertEquals(60, Phone.get(game, "timeLeft"));
        assertEquals(0, GameState.posX);
        assertEquals(132, GameState.bottomY);
        assertEquals(100, GameState.health);
        assertEquals(2, GameState.continues);
        assertEquals(2, GameState.damage);
        assertEquals(0, GameState.qi);
        Phone.press(Phone.LEFT_SOFT);
        // The new game waits in state 0 until the left soft key starts play.
        Phone.waitFor("play", () -> Phone.state(game) == 1);
    }
}
