/*
 * Renders a help screen with four pages chosen by the page field. Pages 3 and 4 are a two-entry
 * chooser that draws the highlighted entry in red. Page 1 lists the key bindings and page 2 shows
 * the story text. The private constructor starts a thread whose run repaints about every 25 ms, so
 * page changes made by keyPressed appear on the next frame without an explicit repaint. UP and
 * DOWN toggle the chooser, keys -6 and -5 open the highlighted page, and -7 goes from a content
 * page back to chooser page 4, or from the chooser to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HelpCanvas extends Canvas implements Runnable{

    private Font font;
    private int screenWidth;
    private int screenHeight;
    
    private static HelpCanvas instance;
    /**
     * Base y for page text; each page's lines are offset from it in 16-pixel steps.
     */
    private int topY=15;
    private Thread thread;
    // 1: 按键说明, 2: 游戏描述, 3/4: 选择菜单
    private int page=3;

    /**
     * Synchronized, and the constructor is private, so only one instance and one repaint thread
     * are created.
     */
    public static synchronized HelpCanvas getInstance() {
        if (instance == null) {
            instance = new HelpCanvas();
        }
        return instance;
    }

    private HelpCanvas() {
     
        // Go full screen
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Started before font is assigned; paint passes font to setFont as it stands at that
        // moment.
        thread=new Thread(this);
        thread.start();
        // Set the font
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);
        // Only the constructor sets the page, so reopening help from the menu shows the chooser
        // page it was left on, since -7 leaves only from page 3 or 4.
        page=3;

    }
    
    /**
     * Each frame clears to black, then draws only the branch for the current page; any other page
     * value leaves a blank screen.
     */
    public void paint(Graphics g) { 
      
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        if(page==1){ 
        g.drawString("帮助", screenWidth / 2, topY-14, Graphics.HCENTER | Graphics.TOP);
        // A fixed 176x220 clip, matching the hard-coded centre x of 88 and the back label at
        // 143,200 used on every page.
        g.setClip(0,0,176,220);
        g.drawString("绝招需要一半以上气", 4, topY+16, Graphics.LEFT | Graphics.TOP);
        g.drawString("上键或数字2：向上移动", 4, topY+32, Graphics.LEFT | Graphics.TOP);
        g.drawString("左键或数字4：向左移动", 4, topY+48, Graphics.LEFT | Graphics.TOP);
        g.drawString("右键或数字6：向右移动", 4, topY+64, Graphics.LEFT | Graphics.TOP);
        g.drawString("下键或数字8：向下移动", 4, topY+80, Graphics.LEFT | Graphics.TOP);
        g.drawString("确定键或数字5：攻击", 4, topY+96, Graphics.LEFT | Graphics.TOP);
        g.drawString("0键:跳 原地不动:攒气", 4, topY+112, Graphics.LEFT | Graphics.TOP);
        g.drawString("数字7键:踢腿", 4, topY+128, Graphics.LEFT | Graphics.TOP);
        // Keeps the 16-pixel spacing: with topY 15, this line and the next two land at y 159, 175
        // and 191.
        g.drawString("数字9键：绝招(血减10)", 4, topY+128+16, Graphics.LEFT | Graphics.TOP); 
        g.drawString("数字1键：左跳击", 4, topY+128+32, Graphics.LEFT | Graphics.TOP); 
        g.drawString("数字3键：右跳击", 4, topY+128+48, Graphics.LEFT | Graphics.TOP); 
        g.drawString("", 4, topY+128+64, Graphics.LEFT | Graphics.TOP); 
        g.drawString("返回", 143, 200, Graphics.LEFT | Graphics.TOP);
     
        }
        
        else if(page==2){          
            g.drawString("帮助", screenWidth / 2, topY-14, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0,0,176,220);
            g.drawString("游戏描述", 88, topY+5, Graphics.HCENTER | Graphics.TOP);
            g.drawString("在繁华的大都市中，有一", 88, topY+32, Graphics.HCENTER | Graphics.TOP);
            g.drawString("条罕为人知的道路，它通", 88, topY+48, Graphics.HCENTER | Graphics.TOP);
            g.drawString("向罪恶的深巷。这里几乎", 88, topY+64, Graphics.HCENTER | Graphics.TOP);
            g.drawString("与世隔绝，住着都是地痞", 88, topY+80, Graphics.HCENTER | Graphics.TOP);
            g.drawString("流氓，他们已经被政府遗", 88, topY+80+16, Graphics.HCENTER | Graphics.TOP);
            g.drawString("弃。我们的主人公决定用", 88, topY+80+32, Graphics.HCENTER | Graphics.TOP);
            g.drawString("自己的力量去拯救这个地", 88, topY+80+48, Graphics.HCENTER | Graphics.TOP);
            g.drawString("方，他要做到的就是打败", 88, topY+80+48+16, Graphics.HCENTER | Graphics.TOP);
            g.drawString("这里的黑暗势力。      ", 88, topY+80+48+32, Graphics.HCENTER | Graphics.TOP);
            g.drawString("", 88, topY+80+80, Graphics.HCENTER | Graphics.TOP);
            g.drawString("返回", 143, 200, Graphics.LEFT | Graphics.TOP);
        	
        }else if(page==3){       
        	 g.drawString("帮助", screenWidth / 2, topY-14, Graphics.HCENTER | Graphics.TOP);
             g.setClip(0,0,176,220);
             g.setColor(0xFF0000);
             // The two entries sit around mid-screen; on a 220-pixel screen they are at y 90 and
             // 120. Red marks the entry that -6 or -5 will open.
             g.drawString("按键说明", 88, screenHeight / 2-20, Graphics.HCENTER | Graphics.TOP);
             g.setColor(0xFFFFFF);
             g.drawString("游戏描述", 88, screenHeight / 2+10, Graphics.HCENTER | Graphics.TOP);
             g.setColor(0xFFFFFF);
             g.drawString("确定", 2, 200, Graphics.LEFT | Graphics.TOP);
             g.drawString("返回", 143, 200, Graphics.LEFT | Graphics.TOP);
	    }else if(page==4){       
       	 g.drawString("帮助", screenWidth / 2, topY-14, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0,0,176,220);
            g.setColor(0xFFFFFF);
            g.drawString("按键说明", 88, screenHeight / 2-20, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFF0000);
            g.drawString("游戏描述", 88, screenHeight / 2+10, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.drawString("确定", 2, 200, Graphics.LEFT | Graphics.TOP);
            g.drawString("返回",143, 200, Graphics.LEFT | Graphics.TOP);
	    }
        
    }
    
    /**
     * Raw soft-key codes are checked first, and only other keys fall through to getGameAction. The
     * page change shows on the thread's next repaint.
     */
    public void keyPressed(int keyCode) {    
        
        if (keyCode == -7) {
          
            // Set on every -7 press, even one that only returns to the chooser, so the menu's
            // selection points at its help entry when the menu is shown again.
            MenuCanvas.selectedIndex=1;
            if(page==3||page==4){
            KingoffMidlet.display.setCurrent(MenuCanvas.getInstance());
            }else if(page==1||page==2){
            	// Both content pages return to page 4. After reading the key help, the chooser
            	// therefore highlights the story entry rather than the one just viewed.
            	page=4;
            } 
        }else if (keyCode == -6||keyCode ==-5) {
            // On pages 1 and 2 these keys do nothing.
            if (page == 3) {
                page = 1;
            }else if(page==4){
            	page=2;
            }
        }else{
        // Moves only between chooser pages 3 and 4, with no wrap-around; on content pages UP and
        // DOWN are ignored.
        if (getGameAction(keyCode) == Canvas.DOWN) {
            if (page == 3) {
                page = 4;
            }
        }else
        if (getGameAction(keyCode) == Canvas.UP) {
            if (page == 4) {
                page = 3;
            }
        }
          
         
        }
    }       

    /**
     * Never ends. serviceRepaints blocks until the pending paint has finished, so each pass draws
     * at most one frame.
     */
    public void run() {
        while(true){
        long cur=System.currentTimeMillis();
        
        repaint();
        serviceRepaints();
        
         // Measures the time spent repainting. If it took under 25 ms, the thread sleeps a full 25
         // ms rather than the remainder; otherwise it loops at once.
         if(System.currentTimeMillis()-cur<25)
            try{
                Thread.sleep(25);  
            }catch(InterruptedException e){
                e.printStackTrace();
            }
       }
    
        
    }

}
