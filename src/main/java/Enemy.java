/**
 * Enemy
 */
public class Enemy {
    /**
     * Plain mutable enemy values; a new enemy is a free slot (type 0).
     */
    public int type;
    public int posX;
    public int posY;
    public int animState;
    public int animTimer;
    public int health;
    public int maxHealth;
    public int damage;
    public String name;
    public int width;
    public int height;
    public int facing;
    public int knockback;
}
