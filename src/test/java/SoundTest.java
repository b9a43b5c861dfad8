/*
 * Follows the looped music through leaving the game, switching sound off on menu item 3 and on
 * again on item 4, and resuming each time. playing() counts the music as on only when the Player
 * is STARTED and its private sequencer is running. Leaving the game puts the Player back to
 * PREFETCHED.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

/** Job 6: the sound rows turn the looped music on and off; it plays only while the game shows. */
public class SoundTest {
    private static boolean playing() {
        // The sequencer is read through reflection to see whether the MIDI is actually running,
        // not just the Player's state.
        Sequencer sequencer = (Sequencer) Phone.get(GameCanvas.bgmPlayer, "sequencer");
        return GameCanvas.bgmPlayer.getState() == Player.STARTED && sequencer != null && sequencer.isRunning();
    }

    private static void leaveGame() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
    }

    private static void resume() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the game", () -> Phone.current() instanceof GameCanvas);
        Phone.pause(300);
    }

    @Test
    public void soundRowsSwitchTheMusic() {
        Phone.startToPlay();
        assertTrue(GameCanvas.soundEnabled);
        Phone.waitFor("the music", SoundTest::playing);

        leaveGame();
        Phone.waitFor("the music to stop", () -> GameCanvas.bgmPlayer.getState() == Player.PREFETCHED);
        assertFalse(playing());

        for (int i = 0; i < 3; i++)
            Phone.press(Phone.RIGHT);
        assertEquals(3, MenuCanvas.selectedIndex);
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(4, MenuCanvas.selectedIndex);
        resume();
        assertEquals(Player.PREFETCHED, GameCanvas.bgmPlayer.getState());

        leaveGame();
        // The menu still has item 4 selected, so FIRE turns sound back on and moves to item 3.
        // Resuming then starts the music again.
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(3, MenuCanvas.selectedIndex);
        resume();
        Phone.waitFor("the music again", SoundTest::playing);
    }
}
