/*
 * Runs the startup sequence as a phase machine driven by paintContent, which adds 80 ms to elapsed
 * on every repaint. It fades an optional publisher logo and the gmode image in and out with
 * stacked translucent strips, shows a blinking title while a background thread loads fonts, then
 * opens a language menu. After a language is picked it asks a yes/no music question, stores the
 * answer with the saved session and moves to GameScreen. start must run first, because painting
 * stays on a blank fill until ready and loaded are both set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen implements Listener, Runnable {
   /**
    * Eight fade strips built by buildFades; cleared once the gmode fades finish so the images can
    * be collected.
    */
   private Image[] frames;
   public boolean ready;
   /**
    * Set together with ready, and on exceptions in start or showCanvas too, so painting goes on
    * even after a failure.
    */
   private boolean loaded = false;
   public Image logo;
   public Image gmodeImage;
   /**
    * Milliseconds counted only by repaints, 80 per paint, so 3000 comes after 38 paints (3040).
    */
   public int elapsed;
   /**
    * Runs 1 to 8, then 11, 9 and 10; phase 1 jumps to 5 when the logo is off.
    */
   public int phase = 1;
   public int frame;
   private Image titleImage;
   private Image subtitleImage;
   public boolean menuShown = false;
   /**
    * 0 means the menu is not built, 1 means it is open, 2 means a language was chosen.
    */
   public int menuStep = 0;

   public final void onAction() {
   }

   // Language codes sit at even slots from 86 on, their display names right after them.
   private int findLocaleIndex(String locale) {
      // Scans indexes 5 down to 0 and returns the first match; a null locale never matches, so -1
      // comes back.
      int i = 6;
      while(i-- > 0) {
         if(Strings.values[86 + i * 2].equals(locale)) {
            return i;
         }
      }

      return -1;
   }

   public final void initMenu() {
      // The language is chosen only once; a negative index means no language has been picked
      // yet.
      if(tBurgerTimeMidlet.language < 0) {
         // Order tried: the language property, then Force-Locale (auto-xx tries the device locale,
         // then xx; menu picks 0), then the device locale, then index 0.
         String prop = tBurgerTimeMidlet.instance.getAppProperty("language");
         if(prop == null) {
            String code = tBurgerTimeMidlet.instance.getAppProperty("Force-Locale");
            int idx = -1;
            if(code != null) {
               if(code.startsWith("auto-")) {
                  String locale = System.getProperty("microedition.locale");
                  if(locale != null) {
                     idx = this.findLocaleIndex(locale.substring(0, 2));
                  }

                  if(idx < 0) {
                     idx = this.findLocaleIndex(code.substring(5));
                  }
               } else if(code.equals("menu")) {
                  idx = 0;
               }
            }

            if(idx < 0) {
               String locale = System.getProperty("microedition.locale");
               if(locale != null) {
                  locale = locale.substring(0, 2);
               }

               idx = this.findLocaleIndex(locale);
            }

            tBurgerTimeMidlet.language = idx;
         } else {
            tBurgerTimeMidlet.language = this.findLocaleIndex(prop);
         }

         if(tBurgerTimeMidlet.language < 0) {
            tBurgerTimeMidlet.language = 0;
         }
      }

      MenuController2.allocateMenus(1);
      super.waiting = true;
      MenuItem[] items = new MenuItem[6];

      for(int i = 0; i < 6; ++i) {
         items[i] = MenuItem.create(Strings.values[86 + i * 2 + 1], i);
      }

      MenuController2.needsRedraw = true;
      MenuController2.itemListener = this;
      MenuController2.pushMenu(Strings.values[14], (short)15, items, true);
      // Keeps the high 16 bits and puts the current language in the low 16 bits, so the cursor
      // opens on that language.
      MenuController2.itemSelection[MenuController2.depth - 1] &= ~0xffff;
      MenuController2.itemSelection[MenuController2.depth - 1] |= tBurgerTimeMidlet.language;
      MenuController2.clearSoftKeys();
      MenuController2.pushSoftKeys(Strings.values[35], (String)null);
   }

   // Builds eight 20-pixel-high strips of the given color with rising opacity, used to fade in and out.
   private void buildFades(int color, int height) {
      this.frames = new Image[8];
      int f = 8;

      while(f-- > 0) {
         int[] d = new int[height * 20];
         // f=0 gives 255*1/9 = 28 and f=7 gives 255*8/9 = 226, so higher indexes hide more of what
         // lies beneath.
         int alpha = 255 * (f + 1) / 9;

         // Each pixel gets the same alpha in the top byte and the color in the low 24 bits; for
         // height 128 that is 2560 pixels.
         for(int i = d.length; i-- > 0; d[i] = alpha << 24 | color & 16777215) {
            ;
         }

         byte[] b = BitmapFont.encodePng(d, height, true);
         this.frames[f] = Image.createImage(b, 0, b.length);
      }

   }

   private void drawStripes(Graphics g, int f) {
      Image img = this.frames[f];
      int x = 0;

      // Eight draws at y 0, 20, ..., 140 cover all 160 rows with the same strip.
      for(int y = 0; y < 160; y += 20) {
         g.drawImage(img, 0, y, 20);
      }

   }

   public final void showLabel(int l) {
      // Reads the language code slot, the even slot for index l.
      String text = Strings.values[86 + l * 2];
      tBurgerTimeMidlet.instance.menu = new Label(tBurgerTimeMidlet.instance, -6, -7, -5, 2, 1, 4, 1, text);
   }

   public final void run() {
      BitmapFont.loadFonts();
   }

   public final void paintContent(Graphics g) {
      if(this.ready && this.loaded) {
         // Added before any phase work, so holds and the title blink run on paint count, not wall
         // time.
         this.elapsed += 80;
         if(!tBurgerTimeMidlet.namcoLogoEnabled && this.phase == 1) {
            this.phase = 5;
         }

         if(this.phase == 1) {
            g.setColor(16777215);
            g.fillRect(0, 0, 128, 160);
            this.phase = 2;
            this.frame = 0;
         } else if(this.phase == 2) {
            if(this.frame == 0) {
               // Built only on the first frame of the phase; on later frames the strips already
               // exist.
               this.buildFades(16777215, 128);
            }

            g.setColor(16777215);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(this.logo, (128 - this.logo.getWidth()) / 2, 80 - this.logo.getHeight() / 2, 20);
            // 7 - frame walks from the most opaque strip down to the faintest, so the logo fades
            // in.
            this.drawStripes(g, 7 - this.frame);
            ++this.frame;
            if(this.frame == 8) {
               this.phase = 3;
               this.elapsed = 0;
            }
         } else if(this.phase == 3) {
            g.setColor(-1);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(this.logo, (128 - this.logo.getWidth()) / 2, 80 - this.logo.getHeight() / 2, 20);
            if(this.elapsed > 3000) {
               this.buildFades(0, 128);
               this.phase = 4;
               this.frame = 0;
            }
         } else if(this.phase == 4) {
            g.setColor(16777215);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(this.logo, (128 - this.logo.getWidth()) / 2, 80 - this.logo.getHeight() / 2, 20);
            // The index rises from the faintest strip, so the logo fades out under the new black
            // strips.
            this.drawStripes(g, this.frame);
            ++this.frame;
            if(this.frame == 8) {
               this.phase = 5;
               return;
            }
         } else if(this.phase == 5) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
            this.phase = 6;
            this.frame = 0;
         } else if(this.phase == 6) {
            if(this.frame == 0) {
               this.buildFades(0, 128);
            }

            g.setColor(-16777216);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(this.gmodeImage, (128 - this.gmodeImage.getWidth()) / 2, 80 - this.gmodeImage.getHeight() / 2, 20);
            this.drawStripes(g, 7 - this.frame);
            ++this.frame;
            if(this.frame == 8) {
               this.phase = 7;
               this.elapsed = 0;
               // Fades are released here and rebuilt in phase 7 before the fade-out.
               this.frames = null;
            }
         } else if(this.phase == 7) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(this.gmodeImage, (128 - this.gmodeImage.getWidth()) / 2, 80 - this.gmodeImage.getHeight() / 2, 20);
            if(this.elapsed > 3000) {
               this.frame = 0;
               this.phase = 8;
               this.buildFades(0, 128);
            }
         } else if(this.phase == 8) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(this.gmodeImage, (128 - this.gmodeImage.getWidth()) / 2, 80 - this.gmodeImage.getHeight() / 2, 20);
            this.drawStripes(g, this.frame);
            ++this.frame;
            if(this.frame == 8) {
               this.phase = 11;
               this.frames = null;
               this.elapsed = 0;
            }
         } else {
            if(this.phase == 11) {
               g.setColor(0);
               g.fillRect(0, 0, 128, 160);
               // Waits one more paint past 80 ms with a black screen before starting the font
               // thread.
               if(this.elapsed <= 80) {
                  return;
               }

               (new Thread(this)).start();
               this.elapsed = 0;
               this.phase = 9;
               return;
            }

            int v;
            if(this.phase == 9) {
               if(this.titleImage == null) {
                  this.titleImage = ImageBank.instance.loadImage("title");
                  this.subtitleImage = ImageBank.instance.loadImage("title2");
               }

               g.drawImage(this.titleImage, 0, 0, 20);
               g.setColor(0);
               int left = 0;
               g.fillRect(left, 144, 128, 16);
               // elapsed rises by 80, so the subtitle shows for about half of each second and
               // blinks.
               v = this.elapsed % 1000;
               if(v > 500) {
                  g.drawImage(this.subtitleImage, 100, 15, 24);
               }

               // Leave the title once the fonts loaded by the background thread are ready.
               if(this.elapsed > 3000 && BitmapFont.helpFont != null) {
                  MenuController2.defaultFont = BitmapFont.menuFont;
                  MenuController2.itemFont = BitmapFont.menuFont;
                  Config.font = BitmapFont.helpFont;
                  Board.initFont();
                  MenuController2.textFont = BitmapFont.helpFont;
                  this.phase = 10;
                  BaseScreen.paused = true;
               }
            } else if(this.menuStep < 2) {
               // initMenu runs once; later paints only tile the background under the open menu.
               if(this.menuStep == 0) {
                  this.menuStep = 1;
                  this.initMenu();
               }

               MenuController2.tileBackground(g, MenuController2.backgroundTile);
            } else if(MenuController2.state != -1 && !this.menuShown) {
               this.menuShown = true;
               MenuController2.showMessage(Strings.values[47], Strings.values[77], Strings.values[15], 8, true);
            }
         }

      } else {
         // Matches the background of the first phase that will run: white for the logo, black for
         // gmode.
         g.setColor(tBurgerTimeMidlet.namcoLogoEnabled?16777215:0);
         g.fillRect(0, 0, 128, 160);
      }
   }

   /**
    * Always returns true; exceptions only set ready and loaded so the splash can still paint.
    */
   public final boolean start(Canvas canvas, int slot) {
      try {
         this.ready = false;
         super.canvas = (GameCanvas)canvas;
         this.gmodeImage = ImageBank.instance.loadImage("gmode");
         if(tBurgerTimeMidlet.namcoLogoEnabled) {
            this.logo = ImageBank.instance.loadImage("namco");
         }

         MenuController2.textFont = BitmapFont.helpFont;
         MenuController2.fillColor = 16777215;
         MenuController2.resultListener = this;
         super.canvas.setScreen(this);
         this.showCanvas();
      } catch (Exception e) {
         this.loaded = true;
         this.ready = true;
      }

      return true;
   }

   public final void showCanvas() {
      try {
         this.ready = true;
         Flags.setCanvas(GameCanvas.instance);
         this.loaded = true;
         super.canvas.repaint();
      } catch (Exception e) {
         this.loaded = true;
         this.ready = true;
      }

   }

   /**
    * serviceRepaints blocks until the queued repaint is painted; the result is always false.
    */
   public final boolean flushRepaint() {
      GameCanvas.instance.repaint();
      GameCanvas.instance.serviceRepaints();
      return false;
   }

   public final void handleKey(int event) {
   }

   public final void onMessageResult(int result, int item) {
      // Acts only on the message opened with id 8 in paintContent; item 1 turns MIDI on and
      // anything else turns MIDI and music off.
      if(result == 8) {
         if(item == 1) {
            MidiPlayer.instance.midiEnabled = true;
         } else {
            MidiPlayer.instance.midiEnabled = false;
            GameScreen2.musicOn = false;
         }

         int[] ids = tBurgerTimeMidlet.instance.loadScores();
         // A stored value of 2 in slot 21 turns music on, but only when MIDI was just enabled.
         if(MidiPlayer.instance.midiEnabled && ids[21] == 2) {
            GameScreen2.musicOn = true;
         }

         // Stores the music choice as 1 or 0 and saves it with slot 22 unchanged.
         ids[21] = GameScreen2.musicOn?1:0;
         tBurgerTimeMidlet.instance.setLastSession(ids[21], ids[22]);
         // Puts up the label for language 0 only when no label is set yet.
         if(tBurgerTimeMidlet.instance.menu == null) {
            this.showLabel(0);
         }

         this.releaseAndNext();
      }

   }

   /**
    * Releases both splash images before the game screen loads; clearing the fields lets gc reclaim
    * them.
    */
   public final void releaseAndNext() {
      ImageBank.instance.releaseImage("gmode");
      if(tBurgerTimeMidlet.namcoLogoEnabled) {
         ImageBank.instance.releaseImage("namco");
      }

      this.gmodeImage = null;
      this.logo = null;
      Runtime.getRuntime().gc();
      MenuController2.clearSoftKeys();
      Navigator.instance.navigate(1, new GameScreen());
      Navigator.instance.commit();
   }

   public final void onCommand(Command cmd) {
   }

   /**
    * Menu 15 is the language menu pushed by initMenu; any command but -5 is ignored.
    */
   public final void onMenuKey(short menuId, MenuItem item, int command) {
      int lang = item.actionId;
      switch(menuId) {
      case 15:
         if(command != -5) {
            break;
         }

         // Saves the choice, shows its label and reloads Strings before closing the menu; menuStep
         // 2 lets the next paint ask the music question.
         tBurgerTimeMidlet.language = lang;
         tBurgerTimeMidlet.instance.saveLanguage(tBurgerTimeMidlet.language);
         this.showLabel(lang);
         Strings.load(lang);
         this.menuStep = 2;
         super.waiting = false;
         MenuController2.clearMenus();
      default:
      }
   }

   public final void onMenuShown(short oldMenu) {
   }

   public final void onMenusClosed() {
   }
}
