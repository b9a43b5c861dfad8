/*
 * Runs the main menu as one canvas, with a thread that repaints every ~50 ms while running is
 * true. The selected entry is shown by sliding a strip image behind a 13-pixel window, with
 * cursorY giving the strip's position and selectedIndex the matching menuItems index. keyPressed
 * keeps these two in step as it moves, wraps and skips whichever sound row does not apply, and
 * activateItem acts on selectedIndex. Clearing running ends the thread, which then destroys the
 * MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu Scene 继承Canvse需实现一个单例，要实现游戏开启动画线程，须继承Runnable，
 * 继承Runnable，需实现run方法。
 */
public class MenuCanvas extends Canvas implements Runnable {
    private static MenuCanvas instance;

    private Font font;

    /**
     * running is cleared by the exit item; the thread then leaves its loop and ends the MIDlet.
     */
    public static Thread animThread;
    public static boolean running;

    // 动画效果
    public int cursorX;
    /**
     * Chooses which 13-pixel row of menuImage shows through the window: 166 shows row 0, and each
     * step 13 lower shows the next row, down to 88 for row 6.
     */
    public static int cursorY;
    /**
     * Must satisfy index = (166 - cursorY) / 13. The help and about screens set it before
     * returning here.
     */
    public static int selectedIndex;

    // 菜单数组属性
    private String[] menuItems;

    // 尺寸
    private int screenWidth;
    private int screenHeight;
    private int backgroundColor;
    private int textColor;
    private int itemSpacing;

    // 状态属性

    public static boolean gameStarted; // 是否开始主游戏
    private boolean blink; // 动画效果

    // 图片变量
    private Image titleImage;
    private Image upImage;
    private Image arrowLeft;
    private Image arrowRight;
    private Image menuImage;

    /**
     * static method MenuCanvas是单例模式,原因为MenuCanvas实现了Runnable接口 .
     */
    public static synchronized MenuCanvas getInstance() {
        if (instance == null) {
            instance = new MenuCanvas();
        }
        return instance;
    }

    private MenuCanvas() {

    	//全屏模式
        setFullScreenMode(true);
        // 设置字体
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,Font.SIZE_SMALL);

        // 启动Menu
        running = true;
        animThread = new Thread(this);
        animThread.start();
        screenWidth = getWidth();
        screenHeight = getHeight();

        // 各属性初始化
        gameStarted = false;
        // Index 0 matches the starting cursorY of 166, which is the first row.
        selectedIndex = 0;
        backgroundColor = 0x000000;
        textColor = 0xFFFFFF;
        itemSpacing =10;

        // 动画效果
        cursorY = 166;
        cursorX = 90;
        
        // 菜单
        menuItems = new String[] { "开始游戏", "游戏帮助", "关于游戏", "声音开启", "声音关闭", "退出游戏", "返回游戏" };

