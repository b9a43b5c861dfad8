/*
 * Shows a start-up sequence, then hands over to the menu. The private constructor starts a thread
 * that raises progress by one about every 50 ms and repaints after each step. paint chooses what
 * to draw from progress alone: the logo below 20, a second image below 40 and a growing bar below
 * 100. At 100 it releases the images and makes the menu current, so the hand-over runs from the
 * final repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash Screen 欢迎画面: Logo和进度条等
 */
public class SplashCanvas extends Canvas implements Runnable {
    private static SplashCanvas instance;
    private Font font;
    private Image spImage;
    private Image logoImage;
    // 载入条框架
    private Image progressFrame;

    private Thread loaderThread;
    private int progress;

    /**
     * 获取单例.
	 */
    public static synchronized SplashCanvas getInstance() {
		if (instance == null) {
			instance = new SplashCanvas();
		}
		return instance;
	}

    private SplashCanvas() {
    	//全屏
        setFullScreenMode(true);
        // 设置字体
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        loaderThread = new Thread(this);
        loaderThread.start();
        
        try {
            logoImage = Image.createImage("/40logo.png");
          progressFrame = Image.createImage("/cp.png");
          spImage=Image.createImage("/sp.png");
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }

    }

    public void paint(Graphics g) {
        g.setFont(font);
        clearScreen(g);
        // Progress 1-19 keeps the logo up for about the first second, 20-39 shows the second
        // image, and later values show the bar.
        if (progress < 20) {
            g.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (getHeight() - logoImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
        }else if (progress < 40) {
            g.drawImage(spImage, (getWidth() - spImage.getWidth()) / 2-5, (getHeight() - spImage.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
            g.setColor(0,255,0);
        }
        else if (progress < 100) {
        	g.setColor(0,0,255);
        	g.drawString("加载中...",60,180,Graphics.TOP|Graphics.LEFT);
        	g.setColor(0,255,0);

            // The outline sits 10 pixels below where the frame image would be centred, is as wide
            // as that image and is 8 pixels high. The image itself is used only for its size.
            g.drawRect((getWidth() - progressFrame.getWidth()) / 2,(getHeight() - progressFrame.getHeight()) / 2+progressFrame.getHeight()+10,
            			progressFrame.getWidth(), 8);            

            // 填充载入条
            g.setColor(0xFFA800);
            // Inset by one pixel and progress pixels wide, so the fill grows from 40 to 99 pixels
            // during this stage.
            g.fillRect((getWidth() - progressFrame.getWidth()) / 2+1, (getHeight() - progressFrame.getHeight()) / 2+progressFrame.getHeight()+11,
					progress,6);
            
        } else {
            // The images are released and garbage collection is requested before the menu canvas
            // is built, because its constructor loads its own images.
            logoImage = null;
       		spImage = null;   		
            progressFrame=null;          
            System.gc();
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
        }
    }

    private void clearScreen(Graphics g) {

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    public void run() {
        // The loop ends after the repaint at progress 100, whose paint hands over to the menu.
        while (progress < 100) {
            long cur = System.currentTimeMillis();

            progress++;
            // Only the increment comes before this check, so in practice each step sleeps 50 ms
            // and the 100 steps take about 5 seconds.
            if (System.currentTimeMillis() - cur < 50) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            repaint();
            serviceRepaints();
        }
    }
}
