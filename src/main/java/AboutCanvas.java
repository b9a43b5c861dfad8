import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AboutCanvas extends Canvas {

    private Font font;
    private int screenWidth;
    private int screenHeight;

    private static AboutCanvas instance;
    
    public static synchronized AboutCanvas getInstance() {
        if (instance == null) {
            instance = new AboutCanvas();
        }
        return instance;
    }

    /**
     * Creates the about screen.
     */
    public AboutCanvas() {

        // Go full screen
        setFullScreenMode(true);
        // Read once, after full-screen mode is requested; paint uses these cached values and does
        // not follow later size changes.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Set the font
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);

    }

    /**
     * Paints the screen
     * 
     * @param g Graphics object
     */
    public void paint(Graphics g) {

        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0xFFFFFF);
        g.drawString("关于", screenWidth/2, 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString("样例工作室", 4, 20, Graphics.LEFT | Graphics.TOP);
        g.drawString("公司网址 ", 4, 36, Graphics.LEFT | Graphics.TOP);
        g.drawString("http://www.sample-games.example", 4, 52, Graphics.LEFT | Graphics.TOP);
        g.drawString("客服电话:010-55500000", 4, 68, Graphics.LEFT | Graphics.TOP);
        g.drawString("客服邮箱：", 4, 84, Graphics.LEFT | Graphics.TOP);
        g.drawString("service@sample-games.example", 4, 100, Graphics.LEFT | Graphics.TOP);
        g.drawString(" ", 4, 116, Graphics.LEFT | Graphics.TOP);
        // Placed at fixed coordinates 143,200, independent of the cached screen size.
        g.drawString("返回", 143, 200, Graphics.LEFT | Graphics.TOP);

    }   

    public void keyPressed(int keyCode) {      
        
        // Compared as a raw key code, not through getGameAction; every other key is ignored.
        if (keyCode == -7) {
           
            // Set before switching so the menu's selection index matches the item that opened this
            // screen; the menu's cursorY is left as it was.
            MenuCanvas.selectedIndex=2;
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
        }
    }
}