        try {
           
            titleImage = Image.createImage("/title.png");

            // 添加动画效果
            upImage = Image.createImage("/up.png");
            // The up image holds two 8x13 arrow frames side by side, which are cut out here.
            arrowLeft = Image.createImage(upImage, 0, 0, 8, 13, 0);
            arrowRight = Image.createImage(upImage, 8, 0, 8, 13, 0);
            menuImage=Image.createImage("/menu.png");  
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * paint方法.
     */
    protected void paint(Graphics g) {
        // Reset every frame because drawMenu narrows the clip to the menu window at the end of the
        // previous frame.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setFont(font);
        fillBackground(g);
        drawTitle(g);
        drawArrows(g);
        drawMenu(g);
        // upImage is needed only to cut the arrow frames, so the reference is dropped after
        // painting.
        upImage = null;
    }

    private void fillBackground(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawTitle(Graphics g) {

        // titleImage is released when a game starts and is reloaded here lazily. If the reload
        // fails, the title is simply skipped.
        if (titleImage == null) {
            try {
                titleImage = Image.createImage("/title.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        if (titleImage != null) {
            g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawArrows(Graphics g) {
        // Toggled on every paint, so the arrows appear on alternate frames and flash.
        blink = !blink;
        if (blink) {
            g.drawImage(arrowLeft, 46, 190, Graphics.LEFT | Graphics.TOP);
            g.drawImage(arrowRight, 118, 190, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawMenu(Graphics g) {
        // The image is drawn at x 60 and y cursorY+24. For example, cursorY 140 puts its top at
        // 164, so rows 26-38 (row 2) fall in the window at y 190.
        g.setClip(0, 190, 176, 13);
        g.drawImage(menuImage, cursorX-26-4,  cursorY+24,  Graphics.LEFT | Graphics.TOP);
    }
    /**
     * key事件.
     */
    public void keyPressed(int keyCode) {
        // Raw key codes are matched directly; '8' is the character code of the 8 key, which acts
        // like the select keys.
        switch (keyCode) {
        case -6:
        case -5:
            activateItem();
            break;

        case '8':
            activateItem();
            break;
        case -7:
            resumeGame();
            break;
        // 下一个菜单项，跳过当前无效的声音选项
        case -4:
            // With a game in progress, all seven rows are reachable: cursorY goes down to 88 and
            // the modulus is 7. Otherwise the last row is excluded: cursorY goes down to 101 and
            // the modulus is 6.
            if (gameStarted) {
                if (cursorY > 88) {
                    cursorY -= 13;
                    // Navigation reaches only one sound row. While sound is on, the row at 114
                    // (index 4) is stepped over; while it is off, the row at 127 (index 3). The
                    // extra increment keeps the index in step. Example: with sound on, cursorY 127
                    // and index 3, the row at 114 is skipped, so cursorY becomes 101 and the index
                    // 5.
                    if (GameCanvas.soundEnabled && cursorY==114) {
                    	selectedIndex++;
                        selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
                        cursorY -=13;
                    }
                    if (!GameCanvas.soundEnabled && cursorY==127) {
                    	selectedIndex++;
                        selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
                        cursorY -=13;
                    }
                    
                } else {
                    // Past the last row the cursor wraps to 166, and the increment and modulus
                    // below wrap the index to 0 in the same step, e.g. (6+1)%7 = 0.
                    cursorY = 166;
                }
                selectedIndex++;
                selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
            } else {
                if (cursorY > 101) {
                    cursorY -= 13;
                    if (GameCanvas.soundEnabled && cursorY==114) {
                    	selectedIndex++;
                        selectedIndex = (selectedIndex + menuItems.length-1) % (menuItems.length-1);
                        cursorY -=13;
                    }
                    if (!GameCanvas.soundEnabled && cursorY==127) {
                    	selectedIndex++;
                        selectedIndex = (selectedIndex + menuItems.length-1) % (menuItems.length-1);
                        cursorY -=13;
                    }
                } else {
                    cursorY = 166;
                }
                selectedIndex++;
                selectedIndex = (selectedIndex + menuItems.length -1) % (menuItems.length -1);
            }
            break;
        // 上一个菜单项
        case -3:
            // Mirrors -4: cursorY rises by 13 and wraps from 166 to the last reachable row, with
            // the same sound-row skip. Adding the length before the modulus keeps a decremented 0
            // from going negative, e.g. (-1+7)%7 = 6.
            if (gameStarted) {
                if (cursorY < 166) {
                    cursorY += 13;
                    if (GameCanvas.soundEnabled && cursorY==114) {
                    	selectedIndex--;
                        selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
                        cursorY +=13;
                    }
                    if (!GameCanvas.soundEnabled && cursorY==127) {
                    	selectedIndex--;
                        selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
                        cursorY +=13;
                    }
                } else {
                    cursorY = 88;
                }
                selectedIndex--;
                selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
            } else {
                if (cursorY < 166) {
                    cursorY += 13;
                    if (GameCanvas.soundEnabled && cursorY==114) {
                    	selectedIndex--;
                        selectedIndex = (selectedIndex + menuItems.length-1) % (menuItems.length-1);
                        cursorY +=13;
                    }
                    if (!GameCanvas.soundEnabled && cursorY==127) {
                    	selectedIndex--;
                        selectedIndex = (selectedIndex + menuItems.length-1) % (menuItems.length-1);
                        cursorY +=13;
                    }
                } else {
                    cursorY = 101;
                }
                selectedIndex--;
                selectedIndex = (selectedIndex + menuItems.length -1) % (menuItems.length -1);
            }
            break;
        }
    }

    private void activateItem() {
        // Acts on selectedIndex alone, so it must match the row that cursorY shows.
        int index = selectedIndex;

        switch (index) {
        case 0: {
            KingoffMidlet.display.setCurrent(GameCanvas.getInstance(false));
            // Dropped while the game screen is current; drawTitle reloads it when the menu paints
            // again.
            titleImage = null;
            break;
        }
        case 1: {
            KingoffMidlet.display.setCurrent(HelpCanvas.getInstance());
            break;
        }
        case 2: {
            KingoffMidlet.display.setCurrent(AboutCanvas.getInstance());
            break;
        }
        case 3: {
        	// Switches sound off and jumps to the other sound row, index 4 at 114, which the
        	// navigation skip rules now allow.
        	cursorY=114;
            if(gameStarted){
            selectedIndex++;
            selectedIndex = (selectedIndex + menuItems.length) % menuItems.length;
            }else{
            selectedIndex++;
            selectedIndex = (selectedIndex + menuItems.length-1) % (menuItems.length-1);	
            }
            GameCanvas.soundEnabled = false;
            break;
        }
        case 4: {
        	 // Switches sound on and moves back to index 3 at 127.
        	 cursorY=127;
             if(gameStarted){
             selectedIndex--;
             selectedIndex = (selectedIndex + menuItems.length ) % menuItems.length;
             }else{
             selectedIndex--;
             selectedIndex = (selectedIndex + menuItems.length-1) % (menuItems.length-1);	
             }
             GameCanvas.soundEnabled = true;
            break;
        }
        case 5: {
            // Ends the run loop, which then calls notifyDestroyed on the animation thread rather
            // than here.
            running = false;
            break;
        }
        case 6: {
            KingoffMidlet.display.setCurrent(GameCanvas.getInstance(true));
            titleImage = null;
            break;
        }
        }
    }

    /**
     * 返回已开始的游戏.
     */
    private void resumeGame() {
        if (gameStarted) {
            // Only a started game can be resumed; otherwise -7 does nothing.
            KingoffMidlet.display.setCurrent(GameCanvas.getInstance(true));
        }
    }

    /**
     * 实现Runnable接口.
     */
    public void run() {
        while (running) {

            long cur = System.currentTimeMillis();
            if (System.currentTimeMillis() - cur < 50) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 重绘屏幕
            repaint();
            serviceRepaints();
        }
        // Reached only after running is cleared. notifyDestroyed ends the MIDlet without calling
        // destroyApp.
        KingoffMidlet.midlet.notifyDestroyed();
    }

}
