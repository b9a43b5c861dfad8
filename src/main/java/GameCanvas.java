/*
 * Runs a side-scrolling fighting game on one MIDP canvas. A background thread calls updateGame and
 * then repaint and serviceRepaints in a loop, and screenState picks what both do, moving from
 * loading (10) to the intro (11), the stage title (0), play (1) and the result screens. During
 * play, updatePlayer turns key flags into the player's action in the static GameState fields,
 * updateEnemies spawns waves, moves the ten Enemy slots and resolves hits both ways, and paint
 * draws the map, HUD and actors sorted by their bottom row. Scrolling right locks at each screen
 * width of map offset until that wave is cleared, and passing an offset of -800 ends the stage.
 * Painting also changes state: drawPlayer charges qi, drawEnemy applies the special's damage and
 * drawHitEffect counts its own timer, so these timings count paints, which the run loop takes
 * turns with updates through serviceRepaints.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Only one instance exists, reached through getInstance; the private constructor starts the update
 * thread and the music.
 */
public class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance;

    private int screenState;           // 0=START,1=PLAY,2=WIN,3=LOSE,4=LEVEL_COMPLETE,10=LOADING,11=INTRO
    /**
     * Input flags. keyPressed sets them; keyReleased, showNotify, hideNotify or the update code
     * that acts on them clears them. The soft-key flags are not cleared on release, so each
     * soft-key press acts once.
     */
    private boolean leftSoftPressed, rightSoftPressed;
    private boolean upPressed, downPressed, leftPressed, rightPressed;
    private boolean okPressed;
    /**
     * key0Pressed is not reset in keyReleased: updatePlayer clears it when it starts a jump, so a
     * press waits until the idle or walking update reaches it.
     */
    private boolean key0Pressed, key1Pressed, key3Pressed;
    private Thread gameThread;
    private int screenWidth, screenHeight;
    /**
     * Holds the current stage's tile grid and the scroll offset, which runs from 0 downward in
     * steps of 4 as the player pushes right; every item placed in the world is drawn at its x plus
     * this offset.
     */
    private TileMap stageMap;

    private GameState player;

    /**
     * Two tile images per stage, chosen by grid value minus 1; getInstance, resetStage and the
     * stage loaders replace them.
     */
    private Image[] tileImages;
    /**
     * Player frames loaded from /a1.png to /a22.png, so actionImages[n] holds a(n+1).
     */
    private Image[] actionImages;
    /**
     * Four blocks of nine enemy frames loaded from the c, e, b and f images; an enemy of type t
     * uses indices (t - 1) * 9 to (t - 1) * 9 + 8, e.g. type 2 uses 9 to 17.
     */
    private Image[] enemyImages;
    /**
     * uiImages[0] is drawn as the player's HUD icon and uiImages[type] as the icon of the targeted
     * enemy.
     */
    private Image[] uiImages;
    private Image goImage;
    private Image backImage;
    private Image frontImage;
    private Image bloodImage;
    /**
     * Loaded from /item0.png to /item11.png. A hurdle's z value indexes this array directly;
     * indices 2, 3, 6 and 8 are drawn as stage props and 4 and 5 as the hit effect.
     */
    private Image[] itemImages;
    /**
     * Each hurdle keeps x in map coordinates and y on screen, and uses z as a state that is also
     * its image index: 0 untouched, 1 after the first hit, 5 after the second.
     */
    private Point3D[] hurdles;

    /**
     * Counts updates since construction; blinking and two-frame animations use frameCounter % 6 /
     * 3, which is 0 for three updates and 1 for the next three.
     */
    private int frameCounter;
    /**
     * Cleared when the offset reaches a multiple of screenWidth and set again by updateEnemies
     * once remainingSpawns falls to 0; while it is set, the go arrow blinks on the HUD.
     */
    private boolean stageStarted;       // 是否允许卷屏前进
    private int stageNumber;            // 当前关卡 (1,2,3)

    /**
     * Fixed pool of ten. A slot with type 0 is free, spawnEnemy reuses the first free one, and a
     * killed enemy's slot is freed when its dying timer runs out.
     */
    private Enemy[] enemies;
    /**
     * Random values are taken as (nextInt() >>> 1) % n; the unsigned shift clears the sign bit, so
     * the remainder is never negative.
     */
    private Random random;

    /**
     * Index of the enemy whose icon and health the HUD shows. It is set to the last enemy hit, so
     * it can point at a slot that has since been freed; the icon is then skipped because its type
     * is 0.
     */
    private int targetEnemy;           // 当前攻击目标

    private Font font;

    /**
     * These tables are indexed by -offset / screenWidth when scrolling locks. Stage 3 passes its
     * enemy type straight to spawnEnemy, so enemyTypeStage3[4] = 4 makes the single wave at -704 a
     * type-4 enemy; stages 1 and 2 spawn random types 1 to 3.
     */
    private int[] enemyTypeStage1 = {0, 1, 2, 3, 4, 1, 2};
    private int[] waveSizeStage1 = {0, 1, 2, 2, 2, 1, 5};
    private int[] enemyTypeStage2 = {0, 3, 3, 1, 2, 3, 1};
    private int[] waveSizeStage2 = {0, 2, 2, 2, 2, 3, 4};
    private int[] enemyTypeStage3 = {0, 1, 2, 3, 4, 1, 1};
    private int[] waveSizeStage3 = {0, 2, 2, 2, 1, 1, 1};

    /**
     * remainingSpawns counts enemies of the current wave still alive: it starts at the wave size
     * and drops when a dead enemy's slot is freed. spawnCountdown counts enemies still to be
     * created, and spawnWave takes one per update.
     */
    private int remainingSpawns;        // 本屏剩余敌人数
    private int spawnCountdown;         // 剩余本波生成数

    private boolean paused;
    /**
     * These waits count updates, so 100 lasts at least 100 run cycles of 20 ms each.
     */
    private int loseWaitTimer;          // 死亡画面等待
    private int winWaitTimer;           // 通关画面等待
    private int stageWaitTimer;         // 进入下一关等待

    private boolean key9Pressed, key7Pressed;
    /**
     * Chooses the draw order when the player and an enemy share a row; updateEnemies rewrites it
     * for each live enemy in turn, so the last occupied slot decides.
     */
    private boolean enemyBehindPlayer = true;
    /**
     * Flipped on every paint of a full-health boss so that its name alternates between white and
     * black.
     */
    private boolean bossFlash;
    private boolean hasStarted = false;
    /**
     * Flipped on each paint while qi is full, making drawForeground alternate womanImage3 and
     * womanImage4.
     */
    private boolean womanVisible = false;

    /**
     * hitRangeX and attackRangeY bound the x and y distance of a player hit; updateEnemies widens
     * them to 400 and 80 during the frame 9 special and otherwise uses 60 and 10.
     */
    private int hitRangeX;              // 命中判定 X 距离

    /**
     * Allows one switch back to the menu per result screen; every play update sets it back to 0.
     */
    private int transitionDone;         // 场景切换标记
    private static int initFlag;

    private boolean playerBelowHurdle;  // 玩家是否在障碍物下方
    private boolean hitEffectActive;
    private int hitEffectTimer;
    private int hitEffectX, hitEffectY;
    /**
     * The spark's position is set by drawPlayer when sparkPending is seen in attack frame 1,
     * tested against enemies in updateEnemies, and zeroed by paint whenever sparkActive is false.
     */
    private boolean sparkPending = false;
    private boolean sparkActive;
    private int sparkX, sparkY;
    private boolean flipPending = false;
    /**
     * Direction the spark hits toward, latched from GameState.facing by drawSparkEffect when
     * flipPending is set.
     */
    private boolean facingLeft;
    private boolean enemyHit = false;
    private int hitIndex;               // 被打的敌人 index
    /**
     * Set in updateEnemies while the enemy within reach of a plain attack is in knock-back state
     * 6, and cleared by drawHud while the go arrow shows and by a new attack frame. While it is
     * set, an OK press with comboCount 12 or more leaves the frame at idle.
     */
    private boolean guarding = false;
    private boolean enemyBelowHurdle;
    private int attackRangeY;           // 攻击 Y 判定容差

    private int climbTimer;
    private boolean climbing;
    /**
     * Signed tally of the player's walking: -4 for each step right that does not scroll, +4 for
     * each step left, and equal to the map offset while scrolling. drawHurdles compares its
     * absolute value with each hurdle's range.
     */
    private int scrollPos;              // 滚动偏移

    /**
     * Lower bound of the scroll window in which the current hurdle reacts; the window is 60 px
     * wide.
     */
    private int hurdleRange;

    private Image frontUiImage;         // UI 前层
    private Image backUiImage;          // UI 后层
    private int resetCounter;
    /**
     * Set from the player's position while frame 12 is drawn; paint times the blood overlay from
     * effectY.
     */
    private int effectX, effectY;
    /**
     * Step vector from computeVelocity, stored by drawPlayer in frame 12, aimed at screen point
     * (10, 10).
     */
    public static int[] velocity = new int[2];
    /**
     * The MIDI stream and player are static, so the stream is opened at most once per class load;
     * a loop count of -1 makes the music repeat until it is stopped.
     */
    public static InputStream midiStream;
    public static Player bgmPlayer;
    public boolean pendingExit = false;
    private Image stageImage;
    private Image stageTitleImage;
    private Image stageNameImage;
    private Image stageBannerImage;
    private Image bloodOverlay;
    private boolean showBloodOverlay = false; // 血液覆盖层
    private int bloodOverlayStart;
    /**
     * Shown by drawIntro eight characters per line.
     */
    private String introText = "在繁华的大都市中，有一条罕为人知的道路，它通向罪恶的深巷。这里几乎与世隔绝，住着都是地痞流氓，他们已经被政府遗弃。我们的主人公决定用自己的力量去拯救这个地方，他要做到的就是打败这里的黑暗势力。 ";
    private String[] tipsTitle = {"游戏提示", "请不要原地等待", "本游戏有时间限制", "", ""};
    private String[] skillsTitle = {"操作技巧", "跳起后按攻击键", "可以使出飞腿", "", ""};
    private String[] qiTitle = {"关于气功", "当有气时才可发功", "被打时可以攒气", "", ""};
    private int tipsIndex;
    /**
     * Counts loading updates; the bar is 2 * loadProgress px wide, so 50 fills its 100 px frame,
     * and loading ends when it reaches 50.
     */
    private int loadProgress;
    /**
     * Top of the intro text, raised 5 px on each intro paint; starting at 110, it reaches the -350
     * stop after 92 paints.
     */
    private int introScrollY = 110;
    /**
     * Checked before the music is started or stopped; when it is false, no playback calls are made
     * here.
     */
    public static boolean soundEnabled = true;
    /**
     * Seconds shown by drawTimer as two digits; updateGame takes one off every 41 updates once
     * timerEnabled is set.
     */
    private int timeLeft = 60;
    private Image scoreImage;
    private Image womanImage1;
    private Image womanImage2;
    private Image womanImage3;
    private Image womanImage4;
    private Image coverImage;
    /**
     * Counts 0 to 40 and wraps, giving one clock tick per 41 updates.
     */
    private int secondTicker;
    /**
     * Set by the first play paint, so the countdown waits until the play screen has been drawn.
     */
    private boolean timerEnabled = false;
    /**
     * HUD layout offsets added to fixed base positions: with bossHudX -26 the enemy bar starts at
     * 113 - 26 = 87, and with hudX -6 the player bar ends at 82.
     */
    private int hudY, hudY2;
    private int bossHudX = -26;
    private int hudX = -6;
    private int hpIconX = -6;
    private int hpIconY;
    private int enemyIconY;
    private int enemyIconX = 50;

    /**
     * With resume, this returns the existing canvas or creates one. Without it, the existing
     * canvas is reset to stage 1 with stage 1 art reloaded. Every path leaves initFlag at 1.
     */
    public static synchronized GameCanvas getInstance(boolean resume) {
        if (resume) {
            if (instance == null) {
                initFlag = 1;
                instance = new GameCanvas();
            }
            return instance;
        }
        if (instance != null) {
            // Dropping the current tile and back images before resetStage reloads them means the
            // old and new sets are not both referenced at once.
            for (int i = 0; i < instance.tileImages.length; i++)
                instance.tileImages[i] = null;
            instance.backImage = null;
            instance.resetStage();
            initFlag = 1;
        } else {
            initFlag = 1;
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * Sets up a fixed 176x220 logical screen, the stage 1 map, the enemy pool and three hurdles,
     * then starts the update thread and the music.
     */
    private GameCanvas() {
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Starting in the loading state makes the first updates load the images that the other
        // states draw; the loading paint itself draws no images.
        screenState = 10;
        // The game lays itself out with this fixed size instead of getWidth and getHeight; only
        // the loading bar is centred on the real canvas size.
        screenWidth = 176;
        screenHeight = 220;
        player = new GameState();
        // The player starts with two continues: the HUD prints them as "X2", and useContinue
        // uses one per death.
        GameState.continues = 2;
        stageStarted = true;
        stageNumber = 1;
        random = new Random();
        // Stage maps are loaded by name from the stage number, e.g. "2.map" for stage 2.
        stageMap = new TileMap("" + stageNumber + ".map");
        tileImages = new Image[2];
        uiImages = new Image[5];
        actionImages = new Image[22];
        enemyImages = new Image[36];
        itemImages = new Image[12];
        enemies = new Enemy[10];
        for (int i = 0; i < enemies.length; ++i)
            enemies[i] = new Enemy();
        hurdles = new Point3D[3];
        for (int i = 0; i < hurdles.length; ++i)
            hurdles[i] = new Point3D();
        // Hurdle 1 starts at map x 110 and screen y 99. Only hurdles[1] is drawn, while the hit
        // checks loop over all three.
        hurdles[0].z = 0;
        hurdles[0].x = 100;
        hurdles[0].y = 99;
        hurdles[1].z = 0;
        hurdles[1].x = 110;
        hurdles[1].y = 99;
        hurdles[2].z = 0;
        hurdles[2].x = 130;
        hurdles[2].y = 60;
        // From here on the thread runs run(), whose loop has no exit.
        gameThread = new Thread(this);
        gameThread.start();
        if (midiStream == null)
            midiStream = getClass().getResourceAsStream("/1.mid");
        try {
            bgmPlayer = Manager.createPlayer(midiStream, "audio/midi");
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        // Errors from starting playback, including a player that could not be created, are caught
        // and ignored.
        if (soundEnabled)
            try {
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.start();
            } catch (Exception ex) {}
    }

    /**
     * Runs when the canvas becomes visible: it clears the direction, OK, soft and 0/1/3 key flags,
     * so those keys do not stay active if they were left down while hidden, unpauses, and restarts
     * the music.
     */
    protected void showNotify() {
        leftSoftPressed = false;
        rightSoftPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        okPressed = false;
        key0Pressed = false;
        key1Pressed = false;
        key3Pressed = false;
        paused = false;
        if (soundEnabled) {
            try {
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.start();
            } catch (Exception ex) {}
        }
    }

    /**
     * Runs when the canvas is hidden, e.g. when the menu is shown: it pauses play, which stops
     * updatePlayer and updateEnemies, drops the same key flags and stops the music.
     */
    protected void hideNotify() {
        paused = true;
        leftSoftPressed = false;
        rightSoftPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        okPressed = false;
        key0Pressed = false;
        key1Pressed = false;
        key3Pressed = false;
        if (soundEnabled) {
            try {
                bgmPlayer.stop();
            } catch (Exception ex) {}
        }
    }

    /**
     * Draws the current screenState. Play is drawn back to front: background and tiles, back
     * props, the hurdle, HUD, actors, effects, foreground and the pause banner.
     */
    protected void paint(Graphics g) {
        g.setFont(font);
        if (screenState == 1) {
            drawBackground(g);
            drawBackSprites(g);
            drawHurdles(g);
            drawHud(g);
            // Depth sort: each row y from 0 to screenHeight - 1 draws the enemies whose posY is y
            // and the player when bottomY is y, so lower actors cover higher ones; an actor whose
            // row lies outside that range is not drawn.
            for (int i = 0; i < screenHeight; i++) {
                // Within one row, enemyBehindPlayer decides whether the enemies or the player go
                // first.
                if (!enemyBehindPlayer) {
                    for (int k = 0; k < enemies.length; k++)
                        if (enemies[k].type != 0 && enemies[k].posY == i)
                            drawEnemy(k, g);
                    if (GameState.bottomY == i)
                        drawPlayer(g);
                } else {
                    if (GameState.bottomY == i)
                        drawPlayer(g);
                    for (int k = 0; k < enemies.length; k++)
                        if (enemies[k].type != 0 && enemies[k].posY == i)
                            drawEnemy(k, g);
                }
            }
            if (hitEffectActive)
                drawHitEffect(g, hitEffectX, hitEffectY);
            if (sparkActive)
                drawSparkEffect(g);
            else {
                // Zeroing the spark while it is inactive keeps the spark test in updateEnemies
                // from using an old position.
                sparkX = 0;
                sparkY = 0;
            }
            drawForeground(g);
            if (paused) {
                g.setColor(0, 0, 0);
                g.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                g.setColor(255, 255, 255);
                g.drawString("暂停游戏，右软键返回", screenWidth / 2, screenHeight / 2 - 8, Graphics.HCENTER | Graphics.TOP);
            }
            // The first play paint starts the clock in updateGame.
            timerEnabled = true;
        } else if (screenState == 0) {
            // Stage title screen: the banner, the title image and the stage name, waiting for the
            // left soft key, which updateGame turns into play.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(stageBannerImage, 0, 0, 0);
            g.drawImage(stageTitleImage, screenWidth / 2, screenHeight / 2 - 18, Graphics.HCENTER | Graphics.TOP);
            g.setClip(screenWidth / 2 - 50, 14, 180, 18);
            // stageNameImage holds one 18 px row per stage. The 80x18 clip stays in place while
            // the image moves up 18 px per stage, so stage 2 draws it at y - 18 to show its second
            // row.
            if (stageNumber == 1) {
                g.setClip(screenWidth / 2 - 40, screenHeight / 2 - 8, 80, 18);
                g.drawImage(stageNameImage, screenWidth / 2, screenHeight / 2 - 8, Graphics.HCENTER | Graphics.TOP);
            }
            if (stageNumber == 2) {
                g.setClip(screenWidth / 2 - 40, screenHeight / 2 - 8, 80, 18);
                g.drawImage(stageNameImage, screenWidth / 2, screenHeight / 2 - 8 - 18, Graphics.HCENTER | Graphics.TOP);
            }
            if (stageNumber == 3) {
                g.setClip(screenWidth / 2 - 40, screenHeight / 2 - 8, 80, 18);
                g.drawImage(stageNameImage, screenWidth / 2, screenHeight / 2 - 8 - 36, Graphics.HCENTER | Graphics.TOP);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            g.drawString("请按左软键", 48, screenHeight - 45, 0);
        } else if (screenState == 3) {
            // The clip picks one band of stageImage: the loss screen shows the top 20 rows, the win
            // screen rows 50..69, and the level-complete screen rows 21..46.
            g.setClip(0, screenHeight / 2 - 8, 195, 20);
            g.drawImage(stageImage, screenWidth / 2, screenHeight / 2 - 8, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screenState == 2) {
            g.setClip(0, screenHeight / 2 - 8, 176, 20);
            g.drawImage(stageImage, screenWidth / 2 - 3, screenHeight / 2 - 8 - 50, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screenState == 4) {
            g.setClip(0, screenHeight / 2 - 8, 177, 26);
            g.drawImage(stageImage, 88, screenHeight / 2 - 8 - 20 + 2 - 3, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (screenState == 11) {
            drawIntro(g);
        } else if (screenState == 10 && loadProgress < 51) {
            // Loading screen: a 100 px frame below the centre of the real canvas, filled 2 px per
            // loadProgress step.
            fillBlack(g);
            g.setColor(255, 255, 255);
            g.drawRect((getWidth() - 100) / 2, (getHeight() - 50) / 2 + 50 + 50, 100, 8);
            g.setColor(255, 255, 10);
            g.fillRect((getWidth() - 100) / 2 + 1, (getHeight() - 50) / 2 + 50 + 51, 2 * loadProgress, 6);
            g.drawString("读取中......", getWidth() / 2 + 5, screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
        }
        // The blood overlay depends on effectY: while effectY is above 0, each paint moves the
        // start of the window to frameCounter; otherwise, with showBloodOverlay set, the overlay
        // flashes on even frames for 20 updates after that start.
        if (effectY > 0) {
            bloodOverlayStart = frameCounter;
        } else if (screenState == 1 && frameCounter % 2 == 0
                && showBloodOverlay && frameCounter - bloodOverlayStart < 20) {
            g.drawImage(bloodOverlay, 22, 19, 0);
        }
    }

    private void fillBlack(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Counts hitEffectTimer down once per paint from the 6 set in drawHurdles: image 4 shows from
     * 5 down, image 5 is added once the timer is negative, and at -1 the effect ends, so it lasts
     * seven paints.
     */
    private void drawHitEffect(Graphics g, int x, int y) {
        hitEffectTimer--;
        if (hitEffectTimer < 6)
            g.drawImage(itemImages[4], x, y, 0);
        if (hitEffectTimer < 0)
            g.drawImage(itemImages[5], x, y, 0);
        if (hitEffectTimer == -1) {
            hitEffectTimer = 0;
            hitEffectActive = false;
        }
    }

    /**
     * Draws nothing: it latches facingLeft from GameState.facing once per flipPending and ends the
     * spark once sparkX leaves the range -50 to 230.
     */
    private void drawSparkEffect(Graphics g) {
        if (GameState.facing == 1 && flipPending) {
            facingLeft = false;
            flipPending = false;
        }
        if (GameState.facing != 1 && flipPending) {
            facingLeft = true;
            flipPending = false;
        }
        if (sparkX < -50 || sparkX > 230) {
            sparkActive = false;
            sparkX = 0;
            sparkY = 0;
        }
    }

    /**
     * Props drawn behind the actors at map positions: stage 1 has six item 2 pieces at y 60 and
     * four item 6 pieces at y 90, stage 2 has six item 3 pieces, and stage 3 has none. Each x adds
     * stageMap.offset, so the props scroll with the tiles.
     */
    private void drawBackSprites(Graphics g) {
        switch (stageNumber) {
            case 1:
                g.drawImage(itemImages[2], 100 + stageMap.offset + 40, 60, 0);
                g.drawImage(itemImages[2], 100 + stageMap.offset + 200, 60, 0);
                g.drawImage(itemImages[2], 100 + stageMap.offset + 360, 60, 0);
                g.drawImage(itemImages[2], 100 + stageMap.offset + 520, 60, 0);
                g.drawImage(itemImages[2], 100 + stageMap.offset + 680, 60, 0);
                g.drawImage(itemImages[2], 100 + stageMap.offset + 860, 60, 0);
                g.drawImage(itemImages[6], 20 + stageMap.offset, 90, 0);
                g.drawImage(itemImages[6], 20 + stageMap.offset + 200, 90, 0);
                g.drawImage(itemImages[6], 20 + stageMap.offset + 400, 90, 0);
                g.drawImage(itemImages[6], 20 + stageMap.offset + 500, 90, 0);
                break;
            case 2:
                g.drawImage(itemImages[3], 100 + stageMap.offset + 40, 60, 0);
                g.drawImage(itemImages[3], 100 + stageMap.offset + 200, 60, 0);
                g.drawImage(itemImages[3], 100 + stageMap.offset + 360, 60, 0);
                g.drawImage(itemImages[3], 100 + stageMap.offset + 520, 60, 0);
                g.drawImage(itemImages[3], 100 + stageMap.offset + 680, 60, 0);
                g.drawImage(itemImages[3], 100 + stageMap.offset + 860, 60, 0);
                break;
        }
    }

    /**
     * Draws the stage's item 8 pieces along the bottom edge, then the qi gauge in the lower right;
     * both are drawn after the actors and cover them.
     */
    private void drawForeground(Graphics g) {
        switch (stageNumber) {
            case 1:
                g.drawImage(itemImages[8], 100 + stageMap.offset, screenHeight - itemImages[8].getHeight(), 0);
                g.drawImage(itemImages[8], 100 + stageMap.offset + 320, screenHeight - itemImages[8].getHeight(), 0);
                g.drawImage(itemImages[8], 100 + stageMap.offset + 530, screenHeight - itemImages[8].getHeight(), 0);
                g.drawImage(itemImages[8], 100 + stageMap.offset + 730, screenHeight - itemImages[8].getHeight(), 0);
                break;
            case 2:
                g.drawImage(itemImages[8], 100 + stageMap.offset + 40, screenHeight - itemImages[8].getHeight(), 0);
                g.drawImage(itemImages[8], 100 + stageMap.offset + 220, screenHeight - itemImages[8].getHeight(), 0);
                g.drawImage(itemImages[8], 100 + stageMap.offset + 530, screenHeight - itemImages[8].getHeight(), 0);
                g.drawImage(itemImages[8], 100 + stageMap.offset + 780, screenHeight - itemImages[8].getHeight(), 0);
                break;
        }
        g.drawImage(womanImage1, 114, 208, 0);
        g.drawImage(womanImage2, 94, 200, 0);
        // While qi is full, womanVisible flips on each paint, so images 3 and 4 alternate.
        if (GameState.qi == 90 && !womanVisible) {
            g.drawImage(womanImage3, 84, 194, 0);
            womanVisible = true;
        } else if (GameState.qi == 90) {
            g.drawImage(womanImage4, 84, 194, 0);
            womanVisible = false;
        }
        // The qi bar is qi * 60 / 90 px wide and right-aligned near x 174, e.g. qi 45 gives width
        // 30 starting at 114 + 60 - 2693 / 90 = 145; at full qi it is drawn again in orange.
        g.setColor(255, 0, 0);
        g.fillRect(114 + (60 - (GameState.qi * 60 - 7) / 90), 209, GameState.qi * 60 / 90, 4);
        if (GameState.qi == 90) {
            g.setColor(248, 88, 0);
            g.fillRect(114 + (60 - (GameState.qi * 60 - 9) / 90), 209, GameState.qi * 60 / 90, 4);
        }
    }

    /**
     * Only the default case exists, so every stage runs the hurdle logic. A hurdle reacts when the
     * player is in attack frame 1, |scrollPos| lies strictly between its range and range + 60, and
     * bottomY is within 50 px of its y; the breaks let at most one hurdle react per paint.
     */
    private void drawHurdles(Graphics g) {
        switch (stageNumber) {
            default:
                for (int i = 0; i < hurdles.length; i++) {
                    // hurdleRange is set only for i 0 and 1, so hurdle 2 keeps the 10 from the
                    // iteration before.
                    if (i == 0)
                        hurdleRange = 160;
                    else if (i == 1)
                        hurdleRange = 10;
                    if (GameState.frame == 1
                            && Math.abs(scrollPos) > hurdleRange
                            && Math.abs(scrollPos) < hurdleRange + 60
                            && Math.abs(GameState.bottomY - hurdles[i].y) < 50) {
                        // First hit: z becomes 1, the hit effect starts at the hurdle's screen
                        // position, the attack is cut back to idle, and the hurdle drops 30 px.
                        if (hurdles[i].z == 0) {
                            hurdles[i].z = 1;
                            hitEffectActive = true;
                            hitEffectTimer = 6;
                            hitEffectX = hurdles[i].x + stageMap.offset;
                            hitEffectY = hurdles[i].y;
                            GameState.frame = 0;
                            hurdles[i].y += 30;
                            break;
                        }
                        // Second hit: z becomes 5 and the player enters frame 12 for 6 updates. z
                        // is already 5 at the test below, so the +30 branch runs, e.g. 60 health
                        // becomes 90 and 80 becomes 100; the hurdle then moves back up 30 px.
                        if (hurdles[i].z == 1) {
                            GameState.frameTimer = 6;
                            GameState.frame = 12;
                            hurdles[i].z = 5;
                            if (hurdles[i].z == 1)
                                GameState.health = GameState.health + 20 < 100 ?
                                        (GameState.health += 20) : 100;
                            else
                                GameState.health = GameState.health + 30 < 100 ?
                                        (GameState.health += 30) : 100;
                            hurdles[i].y -= 30;
                            break;
                        }
                    }
                }
                // Only hurdles[1] is drawn, with the item image given by its z.
                g.drawImage(itemImages[hurdles[1].z], hurdles[1].x + stageMap.offset, hurdles[1].y, 0);
                return;
        }
    }

    /**
     * scoreImage is treated as ten equal digit cells of width w. Each digit is drawn by clipping
     * to one cell and shifting the strip so the wanted digit lands in it: for timeLeft 42 the tens
     * cell at 6w + 5 shows the strip drawn at 2w + 5, whose cell 4 covers 6w + 5.
     */
    private void drawTimer(Graphics g) {
        int x = 5, y = 29;
        int ten = (timeLeft / 10) % 10;
        g.setClip(scoreImage.getWidth() / 10 * 6 + x, 1 + y,
                scoreImage.getWidth() / 10, scoreImage.getHeight());
        g.drawImage(scoreImage, scoreImage.getWidth() / 10 * 6 - ten * scoreImage.getWidth() / 10 + x, 1 + y, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        int one = timeLeft % 10;
        g.setClip(scoreImage.getWidth() / 10 * 7 + x, 1 + y,
                scoreImage.getWidth() / 10, scoreImage.getHeight());
        g.drawImage(scoreImage, scoreImage.getWidth() / 10 * 7 - one * scoreImage.getWidth() / 10 + x, 1 + y, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Tiles are 80 px columns drawn from column -offset / 80 for ten columns, in two rows at y 60
     * and 140; with offset -200 the first column is 2, at x -40. The back image is then drawn over
     * them three times with a stage period of 176, 137 or 145 px; offset % period is 0 or
     * negative, e.g. -300 % 137 = -26 gives copies at -26, 111 and 248.
     */
    private void drawBackground(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int col = -stageMap.offset / 80; col < -stageMap.offset / 80 + 10; col++)
            for (int row = 0; row < 2; row++)
                drawTile(col, row, g);
        switch (stageNumber) {
            case 1:
                g.drawImage(backImage, stageMap.offset % 176, 0, 0);
                g.drawImage(backImage, 176 + stageMap.offset % 176, 0, 0);
                g.drawImage(backImage, 352 + stageMap.offset % 176, 0, 0);
                break;
            case 2:
                g.drawImage(backImage, stageMap.offset % 137, 0, 0);
                g.drawImage(backImage, 137 + stageMap.offset % 137, 0, 0);
                g.drawImage(backImage, 274 + stageMap.offset % 137, 0, 0);
                break;
            case 3:
                g.drawImage(backImage, stageMap.offset % 145, 0, 0);
                g.drawImage(backImage, 145 + stageMap.offset % 145, 0, 0);
                g.drawImage(backImage, 290 + stageMap.offset % 145, 0, 0);
                break;
        }
    }

    private void drawTile(int col, int row, Graphics g) {
        // Grid values are 1-based tile numbers, hence the - 1.
        g.drawImage(tileImages[stageMap.grid[col][row] - 1],
                stageMap.offset + col * 80, 60 + row * 80, 0);
    }

    /**
     * Steps 9 px along the longer axis and scales the shorter one by their ratio, then multiplies
     * both by scale. From (100,50) to (10,10) with scale 2 this gives {-18, -8}.
     */
    public int[] computeVelocity(int fromX, int fromY, int toX, int toY, int scale) {
        int dx = 0, dy = 0, maxSteps = 9;
        if (Math.abs(fromX - toX) > Math.abs(fromY - toY)) {
            if (toX < fromX)
                dx = -maxSteps;
            else
                dx = maxSteps;
            // The minor axis is scaled with integer division, which drops the fraction, e.g. a
            // move of 30 by 10 gives a minor step of 10 * 9 / 30 = 3.
            if (toY < fromY)
                dy = -(Math.abs(fromY - toY) * maxSteps / Math.abs(fromX - toX));
            else
                dy = Math.abs(fromY - toY) * maxSteps / Math.abs(fromX - toX);
        } else if (Math.abs(fromX - toX) < Math.abs(fromY - toY)) {
            if (toY < fromY)
                dy = -maxSteps;
            else
                dy = maxSteps;
            if (toX < fromX)
                dx = -(Math.abs(fromX - toX) * maxSteps / Math.abs(fromY - toY));
            else
                dx = Math.abs(fromX - toX) * maxSteps / Math.abs(fromY - toY);
        } else {
            // Equal distances step diagonally, ±9 on both axes. Identical points fall here too and
            // give {+9, +9} * scale.
            if (toY < fromY)
                dy = -maxSteps;
            else
                dy = maxSteps;
            if (toX < fromX)
                dx = -maxSteps;
            else
                dx = maxSteps;
        }
        return new int[]{dx * scale, dy * scale};
    }

    /**
     * GameState.frame selects the action and GameState.frameTimer is that action's countdown,
     * which picks the sub-frame. facing 1 draws sprites as stored; facing 0 goes through
     * drawRegionImage.
     */
    private void drawPlayer(Graphics g) {
        if (GameState.frame == 0) {
            if (GameState.facing == 1) {
                // Qi rises by one per paint while idleTimer is 1..100, up to 90. In each
                // 150-update idle cycle, 100 updates charge and 50 do not; from empty, a full bar
                // needs 90 charging paints.
                if (GameState.idleTimer <= 50 && GameState.idleTimer != 0 && GameState.qi < 90) {
                    g.drawImage(actionImages[21], GameState.posX, GameState.bottomY - GameState.height - 15, 0);
                    GameState.qi++;
                } else if (GameState.idleTimer <= 100 && GameState.idleTimer > 50 && GameState.qi < 90) {
                    g.drawImage(actionImages[20], GameState.posX + 5, GameState.bottomY - GameState.height - 5, 0);
                    GameState.qi++;
                } else if (GameState.qi >= 90) {
                    g.drawImage(actionImages[9], GameState.posX, GameState.bottomY - GameState.height, 0);
                } else if (GameState.idleTimer > 100 && GameState.idleTimer <= 150) {
                    g.drawImage(actionImages[9], GameState.posX, GameState.bottomY - GameState.height, 0);
                }
            } else {
                if (GameState.idleTimer <= 50 && GameState.idleTimer != 0 && GameState.qi < 90) {
                    drawRegionImage(g, actionImages[21], GameState.posX, GameState.bottomY - GameState.height - 15, 0, 1);
                    GameState.qi++;
                } else if (GameState.idleTimer <= 100 && GameState.idleTimer > 50 && GameState.qi < 90) {
                    drawRegionImage(g, actionImages[20], GameState.posX + 5, GameState.bottomY - GameState.height - 5, 0, 1);
                    GameState.qi++;
                } else if (GameState.qi >= 90) {
                    drawRegionImage(g, actionImages[9], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                } else if (GameState.idleTimer > 100 && GameState.idleTimer <= 150) {
                    drawRegionImage(g, actionImages[9], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                }
            }
        } else if (GameState.frame == 2) {
            if (!sparkPending) {
                if (GameState.facing != 1) {
                    if (GameState.frameTimer <= 3)
                        drawRegionImage(g, actionImages[8], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                        drawRegionImage(g, actionImages[7], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                        drawRegionImage(g, actionImages[6], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 9 && GameState.frameTimer <= 14)
                        drawRegionImage(g, actionImages[5], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 14 && GameState.frameTimer <= 16)
                        drawRegionImage(g, actionImages[4], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                } else {
                    if (GameState.frameTimer <= 3)
                        g.drawImage(actionImages[8], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                        g.drawImage(actionImages[7], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                        g.drawImage(actionImages[6], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 9 && GameState.frameTimer <= 14)
                        g.drawImage(actionImages[5], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 14 && GameState.frameTimer <= 16)
                        g.drawImage(actionImages[4], GameState.posX, GameState.bottomY - GameState.height, 0);
                }
            } else {
                if (GameState.facing != 1) {
                    if (GameState.frameTimer <= 2)
                        drawRegionImage(g, actionImages[26], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 2 && GameState.frameTimer <= 4)
                        drawRegionImage(g, actionImages[27], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 4 && GameState.frameTimer <= 6)
                        drawRegionImage(g, actionImages[28], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 6 && GameState.frameTimer <= 8)
                        drawRegionImage(g, actionImages[29], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 8 && GameState.frameTimer <= 10)
                        drawRegionImage(g, actionImages[30], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 10 && GameState.frameTimer <= 12)
                        drawRegionImage(g, actionImages[31], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                } else {
                    if (GameState.frameTimer <= 2)
                        g.drawImage(actionImages[26], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 2 && GameState.frameTimer <= 4)
                        g.drawImage(actionImages[27], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 4 && GameState.frameTimer <= 6)
                        g.drawImage(actionImages[28], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 6 && GameState.frameTimer <= 8)
                        g.drawImage(actionImages[29], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 8 && GameState.frameTimer <= 10)
                        g.drawImage(actionImages[30], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 10 && GameState.frameTimer <= 12)
                        g.drawImage(actionImages[31], GameState.posX, GameState.bottomY - GameState.height, 0);
                }
            }
        } else if (GameState.frame == 1) {
            if (sparkPending) {
                sparkPending = false;
                sparkActive = true;
                sparkX = GameState.posX;
                sparkY = GameState.bottomY - GameState.height + 15;
            }
            if (guarding)
                guarding = false;
            if (!guarding) {
                if (GameState.facing != 1) {
                    if (GameState.frameTimer <= 3)
                        drawRegionImage(g, actionImages[13], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                        drawRegionImage(g, actionImages[12], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                        drawRegionImage(g, actionImages[11], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                    else if (GameState.frameTimer > 9 && GameState.frameTimer <= 12)
                        drawRegionImage(g, actionImages[10], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                } else {
                    if (GameState.frameTimer <= 3)
                        g.drawImage(actionImages[13], GameState.posX, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                        g.drawImage(actionImages[12], GameState.posX - 5, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                        g.drawImage(actionImages[11], GameState.posX - 3, GameState.bottomY - GameState.height, 0);
                    else if (GameState.frameTimer > 9 && GameState.frameTimer <= 12)
                        g.drawImage(actionImages[10], GameState.posX, GameState.bottomY - GameState.height, 0);
                }
            } else {
                if (GameState.frameTimer <= 3) {
                    drawRegionImage(g, actionImages[22], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                    enemyHit = false;
                } else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                    drawRegionImage(g, actionImages[23], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                    drawRegionImage(g, actionImages[22], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                else if (GameState.frameTimer > 9 && GameState.frameTimer <= 12)
                    drawRegionImage(g, actionImages[23], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
            }
        } else if (GameState.frame == 5) {
            if (GameState.facing == 1) {
                if (GameState.frameTimer <= 3)
                    g.drawImage(actionImages[15], GameState.posX, GameState.bottomY - GameState.height - 10, 0);
                else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                    g.drawImage(actionImages[15], GameState.posX, GameState.bottomY - GameState.height - 10, 0);
                else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                    g.drawImage(actionImages[14], GameState.posX, GameState.bottomY - GameState.height - 7, 0);
                else if (GameState.frameTimer > 9 && GameState.frameTimer <= 12)
                    g.drawImage(actionImages[14], GameState.posX, GameState.bottomY - GameState.height - 7, 0);
            } else {
                if (GameState.frameTimer <= 3)
                    drawRegionImage(g, actionImages[15], GameState.posX, GameState.bottomY - GameState.height - 10, 0, 1);
                else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                    drawRegionImage(g, actionImages[15], GameState.posX - 5, GameState.bottomY - GameState.height - 10, 0, 1);
                else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                    drawRegionImage(g, actionImages[14], GameState.posX - 5, GameState.bottomY - GameState.height - 7, 0, 1);
                else if (GameState.frameTimer > 9 && GameState.frameTimer <= 12)
                    drawRegionImage(g, actionImages[14], GameState.posX - 5, GameState.bottomY - GameState.height - 7, 0, 1);
            }
        } else if (GameState.frame == 4) {
            if (GameState.facing == 1)
                g.drawImage(actionImages[2], GameState.posX, GameState.bottomY - GameState.height, 0);
            else
                drawRegionImage(g, actionImages[2], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            g.drawImage(frontImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        } else if (GameState.frame == 3) {
            if (GameState.facing == 1) {
                if (GameState.frameTimer <= 10)
                    g.drawImage(actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0);
                else
                    g.drawImage(actionImages[0], GameState.posX, GameState.bottomY - GameState.height, 0);
            } else {
                if (GameState.frameTimer <= 10)
                    drawRegionImage(g, actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                else
                    drawRegionImage(g, actionImages[0], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            }
        } else if (GameState.frame == 8) {
            if (GameState.facing == 1) {
                if (GameState.frameTimer <= 7)
                    g.drawImage(actionImages[19], GameState.posX, GameState.bottomY - GameState.height, 0);
                else
                    g.drawImage(actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0);
            } else {
                if (GameState.frameTimer <= 7)
                    drawRegionImage(g, actionImages[19], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                else
                    drawRegionImage(g, actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            }
        } else if (GameState.frame == 7) {
            if (GameState.facing == 1 && frameCounter % 6 / 3 == 0)
                g.drawImage(actionImages[3], GameState.posX, GameState.bottomY - GameState.height, 0);
            else if (GameState.facing == 0 && frameCounter % 6 / 3 == 0)
                drawRegionImage(g, actionImages[3], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
        } else if (GameState.frame == 9) {
            g.setColor(255, 0, 0);
            if (GameState.facing == 1) {
                if (GameState.frameTimer <= 3)
                    g.drawImage(actionImages[18], GameState.posX, GameState.bottomY - GameState.height, 0);
                else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                    g.drawImage(actionImages[18], GameState.posX, GameState.bottomY - GameState.height, 0);
                else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                    g.drawImage(actionImages[17], GameState.posX, GameState.bottomY - GameState.height, 0);
                else if (GameState.frameTimer > 9 && GameState.frameTimer <= 17)
                    g.drawImage(actionImages[16], GameState.posX, GameState.bottomY - GameState.height, 0);
            } else {
                if (GameState.frameTimer <= 3)
                    drawRegionImage(g, actionImages[18], GameState.posX - 10, GameState.bottomY - GameState.height, 0, 1);
                else if (GameState.frameTimer > 3 && GameState.frameTimer <= 6)
                    drawRegionImage(g, actionImages[18], GameState.posX - 10, GameState.bottomY - GameState.height, 0, 1);
                else if (GameState.frameTimer > 6 && GameState.frameTimer <= 9)
                    drawRegionImage(g, actionImages[17], GameState.posX - 5, GameState.bottomY - GameState.height, 0, 1);
                else if (GameState.frameTimer > 9 && GameState.frameTimer <= 17)
                    drawRegionImage(g, actionImages[16], GameState.posX - 15, GameState.bottomY - GameState.height, 0, 1);
            }
        } else if (GameState.frame == 13) {
            if (GameState.facing != 1) {
                if (GameState.frameTimer <= 5)
                    drawRegionImage(g, actionImages[15], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                else if (GameState.frameTimer > 5 && GameState.frameTimer <= 10)
                    drawRegionImage(g, actionImages[14], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            } else {
                if (GameState.frameTimer <= 5)
                    g.drawImage(actionImages[15], GameState.posX, GameState.bottomY - GameState.height, 0);
                else if (GameState.frameTimer > 5 && GameState.frameTimer <= 10)
                    g.drawImage(actionImages[14], GameState.posX, GameState.bottomY - GameState.height, 0);
            }
        } else if (GameState.frame == 12) {
            velocity = computeVelocity(GameState.posX, GameState.bottomY, 10, 10, 2);
            effectX = GameState.posX;
            effectY = GameState.bottomY;
            if (GameState.facing != 1)
                drawRegionImage(g, actionImages[6], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            else
                g.drawImage(actionImages[6], GameState.posX, GameState.bottomY - GameState.height, 0);
        } else if (GameState.frame == 10) {
            if (GameState.facing == 1) {
                if (GameState.frameTimer <= 10)
                    g.drawImage(actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0);
                else
                    g.drawImage(actionImages[0], GameState.posX, GameState.bottomY - GameState.height, 0);
            } else {
                if (GameState.frameTimer <= 10)
                    drawRegionImage(g, actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                else
                    drawRegionImage(g, actionImages[0], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            }
        } else if (GameState.frame == 11) {
            if (GameState.facing == 1) {
                if (GameState.frameTimer <= 10)
                    g.drawImage(actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0);
                else
                    g.drawImage(actionImages[0], GameState.posX, GameState.bottomY - GameState.height, 0);
            } else {
                if (GameState.frameTimer <= 10)
                    drawRegionImage(g, actionImages[1], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
                else
                    drawRegionImage(g, actionImages[0], GameState.posX, GameState.bottomY - GameState.height, 0, 1);
            }
        }
    }

    /**
     * Draws enemy idx according to animState, which is also the enemy's AI state: 0 stand, 2 walk,
     * 4 recoil, 1 attack, 9 alternate attack, 6 knocked back, 7 dying. Frames come from the type's
     * block of nine in enemyImages; facing 1 draws them as stored and facing 0 mirrored.
     */
    private void drawEnemy(int idx, Graphics g) {
        Enemy e = enemies[idx];
        if (e.type == 0) return;
        // GameState.facing 0 means the player faces left, so the enemy must be left of posX;
        // facing 1 means facing right. The special (frame 9) deals 4 * damage once, on the paint
        // after the update that starts it, while frameTimer is still 17.
        if (GameState.frame == 9 && GameState.frameTimer == 17
                && ((GameState.facing == 0 && GameState.posX > e.posX)
                || (GameState.facing == 1 && GameState.posX < e.posX))) {
            e.animTimer = 20;
            e.animState = 6;
            e.health -= 4 * GameState.damage;
            if (e.health <= 0) {
                e.animState = 7;
                e.animTimer = 15;
            }
        }
        // A boss at full health shows its name banner, which flashes because bossFlash flips on
        // every paint.
        if (e.type == 4 && e.health == e.maxHealth) {
            bossFlash = !bossFlash;
            if (bossFlash)
                g.setColor(16777215);
            else
                g.setColor(0);
            g.drawString("BOSS蒙古狂人", 52, screenHeight / 2 - 3, 0);
        }
        if (e.animState == 0) {
            if (e.facing == 1)
                g.drawImage(enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0);
            else
                drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0, 1);
        } else if (e.animState == 2) {
            // Walking alternates images 0 and 1 every three updates.
            if (e.facing == 1)
                g.drawImage(enemyImages[(e.type - 1) * 9 + frameCounter % 6 / 3], e.posX, e.posY - e.height, 0);
            else
                drawRegionImage(g, enemyImages[(e.type - 1) * 9 + frameCounter % 6 / 3], e.posX, e.posY - e.height, 0, 1);
        } else if (e.animState == 4) {
            if (e.facing == 1)
                g.drawImage(enemyImages[(e.type - 1) * 9 + 8], e.posX, e.posY - e.height, 0);
            else
                drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 8], e.posX, e.posY - e.height, 0, 1);
        } else if (e.animState == 1) {
            if (e.type != 999) {
                if (e.facing == 1) {
                    if (e.animTimer <= 3)
                        g.drawImage(enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0);
                    else if (e.animTimer > 3 && e.animTimer <= 6)
                        g.drawImage(enemyImages[(e.type - 1) * 9 + 5], e.posX, e.posY - e.height, 0);
                    else if (e.animTimer > 6 && e.animTimer <= 9)
                        g.drawImage(enemyImages[(e.type - 1) * 9 + 4], e.posX, e.posY - e.height, 0);
                } else {
                    if (e.animTimer <= 3)
                        drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0, 1);
                    else if (e.animTimer > 3 && e.animTimer <= 6)
                        drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 5], e.posX, e.posY - e.height, 0, 1);
                    else if (e.animTimer > 6 && e.animTimer <= 9)
                        drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 4], e.posX, e.posY - e.height, 0, 1);
                }
            } else {
                if (e.facing == 1) {
                    e.posX += frameCounter % 10;
                    if (e.animTimer <= 3)
                        g.drawImage(enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0);
                    else if (e.animTimer > 3 && e.animTimer <= 6)
                        g.drawImage(enemyImages[(e.type - 1) * 9 + 5], e.posX, e.posY - e.height, 0);
                    else if (e.animTimer > 6 && e.animTimer <= 9)
                        g.drawImage(enemyImages[(e.type - 1) * 9 + 4], e.posX, e.posY - e.height, 0);
                } else {
                    e.posX -= frameCounter % 10;
                    if (e.animTimer <= 3)
                        drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0, 1);
                    else if (e.animTimer > 3 && e.animTimer <= 6)
                        drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 5], e.posX, e.posY - e.height, 0, 1);
                    else if (e.animTimer > 6 && e.animTimer <= 9)
                        drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 4], e.posX, e.posY - e.height, 0, 1);
                }
            }
        } else if (e.animState == 9) {
            if (e.facing == 1) {
                if (e.animTimer <= 3)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0);
                else if (e.animTimer > 3 && e.animTimer <= 6)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 7], e.posX, e.posY - e.height, 0);
                else if (e.animTimer > 6 && e.animTimer <= 9)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0);
            } else {
                if (e.animTimer <= 3)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0, 1);
                else if (e.animTimer > 3 && e.animTimer <= 6)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 7], e.posX, e.posY - e.height, 0, 1);
                else if (e.animTimer > 6 && e.animTimer <= 9)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 6], e.posX, e.posY - e.height, 0, 1);
            }
        } else if (e.animState == 6) {
            // Each paint of a knocked-back boss rolls again: on a multiple of 3, and outside the
            // special, it switches straight to attack state 1 with timer 9, the second test
            // overriding the state 4 set by the first; otherwise it stays in state 6 with timer
            // 30.
            if (e.type == 4) {
                int r = random.nextInt() >>> 1;
                if (r % 3 == 0 && GameState.frame != 9) {
                    e.animTimer = 6;
                    e.animState = 4;
                } else {
                    e.animTimer = 30;
                    e.animState = 6;
                }
                if (r % 3 == 0 && GameState.frame != 9) {
                    e.animState = 1;
                    e.animTimer = 9;
                } else {
                    e.animTimer = 30;
                    e.animState = 6;
                }
            }
            // Knock-back frames use image 3. As animTimer falls from 20, the x offset moves from 2
            // to 10 px toward the side opposite the facing while y bobs, e.g. timer 20 draws at
            // posY - 21 and timer 19 at posY - 15.
            if (e.facing == 1) {
                if (e.animTimer <= 6)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 10, e.posY - 18 + 5, 0);
                else if (e.animTimer > 6 && e.animTimer <= 9)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 9, e.posY - 18 - 10 + 5, 0);
                else if (e.animTimer > 9 && e.animTimer <= 11)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 8, e.posY - 18 + 5, 0);
                else if (e.animTimer > 11 && e.animTimer <= 13)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 7, e.posY - 18 - 10 + 5, 0);
                else if (e.animTimer > 13 && e.animTimer <= 15)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 6, e.posY - 18 - (e.animTimer - 20) + 5, 0);
                else if (e.animTimer > 15 && e.animTimer <= 16)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 5, e.posY - 25 - (e.animTimer - 26) + 5, 0);
                else if (e.animTimer > 16 && e.animTimer <= 18)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 4, e.posY - 32 - (e.animTimer - 32) + 5, 0);
                else if (e.animTimer > 18 && e.animTimer <= 19)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 3, e.posY - 39 - (e.animTimer - 38) + 5, 0);
                else if (e.animTimer > 19 && e.animTimer <= 20)
                    g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX - 2, e.posY - 50 - (e.animTimer - 44) + 5, 0);
            } else {
                if (e.animTimer <= 6)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 10, e.posY - 18 + 5, 0, 1);
                else if (e.animTimer > 6 && e.animTimer <= 9)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 9, e.posY - 18 - 10 + 5, 0, 1);
                else if (e.animTimer > 9 && e.animTimer <= 11)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 8, e.posY - 18 + 5, 0, 1);
                else if (e.animTimer > 11 && e.animTimer <= 13)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 7, e.posY - 18 - 10 + 5, 0, 1);
                else if (e.animTimer > 13 && e.animTimer <= 15)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 6, e.posY - 18 - (e.animTimer - 20) + 5, 0, 1);
                else if (e.animTimer > 15 && e.animTimer <= 16)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 5, e.posY - 25 - (e.animTimer - 26) + 5, 0, 1);
                else if (e.animTimer > 16 && e.animTimer <= 18)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 4, e.posY - 32 - (e.animTimer - 32) + 5, 0, 1);
                else if (e.animTimer > 18 && e.animTimer <= 19)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 3, e.posY - 39 - (e.animTimer - 38) + 5, 0, 1);
                else if (e.animTimer > 19 && e.animTimer <= 20)
                    drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 2, e.posY - 50 - (e.animTimer - 44) + 5, 0, 1);
            }
        } else if (e.animState == 7) {
            // Dying enemies blink with image 3 drawn low on their row.
            if (e.facing == 1 && frameCounter % 6 / 3 == 0)
                g.drawImage(enemyImages[(e.type - 1) * 9 + 3], e.posX + 5, e.posY - 8, 0);
            else if (e.facing == 0 && frameCounter % 6 / 3 == 0)
                drawRegionImage(g, enemyImages[(e.type - 1) * 9 + 3], e.posX + 6, e.posY - 8, 0, 1);
        }
    }

    /**
     * Draws, in order, the HUD frame, the blinking go arrow while scrolling is allowed, continues,
     * the target enemy's icon and health, and the timer digits.
     */
    private void drawHud(Graphics g) {
        g.drawImage(frontUiImage, 0, -10, 0);
        if (stageStarted && frameCounter % 6 > 3) {
            guarding = false;
            g.drawImage(goImage, screenWidth - 32 - 10, screenHeight / 2 - 4, 0);
        }
        g.setColor(255, 255, 255);
        g.drawImage(uiImages[0], 4 + hpIconX, 2 + hpIconY, 0);
        g.drawString("X" + GameState.continues, 60, 2, 0);
        if (enemies[targetEnemy].type > 0)
            g.drawImage(uiImages[enemies[targetEnemy].type], 89 + enemyIconX + 15, 4 + enemyIconY, 0);
        g.drawImage(bloodImage, 28 + hudX - 3, 20 + hudY - 1, 0);
        if (enemies[targetEnemy].type > 0)
            g.drawImage(bloodImage, 113 + bossHudX - 3, 20 + hudY2 - 1, 0);
        g.setColor(255, 0, 30);
        // Player bar: health * 60 / 100 px, right-aligned at x 82, e.g. health 50 gives 30 px
        // starting at x 52.
        g.fillRect(28 + hudX + (60 - GameState.health * 60 / 100), 21 + hudY,
                GameState.health * 60 / 100, 4);
        // Ordinary enemies get one red bar of health * 60 / 100 px starting at x 87.
        if (enemies[targetEnemy].type > 0 && enemies[targetEnemy].type != 4) {
            g.setColor(255, 0, 30);
            g.fillRect(113 + bossHudX, 21 + hudY2, enemies[targetEnemy].health * 60 / 100, 4);
        } else if (enemies[targetEnemy].health > 200) {
            g.setClip(113 + bossHudX, 21 + hudY2, 60, 5);
            g.setColor(255, 0, 30);
            g.fillRect(-7 + bossHudX, 21 + hudY2, enemies[targetEnemy].health * 60 / 100, 4);
        } else if (enemies[targetEnemy].health > 100) {
            g.setClip(113 + bossHudX, 21, 60, 5);
            g.setColor(0, 0, 255);
            g.fillRect(53 + bossHudX, 21 + hudY2, enemies[targetEnemy].health * 60 / 100, 4);
        } else {
            g.setColor(255, 255, 0);
            g.fillRect(113 + bossHudX, 21 + hudY2, enemies[targetEnemy].health * 60 / 100, 4);
        }
        // drawTimer sets and then resets the clip, which also removes the clip left by the boss
        // tiers.
        drawTimer(g);
    }

    /**
     * Turns key codes into flags for the update thread. Codes -6 and -7 are taken as the soft
     * keys, and -1 to -5 as up, down, left, right and OK, together with 2, 8, 4, 6 and 5; digits
     * match as characters because MIDP's KEY_NUM codes equal their character values.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -6)
            leftSoftPressed = true;
        else if (keyCode == -7)
            rightSoftPressed = true;
        else {
            switch (keyCode) {
                case -1:
                case '2':
                    upPressed = true;
                    break;
                case -2:
                case '8':
                    downPressed = true;
                    break;
                case -3:
                case '4':
                    leftPressed = true;
                    break;
                case -4:
                case '6':
                    rightPressed = true;
                    break;
                case -5:
                case '5':
                    okPressed = true;
                    break;
                case '0':
                    key0Pressed = true;
                    break;
                case '1':
                    key1Pressed = true;
                    break;
                case '7':
                    key7Pressed = true;
                    break;
                case '9':
                    key9Pressed = true;
                    break;
                case '3':
                    key3Pressed = true;
                    break;
            }
        }
    }

    /**
     * Clears the flags of held keys. The soft keys and 0 are not cleared here: those flags are
     * one-shot, and the code that acts on them clears them.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                upPressed = false;
                break;
            case -2:
            case '8':
                downPressed = false;
                break;
            case -3:
            case '4':
                leftPressed = false;
                break;
            case -4:
            case '6':
                rightPressed = false;
                break;
            case -5:
            case '5':
                okPressed = false;
                break;
            case '1':
                key1Pressed = false;
                break;
            case '3':
                key3Pressed = false;
                break;
            case '7':
                key7Pressed = false;
                break;
            case '9':
                key9Pressed = false;
                break;
        }
    }

    /**
     * Game loop: one update, a 20 ms sleep whenever that update took under 20 ms, then repaint and
     * serviceRepaints, which returns after the pending paint has run, so updates and paints take
     * turns. Each cycle therefore takes at least 20 ms plus the update time.
     */
    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            updateGame();
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed < 20L)
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Advances one step of the current screenState. Play updates the player before the enemies
     * because the enemy hit tests read the frame and frameTimer that the player update has just
     * set; the result screens count down their waits, loading pulls in images, and state 11 is
     * left to drawIntro.
     */
    private void updateGame() {
        frameCounter++;
        secondTicker++;
        if (secondTicker == 41)
            secondTicker = 0;
        if (screenState == 1) {
            // Left soft switches the display to the menu with MenuCanvas.gameStarted set; right
            // soft toggles the pause, which stops the updates below.
            if (leftSoftPressed) {
                leftSoftPressed = false;
                MenuCanvas.gameStarted = true;
                KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
            } else if (rightSoftPressed) {
                rightSoftPressed = false;
                paused = !paused;
            } else if (!paused) {
                updatePlayer();
                updateEnemies();
                // Every 41st update takes a second off. If an earlier step of this update has
                // already moved screenState away from play, running out sets up the stage-complete
                // screen and clears the enemies; otherwise the lose screen shows with the clock at
                // 0.
                if (secondTicker == 40 && timerEnabled) {
                    if (timeLeft > -1)
                        timeLeft--;
                    if (timeLeft == -1) {
                        if (screenState != 1) {
                            timeLeft = 60;
                            screenState = 4;
                            stageWaitTimer = 200;
                            for (int i = 0; i < enemies.length; i++)
                                enemies[i].type = 0;
                        } else {
                            timeLeft = 0;
                            screenState = 3;
                            loseWaitTimer = 100;
                        }
                    }
                }
            }
            // Play keeps transitionDone at 0 so that the next result screen switches to the menu
            // once.
            transitionDone = 0;
        } else if (screenState == 0) {
            rightSoftPressed = false;
            if (leftSoftPressed) {
                leftSoftPressed = false;
                screenState = 1;
            }
        } else if (screenState == 3) {
            if (loseWaitTimer > 0)
                loseWaitTimer--;
            else {
                // After the wait, the menu is shown once, with gameStarted cleared, its cursor at
                // y 166 and the first entry selected.
                MenuCanvas.gameStarted = false;
                if (transitionDone < 1) {
                    MenuCanvas.cursorY = 166;
                    MenuCanvas.selectedIndex = 0;
                    KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
                    transitionDone++;
                }
            }
        } else if (screenState == 2) {
            if (winWaitTimer > 0)
                winWaitTimer--;
            else {
                MenuCanvas.gameStarted = false;
                if (transitionDone < 1) {
                    MenuCanvas.cursorY = 166;
                    MenuCanvas.selectedIndex = 0;
                    KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
                    transitionDone++;
                }
            }
        } else if (screenState == 4) {
            // The clock is held at 60 during the wait. Afterwards the next stage's map loads,
            // stages 2 and 3 swap in their own tile and back images, and the title screen shows.
            timeLeft = 60;
            if (stageWaitTimer > 0)
                stageWaitTimer--;
            else {
                stageNumber++;
                screenState = 0;
                stageMap = new TileMap("" + stageNumber + ".map");
                if (stageNumber == 2) {
                    unloadStageImages();
                    loadStage2Images();
                } else if (stageNumber == 3) {
                    unloadStageImages();
                    loadStage3Images();
                }
            }
        } else if (screenState == 10) {
            // Checked before the increment: loadProgress is 50 at the start of the 51st pass,
            // which switches to the intro and raises it to 51, the value at which paint stops
            // drawing the bar. Only a pass that loads the item images raises it.
            if (loadProgress == 50)
                screenState = 11;
            try {
                // Every pass goes through all the images; the null checks skip those already
                // loaded, so a pass that throws is retried on the next update.
                for (int i = 0; i < 12; i++)
                    if (itemImages[i] == null)
                        itemImages[i] = Image.createImage("/item" + i + ".png");
                loadProgress++;
                goImage = Image.createImage("/gogogo.png");
                for (int i = 0; i < tileImages.length; i++)
                    if (tileImages[i] == null)
                        tileImages[i] = Image.createImage("/t1" + i + ".png");
                for (int i = 0; i < actionImages.length; i++)
                    if (actionImages[i] == null)
                        actionImages[i] = Image.createImage("/a" + (i + 1) + ".png");
                // enemyImages.length / 4 is 9: the c, e, b and f frames fill blocks starting at 0,
                // 9, 18 and 27.
                for (int i = 0; i < enemyImages.length / 4; i++)
                    if (enemyImages[i] == null)
                        enemyImages[i] = Image.createImage("/c" + (i + 1) + ".png");
                for (int i = 0; i < enemyImages.length / 4; i++)
                    if (enemyImages[i + 9] == null)
                        enemyImages[i + 9] = Image.createImage("/e" + (i + 1) + ".png");
                for (int i = 0; i < enemyImages.length / 4; i++)
                    if (enemyImages[i + 18] == null)
                        enemyImages[i + 18] = Image.createImage("/b" + (i + 1) + ".png");
                for (int i = 0; i < enemyImages.length / 4; i++)
                    if (enemyImages[i + 27] == null)
                        enemyImages[i + 27] = Image.createImage("/f" + (i + 1) + ".png");
                for (int i = 0; i < uiImages.length; i++)
                    if (uiImages[i] == null)
                        uiImages[i] = Image.createImage("/i" + i + ".png");
                if (backImage == null)
                    backImage = Image.createImage("/back1.png");
                frontImage = Image.createImage("/front1.png");
                if (bloodImage == null)
                    bloodImage = Image.createImage("/blood.png");
                if (frontUiImage == null)
                    frontUiImage = Image.createImage("/imgForntUI.png");
                if (backUiImage == null)
                    backUiImage = Image.createImage("/imgBackUI.png");
                if (stageImage == null)
                    stageImage = Image.createImage("/stage.png");
                if (stageTitleImage == null)
                    stageTitleImage = Image.createImage("/stage2.png");
                if (stageNameImage == null)
                    stageNameImage = Image.createImage("/stageName.png");
                if (stageBannerImage == null)
                    stageBannerImage = Image.createImage("/stageTitle.png");
                if (bloodOverlay == null)
                    bloodOverlay = Image.createImage("/blood2.png");
                if (scoreImage == null)
                    scoreImage = Image.createImage("/imgScore.png");
                if (womanImage1 == null)
                    womanImage1 = Image.createImage("/imgWoman1.png");
                if (womanImage2 == null)
                    womanImage2 = Image.createImage("/imgWoman2.png");
                if (womanImage3 == null)
                    womanImage3 = Image.createImage("/imgWoman3.png");
                if (womanImage4 == null)
                    womanImage4 = Image.createImage("/imgWoman4.png");
                if (coverImage == null)
                    coverImage = Image.createImage("/cover.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                System.out.println("load image  error: " + ex);
            }
        }
    }

    /**
     * Intro screen, run from paint because updateGame has no case for state 11. It moves the text
     * up 5 px per paint and goes to the title screen once the text reaches -350 or the left soft
     * key is pressed, clearing that flag so the title screen is not skipped at once.
     */
    public void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(coverImage, 0, 0, 0);
        g.setClip(0, 20, screenWidth, screenHeight - 60);
        // Each line holds eight characters, 20 px apart; the loop stops at length / 8 so every
        // substring stays in range, and the text is clipped to y 20 to screenHeight - 40.
        for (int i = 0; i < introText.length() / 8; i++) {
            g.setColor(16777215);
            g.drawString(introText.substring(i * 8, (i + 1) * 8), 25, i * 20 + introScrollY, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(16777215);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString("跳过", 5, 190, 0);
        introScrollY -= 5;
        if (introScrollY <= -350 || leftSoftPressed) {
            leftSoftPressed = false;
            screenState = 0;
        }
    }

    /**
     * Advances the player's action machine held in the static GameState fields. Timed frames count
     * frameTimer down and then return to idle; idle and walking read the held keys and the
     * one-shot flags to pick the next frame, and jump frames move bottomY by jumpVelocity each
     * update.
     */
    private void updatePlayer() {
        if (GameState.respawnTimer > 0)
            GameState.respawnTimer--;
        // While idle, idleTimer counts down from 150 and restarts at 150 after reaching 0. Any
        // other frame zeroes it, so idling has to be uninterrupted for drawPlayer to start
        // charging, which happens at idleTimer 100 or below.
        if (GameState.frame == 0) {
            if (GameState.idleTimer == 0)
                GameState.idleTimer = 150;
        } else {
            GameState.idleTimer = 0;
        }
        // Frames other than idle (0) and walk (2) run a countdown in GameState.frameTimer and fall
        // back to idle when it reaches 0. Walking is handled in the else branch so that held keys
        // keep steering.
        if (GameState.frame != 0 && GameState.frame != 2) {
            // The plain attack returns to idle with idleTimer at 150, so a fresh idle begins with
            // the 50 updates that do not charge qi.
            if (GameState.frame == 1) {
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                else {
                    GameState.frame = 0;
                    GameState.idleTimer = 150;
                }
            } else if (GameState.frame == 3) {
                // Jump arc: the jump starts with frameTimer 19 and jumpVelocity -10, and each
                // update adds jumpVelocity + 1 to bottomY. Over 19 updates that adds -9 through 9,
                // which sums to 0, so the player lands at the starting height. The peak is 45 px
                // up, after 9 updates.
                if (GameState.frameTimer > 0) {
                    GameState.frameTimer--;
                    GameState.jumpVelocity++;
                    GameState.bottomY += GameState.jumpVelocity;
                    // Left and right nudge the jump 1 px per update inside the screen; OK, when
                    // neither is held, turns the jump into air kick frame 8, which keeps the same
                    // timer and velocity and so lands in the same place.
                    if (leftPressed && GameState.posX > 0)
                        GameState.posX--;
                    else if (rightPressed && GameState.posX < screenWidth - GameState.width)
                        GameState.posX++;
                    else if (okPressed)
                        GameState.frame = 8;
                } else {
                    GameState.frame = 0;
                }
            } else if (GameState.frame == 5) {
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                else {
                    // Ending the finisher resets comboCount, so the next OK press gives a plain
                    // attack.
                    GameState.comboCount = 0;
                    GameState.frame = 0;
                }
            } else if (GameState.frame == 9) {
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                else {
                    // A special that ends with health at 0 or below goes to the 40-update death
                    // frame instead of idle.
                    if (GameState.health <= 0) {
                        GameState.frame = 7;
                        GameState.frameTimer = 40;
                    } else {
                        GameState.frame = 0;
                        GameState.idleTimer = 150;
                    }
                }
            } else if (GameState.frame == 13) {
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                else {
                    GameState.frame = 0;
                    GameState.idleTimer = 150;
                }
            } else if (GameState.frame == 12) {
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                else {
                    GameState.frame = 0;
                    GameState.idleTimer = 150;
                }
            } else if (GameState.frame == 10) {
                // Frames 10 and 11 follow the jump arc while forcing the facing and drifting 2 px
                // per update left or right, plus 2 px more if a direction is held; OK turns them
                // into the air kick.
                if (GameState.frameTimer > 0) {
                    GameState.facing = 0;
                    GameState.frameTimer--;
                    GameState.jumpVelocity++;
                    GameState.bottomY += GameState.jumpVelocity;
                    if (GameState.posX > 0)
                        GameState.posX -= 2;
                    if (leftPressed && GameState.posX > 0)
                        GameState.posX -= 2;
                    else if (rightPressed && GameState.posX < screenWidth - GameState.width)
                        GameState.posX += 2;
                    else if (okPressed)
                        GameState.frame = 8;
                } else {
                    GameState.frame = 0;
                }
            } else if (GameState.frame == 11) {
                if (GameState.frameTimer > 0) {
                    GameState.facing = 1;
                    GameState.frameTimer--;
                    GameState.jumpVelocity++;
                    GameState.bottomY += GameState.jumpVelocity;
                    if (GameState.posX < screenWidth - 30)
                        GameState.posX += 2;
                    if (leftPressed && GameState.posX > 0)
                        GameState.posX -= 2;
                    else if (rightPressed && GameState.posX < screenWidth - GameState.width)
                        GameState.posX += 2;
                    else if (okPressed)
                        GameState.frame = 8;
                } else {
                    GameState.frame = 0;
                }
            } else if (GameState.frame == 4) {
                // The hurt frame pushes the player 2 px per update against the facing direction
                // and, on its last counted update, adds 30 qi capped at 90, e.g. 70 becomes 90.
                if (GameState.frameTimer > 0) {
                    if (GameState.frameTimer == 1)
                        GameState.qi = GameState.qi + 30 <= 90 ? GameState.qi + 30 : 90;
                    GameState.frameTimer--;
                    if (GameState.facing == 1 && GameState.posX > 0)
                        GameState.posX -= 2;
                    else if (GameState.facing == 0 && GameState.posX < screenWidth - GameState.width)
                        GameState.posX += 2;
                } else {
                    GameState.frame = 0;
                }
            } else if (GameState.frame == 8) {
                // The air kick finishes the arc it took over; only left and right steering apply.
                if (GameState.frameTimer > 0) {
                    GameState.frameTimer--;
                    GameState.jumpVelocity++;
                    GameState.bottomY += GameState.jumpVelocity;
                    if (leftPressed && GameState.posX > 0)
                        GameState.posX--;
                    else if (rightPressed && GameState.posX < screenWidth - GameState.width)
                        GameState.posX++;
                } else {
                    GameState.frame = 0;
                }
            } else if (GameState.frame == 7) {
                // After the 40 death updates, a continue is spent or the game is lost.
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                else
                    useContinue();
            }
        } else {
            // The frame is reset to idle on each update and only a held direction makes it walking
            // again, so releasing the key stops the walk at once.
            GameState.frame = 0;
            if (GameState.idleTimer > 0)
                GameState.idleTimer--;

            if (leftPressed) {
                // A walk cycle runs frameTimer 16 down to 1 and restarts at 16, so the walk frames
                // in drawPlayer keep cycling while a key is held.
                if (GameState.frameTimer == 0)
                    GameState.frameTimer = 16;
                GameState.frame = 2;
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                if (GameState.facing == 1)
                    GameState.facing = 0;
                // Walking left moves 4 px while posX is above 1 and does not scroll the map back.
                if (GameState.posX > 1) {
                    GameState.posX -= 4;
                    scrollPos += 4;
                }
            } else if (rightPressed) {
                if (GameState.frameTimer == 0)
                    GameState.frameTimer = 16;
                GameState.frame = 2;
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                if (GameState.facing == 0)
                    GameState.facing = 1;
                // Walking right scrolls the map instead of moving once the player reaches
                // screenWidth / 2 - width / 2. When -offset lands on a multiple of 176 (176, 352,
                // 528, 704), scrolling locks and that screen's wave size is loaded; passing 800,
                // first at 804, ends the stage.
                if (stageStarted && GameState.posX >= screenWidth / 2 - GameState.width / 2) {
                    stageMap.offset -= 4;
                    scrollPos = stageMap.offset;
                    if (-stageMap.offset % screenWidth == 0) {
                        stageStarted = false;
                        if (stageNumber == 1)
                            remainingSpawns = waveSizeStage1[-stageMap.offset / screenWidth];
                        else if (stageNumber == 2)
                            remainingSpawns = waveSizeStage2[-stageMap.offset / screenWidth];
                        else if (stageNumber == 3)
                            remainingSpawns = waveSizeStage3[-stageMap.offset / screenWidth];
                        spawnCountdown = remainingSpawns;
                    }
                    // Stages 1 and 2 go to the stage-complete screen and stage 3 to the win
                    // screen, each held for 100 updates.
                    if (-stageMap.offset > 800 && stageNumber == 1) {
                        screenState = 4;
                        stageWaitTimer = 100;
                    } else if (-stageMap.offset > 800 && stageNumber == 2) {
                        screenState = 4;
                        stageWaitTimer = 100;
                    } else if (-stageMap.offset > 800 && stageNumber == 3) {
                        screenState = 2;
                        winWaitTimer = 100;
                    }
                } else if (GameState.posX < screenWidth - 32
                        || (stageStarted && GameState.posX < screenWidth / 2 - GameState.width / 2)) {
                    GameState.posX += 4;
                    scrollPos -= 4;
                }
            } else if (upPressed) {
                if (GameState.frameTimer == 0)
                    GameState.frameTimer = 16;
                GameState.frame = 2;
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                // Vertical walking moves 4 px per update, upward only while bottomY is above 105
                // and downward only while it is below screenHeight - 40.
                if (GameState.bottomY > 105)
                    GameState.bottomY -= 4;
                climbing = true;
                climbTimer = 10;
            } else if (downPressed) {
                if (GameState.frameTimer == 0)
                    GameState.frameTimer = 16;
                GameState.frame = 2;
                if (GameState.frameTimer > 0)
                    GameState.frameTimer--;
                if (GameState.bottomY < screenHeight - 40)
                    GameState.bottomY += 4;
            } else if (okPressed) {
                // OK is one-shot: it gives a plain attack for 12 updates, or the finisher once
                // comboCount has reached 12.
                okPressed = false;
                if (GameState.comboCount < 12)
                    GameState.frame = 1;
                else if (!guarding)
                    GameState.frame = 5;
                GameState.frameTimer = 12;
            } else if (key0Pressed) {
                key0Pressed = false;
                // Key 0 starts the 19-update jump whose arc is described above.
                GameState.frame = 3;
                GameState.frameTimer = 19;
                GameState.jumpVelocity = -10;
            }

            // These checks follow the movement chain, so a queued 9, 7, 1 or 3 press replaces
            // whatever frame was picked in this update, and when several are queued the last one
            // wins. The special also needs 45 qi, so a full 90 pays for two.
            if (key9Pressed && GameState.qi >= 45) {
                key9Pressed = false;
                GameState.frame = 9;
                GameState.frameTimer = 17;
                GameState.jumpVelocity = -10;
                GameState.qi -= 45;
            }
            if (key7Pressed) {
                key7Pressed = false;
                GameState.frame = 13;
                GameState.frameTimer = 10;
                GameState.jumpVelocity = -10;
            }
            if (key1Pressed) {
                key1Pressed = false;
                GameState.frame = 10;
                GameState.frameTimer = 19;
                GameState.jumpVelocity = -10;
            }
            if (key3Pressed) {
                key3Pressed = false;
                GameState.frame = 11;
                GameState.frameTimer = 19;
                GameState.jumpVelocity = -10;
            }
        }
        if (GameState.bottomY + 15 > hurdles[0].y + itemImages[hurdles[0].z].getHeight())
            playerBelowHurdle = true;
        else
            playerBelowHurdle = false;
    }

    /**
     * Runs the enemy side of an update: while scrolling is locked it spawns the wave and reopens
     * scrolling once remainingSpawns is 0; then, for each live enemy, it spaces it from the
     * previous slot, resolves spark, player and contact hits, ends or advances its
     * animTimer-driven state, walks it, and lands its attacks on the player.
     */
    private void updateEnemies() {
        if (!stageStarted) {
            if (remainingSpawns == 0)
                stageStarted = true;
            // One enemy is spawned per update while spawnCountdown lasts; the table index is the
            // screen count -offset / screenWidth, e.g. 2 at offset -352.
            if (spawnCountdown > 0) {
                if (stageNumber == 1)
                    spawnWave(enemyTypeStage1[-stageMap.offset / screenWidth],
                            waveSizeStage1[-stageMap.offset / screenWidth]);
                else if (stageNumber == 2)
                    spawnWave(enemyTypeStage2[-stageMap.offset / screenWidth],
                            waveSizeStage2[-stageMap.offset / screenWidth]);
                else if (stageNumber == 3)
                    spawnWave(enemyTypeStage3[-stageMap.offset / screenWidth],
                            waveSizeStage3[-stageMap.offset / screenWidth]);
            }
        }
        // During any action idleTimer is 0 (see updatePlayer), so the flag is cleared here. Only
        // contact later in this loop sets it again, so comboCount below grows only on updates that
        // connect.
        if (GameState.idleTimer == 0)
            GameState.hitConnected = false;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].type == 0)
                continue;
            Enemy e = enemies[i];
            // An enemy closer than 45 px in x to the previous slot is pushed 1 px, or 11 px near
            // the screen edges, and one closer than 65 px in y jitters by 1 px; this spacing is
            // skipped while remainingSpawns is 1.
            if (remainingSpawns != 1 && i != 0) {
                if (Math.abs(enemies[i - 1].posX - enemies[i].posX) < 45) {
                    if (enemies[i].facing == 0) {
                        enemies[i].posX++;
                        if (enemies[i].posX < 60)
                            enemies[i].posX += 10;
                    } else {
                        enemies[i].posX--;
                        if (enemies[i].posX > screenWidth - 60)
                            enemies[i].posX -= 10;
                    }
                }
                if (Math.abs(enemies[i - 1].posY - enemies[i].posY) < 65) {
                    enemies[i].posY = frameCounter % 2 == 1 ?
                            enemies[i].posY - 1 : enemies[i].posY + 1;
                }
            }
            // When the player's bottomY + height exceeds the enemy's posY + height,
            // enemyBehindPlayer is set and paint draws the player before the enemies in a shared
            // row; type 5 uses a margin 30 px larger.
            if (GameState.bottomY + GameState.height > e.posY + e.height)
                enemyBehindPlayer = true;
            else
                enemyBehindPlayer = false;
            if (e.type == 5) {
                if (GameState.bottomY + GameState.height + 30 > e.posY + e.height)
                    enemyBehindPlayer = true;
                else
                    enemyBehindPlayer = false;
            }
            if (e.posY + 15 > hurdles[0].y + itemImages[hurdles[0].z].getHeight())
                enemyBelowHurdle = true;
            else
                enemyBelowHurdle = false;
            hitRangeX = 60;
            if (GameState.frame == 9) {
                hitRangeX = 400;
                attackRangeY = 80;
            } else {
                attackRangeY = 10;
            }
            // 火花扫伤检测
            if (e.posY - 40 < sparkY && e.posY + 30 > sparkY
                    && Math.abs(e.posX - sparkX) < 40) {
                // The spark hits only an enemy on the side facingLeft points to, for 10 damage,
                // and clearing sparkActive lets paint zero its position; an enemy in recoil state
                // 4 takes no damage.
                if (facingLeft && GameState.posX > e.posX) {
                    sparkActive = false;
                    if (e.animState != 4) {
                        e.health -= 10;
                        if (e.health <= 0) {
                            e.animState = 7;
                            e.animTimer = 15;
                        } else {
                            enemyHit = true;
                            hitIndex = i;
                            e.animTimer = 20;
                            e.animState = 6;
                            targetEnemy = i;
                        }
                    }
                } else if (!facingLeft && GameState.posX < e.posX) {
                    sparkActive = false;
                    if (e.animState != 4) {
                        e.health -= 10;
                        if (e.health <= 0) {
                            e.animState = 7;
                            e.animTimer = 15;
                        } else {
                            enemyHit = true;
                            hitIndex = i;
                            e.animTimer = 20;
                            e.animState = 6;
                            targetEnemy = i;
                        }
                    }
                }
            }
            // 玩家攻击命中
            if (Math.abs(e.posY - GameState.bottomY) < attackRangeY
                    && Math.abs(e.posX - GameState.posX) < hitRangeX
                    && e.animState != 7 && e.animState != 6
                    && e.posX < GameState.posX + GameState.width
                    && e.posX + enemies[i].width > GameState.posX
                    && e.posY < GameState.bottomY + GameState.height
                    && e.posY + enemies[i].height > GameState.bottomY
                    && ((GameState.facing == 1 && e.posX >= GameState.posX)
                    || (GameState.facing == 0 && e.posX <= GameState.posX + 10))) {
                // A plain attack deals damage on every update the boxes overlap while the enemy is
                // not recoiling. The recoil state 4 with timer 3 that follows blocks the next
                // hits, so damage lands about every four updates. Type 3 counters at once one time
                // in three and type 5 half the time, by entering attack state 1 instead.
                if (GameState.frame == 1) {
                    GameState.hitConnected = true;
                    if (e.animState != 4) {
                        e.health -= GameState.damage;
                        if (e.health <= 0) {
                            e.animState = 7;
                            e.animTimer = 15;
                        } else {
                            e.animTimer = 3;
                            if (e.type == 5 || e.type == 3) {
                                if (e.type == 3) {
                                    if ((random.nextInt() >>> 1) % 3 == 0)
                                        e.animState = 1;
                                    else
                                        e.animState = 4;
                                } else {
                                    if ((random.nextInt() >>> 1) % 2 == 0)
                                        e.animState = 1;
                                    else
                                        e.animState = 4;
                                }
                            } else {
                                e.animState = 4;
                            }
                            targetEnemy = i;
                        }
                    }
                } else if ((GameState.frame == 5 || GameState.frame == 8) && GameState.frameTimer == 1) {
                    // Frames 5 and 8 hit only on their last update, when frameTimer is 1, and push
                    // the enemy 10 px back from the way it faces.
                    if (e.animState != 4) {
                        e.health -= GameState.damage;
                        if (e.health <= 0) {
                            e.animState = 7;
                            e.animTimer = 15;
                        } else {
                            e.animTimer = 20;
                            e.animState = 6;
                            e.knockback = -3;
                            if (e.facing == 1)
                                e.posX -= 10;
                            else
                                e.posX += 10;
                        }
                        targetEnemy = i;
                    }
                } else if (GameState.frame == 9 && GameState.frameTimer == 1) {
                    // The frame 9 special does no damage here; its damage comes from drawEnemy
                    // when the special starts. This branch only staggers the enemy or finishes one
                    // already at 0 health.
                    if (e.animState != 4) {
                        if (e.health <= 0) {
                            e.animState = 7;
                            e.animTimer = 15;
                        } else {
                            e.animTimer = 20;
                            e.animState = 6;
                            e.knockback = -3;
                            if (e.facing == 1)
                                e.posX -= 10;
                            else
                                e.posX += 10;
                        }
                        targetEnemy = i;
                    }
                }
            }
            // A plain attack that comes within reach also counts as connecting without box
            // overlap: within 50 px in y and 30 px in x, or 20 px when the enemy's facing is 0. An
            // enemy in knock-back sets guarding and becomes the target, and one at 0 health starts
            // dying.
            if ((e.facing == 1
                    && Math.abs(e.posY - GameState.bottomY) < 50
                    && Math.abs(e.posX - GameState.posX) < 30
                    || e.facing == 0
                    && Math.abs(e.posY - GameState.bottomY) < 50
                    && Math.abs(e.posX - GameState.posX) < 20)
                    && GameState.frame == 1) {
                GameState.hitConnected = true;
                if (e.animState == 6) {
                    guarding = true;
                    targetEnemy = i;
                } else
                    guarding = false;
                if (e.health <= 0) {
                    e.animState = 7;
                    e.animTimer = 15;
                }
            }
            // The key 7 move (frame 13) hits only on its last update, when frameTimer is 1.
            if (e.animState != 7 && e.animState != 6
                    && e.posX < GameState.posX + GameState.width
                    && e.posX + e.width > GameState.posX
                    && e.posY < GameState.bottomY + GameState.height
                    && e.posY + e.height > GameState.bottomY
                    && ((GameState.facing == 1 && e.posX >= GameState.posX)
                    || (GameState.facing == 0 && e.posX <= GameState.posX))
                    && GameState.frame == 13
                    && GameState.frameTimer == 1
                    && e.animState != 4) {
                e.health -= GameState.damage;
                if (e.health <= 0) {
                    e.animState = 7;
                    e.animTimer = 15;
                } else {
                    e.animTimer = 20;
                    e.animState = 6;
                    e.knockback = -3;
                }
                targetEnemy = i;
            }
            // When animTimer reaches 0 the current state ends: a knock-back slides the enemy 8 px
            // in the player's facing direction and 1 px down, and a dying enemy frees its slot and
            // counts down remainingSpawns. A new state is then drawn from r in 0..9: 0-1 stand and
            // 2-6 walk, each for 20 updates, and 7-9 attack for 9, with type 5 using state 9 for 7
            // and 8.
            if (e.animTimer == 0) {
                if (e.animState == 6) {
                    if (GameState.facing == 1) {
                        e.posX += 8;
                        if (e.posY < screenHeight - 75)
                            e.posY++;
                    } else {
                        e.posX -= 8;
                        if (e.posY < screenHeight - 75)
                            e.posY++;
                    }
                } else if (e.animState == 7) {
                    e.type = 0;
                    remainingSpawns--;
                }
                int r = (random.nextInt() >>> 1) % 10;
                if (r < 2) {
                    e.animState = 0;
                    e.animTimer = 20;
                } else if (r < 7) {
                    e.animState = 2;
                    e.animTimer = 20;
                } else if (r < 10) {
                    if (e.type != 5) {
                        e.animState = 1;
                        e.animTimer = 9;
                    } else {
                        if (r > 8) {
                            e.animState = 1;
                            e.animTimer = 9;
                        } else {
                            e.animState = 9;
                            e.animTimer = 9;
                        }
                    }
                }
            } else {
                // Walking: when r is above 3 the enemy closes in by 3 px if more than 20 px away
                // in x, turning to face the player; when r is below 7 it steps 1 px in y, up when
                // the player is higher and posY is above 80, otherwise down while posY is below
                // screenHeight - 75.
                if (e.animState == 2) {
                    int r = (random.nextInt() >>> 1) % 10;
                    if (r > 3) {
                        if (GameState.posX + 20 < e.posX) {
                            e.posX -= 3;
                            e.facing = 0;
                        } else if (GameState.posX > e.posX + 20) {
                            e.posX += 3;
                            e.facing = 1;
                        }
                    }
                    if (r < 7) {
                        if (GameState.bottomY < e.posY && e.posY > 80)
                            e.posY--;
                        else if (e.posY < screenHeight - 75)
                            e.posY++;
                    }
                } else if (e.animState != 0) {
                    // Recoil drifts the enemy 1 px per update against its facing.
                    if (e.animState == 4) {
                        if (e.facing == 0) {
                            e.posX++;
                        } else {
                            e.posX--;
                        }
                    } else if (e.animState == 0) {
                        if (i == hitIndex) {
                            guarding = false;
                        }
                    } else if (e.animState == 4) {
                        if (e.facing == 0) {
                            e.posX++;
                        } else {
                            e.posX--;
                        }
                    } else if (e.animState == 1) {
                        if (GameState.frame != 9) {
                            // An attack lands only at animTimer 5, mid-swing, and only while the
                            // player is not in the special; the overlap and side tests use the
                            // player's facing. It deals twice the enemy's damage, e.g. 24 for type
                            // 2, except type 5, which deals none, and puts the player into hurt
                            // frame 4 for 6 updates.
                            if (e.animTimer == 5
                                    && e.posX < GameState.posX + GameState.width
                                    && e.posX + e.width > GameState.posX
                                    && e.posY < GameState.bottomY + GameState.height
                                    && e.posY + e.height > GameState.bottomY
                                    && ((GameState.facing == 1 && e.posX >= GameState.posX)
                                    || (GameState.facing == 0 && e.posX <= GameState.posX))) {
                                if (e.type != 5)
                                    GameState.health -= e.damage * 2;
                                // A jump cut short lands at once: its remaining steps,
                                // jumpVelocity + 1 through 9, sum to jumpHeight - jumpVelocity *
                                // (jumpVelocity + 1) / 2. Only the jump frames (3, 8, 10, 11) step
                                // jumpVelocity, so only they land.
                                if (GameState.frame == 3 || GameState.frame == 8
                                        || GameState.frame == 10 || GameState.frame == 11) {
                                    GameState.bottomY += GameState.jumpHeight - GameState.jumpVelocity * (GameState.jumpVelocity + 1) / 2;
                                    GameState.jumpVelocity = 9;
                                }
                                GameState.frame = 4;
                                GameState.frameTimer = 6;
                                // At zero or below, the hurt frame is replaced by death frame 7
                                // for 40 updates, after which updatePlayer calls useContinue.
                                if (GameState.health <= 0) {
                                    GameState.frame = 7;
                                    GameState.frameTimer = 40;
                                }
                            }
                        }
                    } else if (e.animState == 6) {
                        // A knock-back drifts here only while animTimer is above 45.
                        if (e.animTimer > 45) {
                            e.knockback++;
                            if (e.facing == 1)
                                e.posX--;
                            else
                                e.posX++;
                        }
                    } else if (e.animState == 7) {
                    }
                }
                // Only this branch counts the timer down, and it runs only when the timer is not
                // 0, so the countdown stops at 0 and the next update ends the state.
                e.animTimer--;
            }
        }
        // comboCount counts connecting updates. At 12 or more, the next OK press gives frame 5
        // instead of a plain attack, and frame 5 resets comboCount to 0 when it ends.
        if (GameState.hitConnected)
            GameState.comboCount++;
        else
            GameState.comboCount = 0;
    }

    /**
     * Creates one enemy for the current wave and counts it off spawnCountdown, including when
     * spawnEnemy finds no free slot. Stage 3 uses the table's type; other stages pick a random
     * type from 1 to 3.
     */
    private void spawnWave(int type, int waveSize) {
        if (stageNumber == 3) {
            spawnCountdown--;
            spawnEnemy(type);
        } else {
            spawnCountdown--;
            spawnEnemy((random.nextInt() >>> 1) % 3 + 1);
        }
    }

    /**
     * Fills the first free slot (type 0) and returns it, or returns null when all ten are busy.
     * The enemy starts walking, facing 0, just off either side at x -50 or 176, on a random row
     * from 100 to 219; its type sets health, damage and the width by height box used in the hit
     * tests.
     */
    private Enemy spawnEnemy(int type) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].type == 0) {
                enemies[i].posX = -50 + (random.nextInt() >>> 1) % 2 * (screenWidth + 50);
                enemies[i].posY = (random.nextInt() >>> 1) % 120 + screenHeight - 120;
                enemies[i].type = type;
                enemies[i].animState = 2;
                enemies[i].facing = 0;
                // A type outside 1 to 5 keeps whatever stats the slot last held.
                if (enemies[i].type == 1) {
                    enemies[i].health = 70;
                    enemies[i].maxHealth = 50;
                    enemies[i].damage = 10;
                    enemies[i].name = "军士";
                    enemies[i].width = 50;
                    enemies[i].height = 10;
                } else if (enemies[i].type == 2) {
                    enemies[i].health = 60;
                    enemies[i].maxHealth = 70;
                    enemies[i].damage = 12;
                    enemies[i].name = "红衣忍者";
                    enemies[i].width = 50;
                    enemies[i].height = 10;
                } else if (enemies[i].type == 3) {
                    enemies[i].health = 50;
                    enemies[i].maxHealth = 80;
                    enemies[i].damage = 13;
                    enemies[i].name = "悍匪";
                    enemies[i].width = 50;
                    enemies[i].height = 10;
                } else if (enemies[i].type == 4) {
                    enemies[i].health = 300;
                    enemies[i].maxHealth = 300;
                    enemies[i].damage = 14;
                    enemies[i].name = "藤田冈";
                    enemies[i].width = 90;
                    enemies[i].height = 25;
                } else if (enemies[i].type == 5) {
                    enemies[i].health = 300;
                    enemies[i].maxHealth = 300;
                    enemies[i].damage = 14;
                    enemies[i].name = "船长霍克";
                    enemies[i].width = 30;
                    enemies[i].height = 10;
                }
                return enemies[i];
            }
        }
        return null;
    }

    /**
     * Called when the death frame ends. Each call uses one of GameState.continues, which the HUD
     * shows as "X" + continues, and adds the stage number to damage, the damage per hit, e.g. 2
     * becomes 4 on stage 2. With none left it shows the lose screen.
     */
    private void useContinue() {
        if (GameState.continues > 0) {
            GameState.continues--;
            player = new GameState();
            GameState.damage += stageNumber;
            GameState.respawnTimer = 40;
        } else {
            // With no continues left, the lose screen shows for 100 updates before updateGame
            // returns to the menu.
            screenState = 3;
            loseWaitTimer = 100;
        }
    }

    /**
     * Draws the whole image mirrored left to right with its top-left corner at (x, y); the anchor
     * and direction arguments do not change the result, and every caller passes 0 and 1.
     */
    private static void drawRegionImage(Graphics g, Image img, int x, int y,
                                        int anchor, int direction) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                Sprite.TRANS_MIRROR, x, y, 0);
    }

    /**
     * Drops the stage's tile and back images and asks the VM to collect them before the next
     * stage's set loads, so the two sets need not be held together.
     */
    private void unloadStageImages() {
        for (int i = 0; i < tileImages.length; i++)
            tileImages[i] = null;
        backImage = null;
        System.gc();
    }

    /**
     * Stage art follows the names /t<stage><index>.png and /back<stage>.png; a failed load is only
     * printed.
     */
    private void loadStage2Images() {
        try {
            for (int i = 0; i < tileImages.length; i++)
                tileImages[i] = Image.createImage("/t2" + i + ".png");
            backImage = Image.createImage("/back2.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as loadStage2Images, with the stage 3 files.
     */
    private void loadStage3Images() {
        try {
            for (int i = 0; i < tileImages.length; i++)
                tileImages[i] = Image.createImage("/t3" + i + ".png");
            backImage = Image.createImage("/back3.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts everything back for a new game: stage 1 art and map, the title screen, the player's
     * GameState start values (bottomY 132, health 100, 2 continues, damage 2, qi 0), cleared waits
     * and pause, the 60-second clock and the hurdle positions.
     */
    private void resetStage() {
        try {
            for (int i = 0; i < tileImages.length; i++)
                tileImages[i] = Image.createImage("/t1" + i + ".png");
            backImage = Image.createImage("/back1.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        screenState = 0;
        stageNumber = 1;
        stageMap = new TileMap("" + stageNumber + ".map");
        GameState.facing = 1;
        GameState.posX = 0;
        GameState.bottomY = 90 + 3 * 14;
        GameState.health = 100;
        GameState.continues = 2;
        GameState.damage = 2;
        GameState.width = 45;
        GameState.height = 13;
        GameState.frame = 0;
        GameState.respawnTimer = 40;
        loseWaitTimer = 0;
        winWaitTimer = 0;
        stageWaitTimer = 0;
        rightSoftPressed = false;
        paused = false;
        // Enemies are moved off screen to (-100, -100) in the dying state with 0 health.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].animTimer = 0;
            enemies[i].posX = -100;
            enemies[i].posY = -100;
            enemies[i].health = 0;
            enemies[i].animState = 7;
        }
        hurdles[0].z = 0;
        hurdles[0].x = 250;
        hurdles[0].y = 0;
        hurdles[1].z = 0;
        hurdles[1].x = 110;
        hurdles[1].y = 100;
        hurdles[2].z = 0;
        hurdles[2].x = 400;
        hurdles[2].y = 60;
        resetCounter = 0;
        tipsIndex = 0;
        timeLeft = 60;
        GameState.qi = 0;
    }
}
