/*
 * Starts one game, pauses and unpauses it with RIGHT_SOFT, then leaves for the menu with
 * LEFT_SOFT. It returns twice: once with RIGHT_SOFT and once from the resume row. While paused or
 * hidden, a held RIGHT moves nothing and timeLeft stays put. Each return reaches the same
 * GameCanvas in play state 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 8 and 15: pausing freezes the world; leaving for the menu keeps the game for resume. */
public class ResumePauseTest {
    @Test
    public void pauseFreezesTheWorldAndResumeReturnsToTheSameGame() {
        GameCanvas game = Phone.startToPlay();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(true, Phone.get(game, "paused"));
        int x = GameState.posX;
        int time = (Integer) Phone.get(game, "timeLeft");
        // RIGHT is held for 1.5 s while paused. Once unpaused, the same hold walks and the timer
        // counts down.
        Phone.hold(Phone.RIGHT);
        Phone.pause(1500);
        assertEquals(x, GameState.posX);
        assertEquals(time, Phone.get(game, "timeLeft"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(false, Phone.get(game, "paused"));
        Phone.waitFor("the walk", () -> GameState.posX > x);
        Phone.waitFor("a second to pass", () -> (Integer) Phone.get(game, "timeLeft") < time);

        // Leaving with a key held: the game is hidden, paused and forgets the key.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        Phone.release(Phone.RIGHT);
        assertTrue(MenuCanvas.gameStarted);
        int left = GameState.posX;
        int timeLeft = (Integer) Phone.get(game, "timeLeft");
        Phone.pause(1500);
        assertEquals(left, GameState.posX);
        assertEquals(timeLeft, Phone.get(game, "timeLeft"));

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the game", () -> Phone.current() == game);
        Phone.pause(300);
        assertEquals(1, Phone.state(game));
        // posX still equals left after the return, so the RIGHT released while the menu showed no
        // longer walks the player.
        assertEquals(left, GameState.posX);

        Phone.leaveAndResumeFromTheResumeRow(game);
        assertSame(game, GameCanvas.getInstance(true));
        assertEquals(1, Phone.state(game));
        assertEquals(left, GameState.posX);
    }
}
