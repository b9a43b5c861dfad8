import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 14: past a stage's end the next stage loads with its own map and art; stage 3 wins. */
public class StageTest {
    /** Walks right from just before the end of the current stage. */
    private static void walkPastTheEnd(GameCanvas game) {
        Phone.waitFor("play", () -> Phone.state(game) == 1);
        ((TileMap) Phone.get(game, "stageMap")).offset = -796;
        Phone.hold('6');
        Phone.waitFor("the stage's end", () -> Phone.state(game) != 1);
        Phone.release('6');
    }

    private static void nextStage(GameCanvas game, int stage, int backWidth) {
        walkPastTheEnd(game);
        assertEquals(4, Phone.state(game));
        // The stage's own background is the last thing the switch loads.
        Phone.waitFor("stage " + stage + "'s background", () -> {
            Image back = (Image) Phone.get(game, "backImage");
            return Phone.state(game) == 0 && back != null && back.getWidth() == backWidth;
        });
        assertEquals(stage, Phone.get(game, "stageNumber"));
        TileMap map = (TileMap) Phone.get(game, "stageMap");
        assertEquals("" + stage, map.mapName);
        assertEquals(0, map.offset);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void stagesFollowEachOtherAndTheThirdEndsInAWin() {
        GameCanvas game = Phone.startToPlay();
        nextStage(game, 2, 137);
        nextStage(game, 3, 145);
        Phone.waitFor("play", () -> Phone.state(game) == 1);
        Phone.leaveAndResumeFromTheResumeRow(game);
        walkPastTheEnd(game);
        assertEquals(2, Phone.state(game));
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        assertFalse(MenuCanvas.gameStarted);
        assertEquals(166, MenuCanvas.cursorY);
        assertEquals(0, MenuCanvas.selectedIndex);
    }
}
