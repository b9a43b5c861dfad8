/**
 * Shared static game values.
 */
public class GameState {
    public static int mode;
    public static int maxHealth = 100;
    public static int hp;
    public static int delay;
    public static int timer;
    public static int ammo;
    public static int lives;
    public static int level;
    public static int bottomY;
    public static int moveSpeed;
    public static int jumpHeight;
    public static int stepSize;
    public static int frame;
    public static int coins;
    public static int spawnDelay;
    public static int width;

    public static boolean paused;

    /**
     * Constructing a GameState resets these shared statics. hp, ammo, lives, coins, timer, delay
     * and paused keep their previous values.
     */
    public GameState() {
        level = 1;
        maxHealth = 100;
        bottomY = 132;
        mode = 0;

        moveSpeed = 5;
        jumpHeight = 45;
        stepSize = 13;
        width = 45;
        frame = 0;
        spawnDelay = 40;
    }
}
