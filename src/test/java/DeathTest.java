/*
 * Runs one game through three lethal strikes. Each time, a type-1 enemy in front is set to attack
 * for 50, and the player reaches death frame 7. Clearing slot 0 then lets a continue bring play
 * back. The first death leaves 1 continue, full health, posX 0 and player damage 6. The third
 * strike comes with none left, so it reaches screen state 3 and then the menu with gameStarted
 * false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 13: at 0 health the death frame plays, then a continue; with none left, the lose screen. */
public class DeathTest {
    /** A type-1 enemy strikes the player with the given damage. */
    private static void struckFor(GameCanvas game, int damage) {
        Phone.waitFor("the player to stand", () -> GameState.frame == 0);
        Enemy e = Phone.enemyInFront(game, 1, 70);
        e.damage = damage;
        // State 1 with timer 9 starts the enemy's attack. Its damage of 50, doubled, takes the
        // whole 100 health.
        e.animTimer = 9;
        e.animState = 1;
    }

    @Test
    public void deathUsesAContinueThenLoses() {
        GameCanvas game = Phone.startToPlay();
        Phone.press('6');
        struckFor(game, 50);
        Phone.waitFor("the death frame", () -> GameState.frame == 7);
        Phone.enemy(game, 0).type = 0;
        Phone.waitFor("the continue", () -> GameState.continues == 1);
        Phone.settle(game);
        assertEquals(100, GameState.health);
        assertEquals(0, GameState.posX);
        assertEquals(5 + 1, GameState.damage);
        assertEquals(1, Phone.state(game));

        struckFor(game, 50);
        Phone.waitFor("the death frame", () -> GameState.frame == 7);
        Phone.enemy(game, 0).type = 0;
        Phone.waitFor("the second continue", () -> GameState.continues == 0);
        struckFor(game, 50);
        Phone.waitFor("the lose screen", () -> Phone.state(game) == 3);
        assertEquals(0, GameState.continues);
        Phone.waitFor("the menu", () -> Phone.current() instanceof MenuCanvas);
        assertFalse(MenuCanvas.gameStarted);
    }
}
