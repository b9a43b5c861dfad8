/*
 * Walks the player to both edges of the street band, then right until the map scrolls and locks at
 * offset -176 for a one-enemy wave. Killing that enemy frees its slot and lets the scroll go on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: walking keeps to the street band; scrolling locks every 176 px for a wave. */
public class ScrollTest {
    @Test
    public void walkScrollLockAWaveAndGoOnWhenItIsBeaten() {
        GameCanvas game = Phone.startToPlay();
        TileMap map = (TileMap) Phone.get(game, "stageMap");
        Phone.hold('2');
        // Key 2 moves up. Holding it 200 ms past 108 still leaves bottomY above 100, and DOWN
        // stops at 180.
        Phone.waitFor("the top of the street", () -> GameState.bottomY <= 108);
        Phone.pause(200);
        Phone.release('2');
        assertTrue(GameState.bottomY > 100);
        Phone.hold(Phone.DOWN);
        Phone.waitFor("the bottom of the street", () -> GameState.bottomY == 180);
        Phone.pause(200);
        Phone.release(Phone.DOWN);
        assertEquals(180, GameState.bottomY);

        Phone.hold('6');
        Phone.waitFor("the scroll", () -> map.offset < 0);
        assertTrue(GameState.posX >= 66);
        Phone.waitFor("the lock", () -> !(Boolean) Phone.get(game, "stageStarted"));
        Phone.settle(game);
        assertEquals(-176, map.offset);
        assertEquals(1, Phone.get(game, "remainingSpawns"));
        Phone.waitFor("the wave", () -> Phone.enemy(game, 0).type != 0);
        Phone.pause(200);
        assertEquals(-176, map.offset);

        Enemy e = Phone.enemy(game, 0);
        // State 7 with timer 15 puts the enemy into its death, the state a lethal punch gives.
        // remainingSpawns then drops to 0.
        e.animTimer = 15;
        e.animState = 7;
        Phone.waitFor("the scroll to go on", () -> map.offset < -176);
        Phone.release('6');
        assertEquals(0, e.type);
        assertEquals(0, Phone.get(game, "remainingSpawns"));
    }
}
