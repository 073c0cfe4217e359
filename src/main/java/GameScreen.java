/*
 * Runs the title screen. start loads three images and installs the screen on the canvas. refresh
 * is called once per frame and advances its timers by 80 on each call, and paintContent draws the
 * title, a blinking subtitle and a menu bar that shows and hides in turns. A key press resets the
 * idle count and, while the screen is active and no menu is open, opens the main menu. More than
 * 10000 without a key launches a scripted demo game. The lock keeps that launch, the menu opening
 * and painting from interleaving.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
   public static GameScreen instance;
   public Image titleImage;
   public Image subtitleImage;
   public Image menuBar;
   public int blinkTimer;
   public int cycleLength = 0;
   public boolean blinkOn;
   public BitmapFont font;
   private int cycleTimer = 0;
   private int elapsedTime = 0;
   private boolean showMenu;
   private boolean active;
   public Object lock = new Object();
   public boolean finished = false;

   public GameScreen() {
      instance = this;
   }

   public final void onAction() {
      synchronized(this.lock) {
         if(!this.finished) {
            MenuController.showMainMenu();
         }

      }
   }

   public final void handleKey(int key) {
      this.elapsedTime = 0;
      if(this.active && MenuController2.depth == 0) {
         this.onAction();
      }

   }

   public final boolean refresh() {
      super.refresh();
      // While a menu is open or the state is -1, no timer advances, so neither the demo countdown
      // nor the blinking runs.
      if(MenuController2.depth > 0 || MenuController2.state == -1) {
         return false;
      } else {
         this.cycleTimer += 80;
         // The bar stays up for 2000 and down for cycleLength. cycleLength is still 0 on the first
         // call, so that call turns the bar on at once; it is then set to 4000.
         if(this.cycleTimer > (this.showMenu?2000:this.cycleLength)) {
            this.showMenu = !this.showMenu;
            this.cycleTimer = 0;
         }

         if(this.cycleLength == 0) {
            this.cycleLength = 4000;
         }

         this.blinkTimer += 80;
         if(this.blinkTimer > 500) {
            this.blinkTimer = 0;
            this.blinkOn = !this.blinkOn;
         }

         this.elapsedTime += 80;
         // More than 10000 means 126 calls in a row without a key.
         if(this.elapsedTime > 10000) {
            synchronized(this.lock) {
               this.finished = true;
               MenuController2.clearSoftKeys();
               MenuController2.pushSoftKeys((String)null, (String)null);
               GameScreen2.setExtendedMode(true);
               GameScreen2.startGame(1, -1, 0);
               // Mode -1 makes the LanguageSetting replay a scripted run of input in the game just
               // started.
               LanguageSetting script = new LanguageSetting(-1, true);
               Navigator.instance.navigate(2, script);
            }

            return true;
         } else {
            super.canvas.repaint();
            return false;
         }
      }
   }

   public final boolean start(Canvas canvas, int slot) {
      super.canvas = (GameCanvas)canvas;
      this.titleImage = ImageBank.instance.loadImage("title");
      this.subtitleImage = ImageBank.instance.loadImage("title2");
      this.menuBar = ImageBank.instance.loadImage("mmbar");
      this.font = BitmapFont.menuFont;
      this.showMenu = false;
      this.setMessage(4);
      this.active = true;
      super.canvas.setScreen(this);
      return true;
   }

   public final void paintContent(Graphics graphics) {
      synchronized(this.lock) {
         graphics.drawImage(this.titleImage, 0, 0, 20);
         if(this.blinkOn) {
            graphics.drawImage(this.subtitleImage, 100, 15, 24);
         }

         if(this.showMenu && this.showMenu && MenuController2.depth == 0) {
            graphics.drawImage(this.menuBar, 0, 103, 20);
            // Centres two lines and their 2-pixel gap inside the bar. With a 30-pixel bar and
            // 10-pixel lines, textY = 103 + (30 - 22) / 2 = 107.
            int textY = 103 + (this.menuBar.getHeight() - (this.font.lineHeight * 2 + 2)) / 2;
            String firstLine = Strings.values[40];
            this.font.drawTextClipped(firstLine, 64 - this.font.getTextWidth(firstLine) / 2, textY, graphics);
            String secondLine = Strings.values[39];
            this.font.drawTextClipped(secondLine, 64 - this.font.getTextWidth(secondLine) / 2, textY + this.font.lineHeight + 2, graphics);
         }

      }
   }

   public final void stop() {
      ImageBank.instance.releaseImage("title");
      ImageBank.instance.releaseImage("title2");
      ImageBank.instance.releaseImage("mmbar");
      this.titleImage = null;
      this.subtitleImage = null;
      this.menuBar = null;
      this.active = false;
   }
}
