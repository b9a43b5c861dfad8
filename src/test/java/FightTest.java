/*
 * Checks the player's moves against an enemy that Phone.enemyInFront places in slot 0. All tests
 * share one game session started once for the class and run in name order. Each begins from the
 * @Before reset: every slot empty, the player standing, health 100 and combo 0. Most checks hold a
 * key, wait for the player's frame and the enemy's animState, then read the enemy's health. Others
 * read qi, position or health from GameState.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 10: punches, the heavy blow, the moves on the digit keys, the special, the crate, hurts. The
 * crate test runs first, from the player's start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /**
     * Facing, position and qi carry over from one test to the next, so several tests press 6 first
     * to face right.
     */
    private static GameCanvas game;

    @BeforeClass
    public static void start() {
        game = Phone.startToPlay();
    }

    @Before
    public void idleWithNoEnemies() {
        for (int i = 0; i < 10; i++)
            Phone.enemy(game, i).type = 0;
        Phone.waitFor("the player to stand", () -> GameState.frame == 0);
        GameState.health = 100;
        GameState.hitConnected = false;
        GameState.comboCount = 0;
    }

    private static void waitForEnemy(String what, Enemy e, int state) {
        Phone.waitFor(what, () -> e.animState == state);
    }

    /**
     * Holds a key until the player's move (frame) starts and the enemy reaches the state, then
     * returns the health the enemy has then.
     */
    private static int strike(int key, int move, Enemy e, int state) {
        // Health is read while the key is still down, at the moment the enemy reaches the state.
        Phone.hold(key);
        Phone.waitFor("move " + move, () -> GameState.frame == move);
        waitForEnemy("enemy state " + state, e, state);
        int health = e.health;
        Phone.release(key);
        return health;
    }

    @Test
    public void heavyBlowAfterTwelveConnectingUpdatesThenPunchStaggersAndKills() {
        int damage = GameState.damage;
        // In contact range but below the hit box: the punch connects without hurting it.
        Enemy e = Phone.enemyInFront(game, 1, 70);
        e.posY = GameState.bottomY + 20;
        // Holding 5 keeps punching the enemy below the hit box, so comboCount climbs to at least
        // 12 while health stays at 70.
        Phone.hold('5');
        Phone.waitFor("the punch", () -> GameState.frame == 1);
        Phone.release('5');
        Phone.waitFor("the punch to end", () -> GameState.frame == 0);
        assertEquals(70, e.health);
        assertTrue(GameState.comboCount >= 12);

        e.posY = GameState.bottomY;
        // With the combo at 12 or more, the same key gives move 5, the heavy blow. It puts the
        // enemy in state 6 and takes one damage.
        assertEquals(70 - damage, strike('5', 5, e, 6));

        Phone.waitFor("the player to stand", () -> GameState.frame == 0);
        // The heavy blow resets comboCount, so FIRE then gives an ordinary punch: move 1, state 4,
        // 70 minus damage.
        assertEquals(0, GameState.comboCount);
        e = Phone.enemyInFront(game, 1, 70);
        assertEquals(70 - damage, strike(Phone.FIRE, 1, e, 4));

        idleWithNoEnemies();
        // Health equal to damage makes one punch lethal: health 0 in state 7, then the slot is
        // freed to type 0.
        e = Phone.enemyInFront(game, 1, damage);
        assertEquals(0, strike('5', 1, e, 7));
        Enemy dying = e;
        Phone.waitFor("the slot to be freed", () -> dying.type == 0);
    }

    /** With the rolls fixed, a hit type 3 counters (state 1) on 0 mod 3; others stagger (4). */
    @Test
    public void onlyTypeThreeCountersAndOnlyOnAThirdOfTheRolls() {
        // The game's Random is swapped for one whose nextInt returns roll[0]. roll is an array
        // cell so the loop can change it, and the finally block puts the original back for later
        // tests.
        Random random = (Random) Phone.get(game, "random");
        // 54 is 0 mod 3, so type 3 counters. The loop then expects a stagger from type 1 on 54 and
        // from type 3 on 2 and on 10, which are 2 and 1 mod 3.
        int[] roll = {54};
        Phone.set(game, "random", new Random() {
            public int nextInt() {
                return roll[0];
            }
        });
        try {
            Enemy e = Phone.enemyInFront(game, 3, 70);
            Phone.hold('5');
            Phone.waitFor("the hit", () -> e.health < 70);
            assertEquals(1, e.animState);
            Phone.release('5');
            for (int[] typeAndRoll : new int[][] {{1, 54}, {3, 2}, {3, 10}}) {
                roll[0] = typeAndRoll[1];
                idleWithNoEnemies();
                strike('5', 1, Phone.enemyInFront(game, typeAndRoll[0], 70), 4);
            }
        } finally {
            Phone.set(game, "random", random);
        }
    }

    @Test
    public void specialNeedsAndCostsFortyFiveQi() {
        GameState.qi = 0;
        // With qi just charged from 0, pressing 9 neither starts frame 9 nor gets qi to 45. From
        // 90 the special starts and qi ends at 45.
        Phone.waitFor("qi to charge while standing", () -> GameState.qi > 0);
        Phone.press('9');
        Phone.pause(100);
        assertNotEquals(9, GameState.frame);
        assertTrue(GameState.qi < 45);

        GameState.qi = 90;
        Phone.press('9');
        Phone.waitFor("the special", () -> GameState.frame == 9);
        Phone.settle(game);
        assertEquals(45, GameState.qi);
    }

    /** 9 held in the air does nothing until the landing starts the special, which strikes once. */
    @Test
    public void specialHeldThroughAJumpStrikesOnceWhenItStarts() {
        Phone.press('6'); // face right, towards the enemy
        Phone.waitFor("the player to stand", () -> GameState.frame == 0);
        Enemy e = Phone.enemyInFront(game, 1, 70);
        GameState.qi = 90;
        // Key 0 jumps (frame 3) and 9 is held through the air. After the special starts, the enemy
        // loses exactly 4 times damage and qi drops from 90 to 45 only once.
        Phone.press('0');
        Phone.waitFor("the jump", () -> GameState.frame == 3);
        Phone.hold('9');
        Phone.waitFor("the special", () -> GameState.frame == 9);
        Phone.release('9');
        Phone.settle(game);
        assertEquals(70 - 4 * GameState.damage, e.health);
        assertEquals(45, GameState.qi);
    }

    @Test
    public void jumpLandsWhereItStartedAndTheOtherKeysGiveTheirMoves() {
        int y = GameState.bottomY;
        Phone.press('0');
        Phone.waitFor("the jump", () -> GameState.frame == 3);
        // Waits until the player is over 30 px above the start, so FIRE comes mid-air and gives
        // the flying kick, frame 8.
        Phone.waitFor("the peak", () -> GameState.bottomY < y - 30);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the flying kick", () -> GameState.frame == 8);
        Phone.waitFor("the landing", () -> GameState.frame == 0);
        assertEquals(y, GameState.bottomY);

        Phone.press('7');
        Phone.waitFor("the kick", () -> GameState.frame == 13);
        Phone.waitFor("the player to stand", () -> GameState.frame == 0);

        int x = GameState.posX;
        // Key 3 jumps right (frame 11) and sets facing 1. Key 1 jumps left (frame 10) and sets
        // facing 0. Both land back at the start height.
        Phone.press('3');
        Phone.waitFor("the right jump attack", () -> GameState.frame == 11);
        Phone.waitFor("the landing", () -> GameState.frame == 0);
        assertTrue(GameState.posX > x);
        assertEquals(1, GameState.facing);
        x = GameState.posX;
        Phone.press('1');
        Phone.waitFor("the left jump attack", () -> GameState.frame == 10);
        Phone.waitFor("the landing", () -> GameState.frame == 0);
        assertTrue(GameState.posX < x);
        assertEquals(0, GameState.facing);
        assertEquals(y, GameState.bottomY);
    }

    @Test
    public void kickHitsOnItsLastUpdate() {
        Phone.press('6'); // face right, towards the enemy
        Enemy e = Phone.enemyInFront(game, 2, 60);
        // The kick is move 13. Against a type-2 enemy with 60 health it yields state 6 and 60
        // minus damage.
        assertEquals(60 - GameState.damage, strike('7', 13, e, 6));
    }

    @Test
    public void enemyAttackHurtsByTwiceItsDamage() {
        Phone.press('6'); // face right, towards the enemy
        GameState.jumpVelocity = 0; // as a fresh start of the program leaves it, before any jump
        int y = GameState.bottomY;
        Enemy e = Phone.enemyInFront(game, 1, 70);
        // State 1 with timer 9 makes the enemy attack. Its damage of 10, set by enemyInFront, is
        // doubled, taking health from 100 to 80 and putting the player in frame 4. Qi set to 10
        // during the hurt must read 40 once frame 0 returns.
        e.animTimer = 9;
        e.animState = 1;
        Phone.waitFor("the hit", () -> GameState.health < 100);
        Phone.settle(game);
        assertEquals(y, GameState.bottomY);
        assertEquals(80, GameState.health);
        assertEquals(4, GameState.frame);
        GameState.qi = 10;
        Phone.waitFor("the hurt to end", () -> GameState.frame == 0);
        assertEquals(40, GameState.qi);
    }

    @Test
    public void enemyAttackInMidJumpLandsThePlayer() {
        Phone.press('6'); // face right, towards the enemy
        Phone.waitFor("the player to stand", () -> GameState.frame == 0);
        int y = GameState.bottomY;
        Phone.press('0');
        Phone.waitFor("the peak", () -> GameState.bottomY < y - 30);
        // The enemy attacks only once the player is at the jump's peak. After the hurt, bottomY
        // must be back at the start height.
        Enemy e = Phone.enemyInFront(game, 1, 70);
        e.animTimer = 9;
        e.animState = 1;
        Phone.waitFor("the hit", () -> GameState.frame == 4);
        Phone.settle(game);
        assertEquals(y, GameState.bottomY);
    }

    /** Punches twice: the first strike drops the crate (z 1), the second breaks it (z 5). */
    private static void strikeTwice(Point3D crate) {
        // Each pass waits for the player to stand so the press starts a fresh punch. The crate's z
        // goes to 1, then 5.
        for (int z : new int[] {1, 5}) {
            Phone.waitFor("the player to stand", () -> GameState.frame == 0);
            Phone.press('5');
            Phone.waitFor("crate state " + z, () -> crate.z == z);
        }
        Phone.settle(game);
    }

    @Test
    public void a_strikingTheCrateTwiceHealsCappedAtOneHundred() {
        // hurdles holds the crates. Crate 1 is reached by walking right to posX 20, crate 2 by
        // walking up above bottomY 110.
        Point3D[] crates = (Point3D[]) Phone.get(game, "hurdles");
        Phone.hold('6');
        Phone.waitFor("the crate's reach", () -> GameState.posX >= 20);
        Phone.release('6');
        // Breaking a crate heals 30: 60 becomes 90. The second crate's 30 on top of 90 is capped
        // at 100.
        GameState.health = 60;
        strikeTwice(crates[1]);
        assertEquals(90, GameState.health);
        assertEquals(12, GameState.frame);

        Phone.hold(Phone.UP);
        Phone.waitFor("the upper crate's reach", () -> GameState.bottomY < 110);
        Phone.release(Phone.UP);
        strikeTwice(crates[2]);
        assertEquals(100, GameState.health);
    }

    @Test
    public void computeVelocityStepsNineAlongTheLongerAxis() {
        // Each expectation steps 9 times the last argument along the longer of the two coordinate
        // differences and scales the other to match. From (100, 50) to (10, 10) the differences
        // are -90 and -40, giving -18 and -40 × 18 / 90 = -8. Equal differences of -10 and 10 give
        // -9 and 9.
        assertArrayEquals(new int[] {-18, -8}, game.computeVelocity(100, 50, 10, 10, 2));
        assertArrayEquals(new int[] {3, 9}, game.computeVelocity(10, 10, 20, 40, 1));
        assertArrayEquals(new int[] {-9, 9}, game.computeVelocity(20, 0, 10, 10, 1));
    }
}
