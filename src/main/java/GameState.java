/**
 * Shared static game values.
 */
public class GameState {
    public static int posX;
    public static int health = 100;
    public static int idleTimer;
    public static int continues;
    public static int jumpVelocity;
    public static int comboCount;
    public static int frameTimer;
    public static int facing;
    public static int bottomY;
    public static int damage;
    public static int jumpHeight;
    public static int height;
    public static int frame;
    public static int qi;
    public static int respawnTimer;
    public static int width;

    public static boolean hitConnected;

    /**
     * Constructing a GameState resets these shared statics. idleTimer, comboCount, frameTimer, qi,
     * jumpVelocity, continues and hitConnected keep their previous values.
     */
    public GameState() {
        facing = 1;
        health = 100;
        bottomY = 132;
        posX = 0;

        damage = 5;
        jumpHeight = 45;
        height = 13;
        width = 45;
        frame = 0;
        respawnTimer = 40;
    }
}
