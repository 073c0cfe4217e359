/*
 * Runs the level that start loads. In modes -1 and -2, refresh steers the player from a script of
 * opcode and argument pairs in StateTables.extraParams; in any other mode it returns updateFrame.
 * Each scripted frame sets inputMask and advances the game one frame. The level ends on opcode
 * -99, when updateFrame reports true, or on any exception.
 */
import javax.microedition.lcdui.Canvas;

public final class LanguageSetting implements KeyListener {
   private int mode;
   private int pc;
   private int repeatCount = 0;
   private boolean loop;

   public LanguageSetting(int mode, boolean loop) {
      this.loop = loop;
      this.mode = mode;
   }

   public final boolean refresh() {
      switch(this.mode) {
      case -2:
      case -1:
         try {
            int direction = 0;
            switch(StateTables.extraParams[this.pc]) {
            case -99:
               GameScreen2.current.exitLevel();
               return false;
            case -1:
               GameScreen2.current.player.reset();
               this.pc += 2;
               break;
            case 0:
               // Opcode 0 waits: with argument 3, the pair is passed on the third frame.
               if(++this.repeatCount >= StateTables.extraParams[this.pc + 1]) {
                  this.pc += 2;
                  this.repeatCount = 0;
               }
               break;
            case 1:
               // Opcodes 1, 2, 4 and 8 hold that direction until the player's x or y passes the
               // argument; on the frame it has, pc moves on with no input.
               if(GameScreen2.current.player.posX > StateTables.extraParams[this.pc + 1]) {
                  direction = 1;
               } else {
                  this.pc += 2;
               }
               break;
            case 2:
               if(GameScreen2.current.player.posX < StateTables.extraParams[this.pc + 1]) {
                  direction = 2;
               } else {
                  this.pc += 2;
               }
               break;
            case 4:
               if(GameScreen2.current.player.posY > StateTables.extraParams[this.pc + 1]) {
                  direction = 4;
               } else {
                  this.pc += 2;
               }
               break;
            case 8:
               if(GameScreen2.current.player.posY < StateTables.extraParams[this.pc + 1]) {
                  direction = 8;
               } else {
                  this.pc += 2;
               }
            }

            GameScreen2.current.inputMask = direction;
            if(GameScreen2.current.updateFrame()) {
               GameScreen2.current.exitLevel();
            }

            return false;
         } catch (Exception e) {
            GameScreen2.current.exitLevel();
            return false;
         }
      default:
         return GameScreen2.current.updateFrame();
      }
   }

   public final boolean start(Canvas canvas, int slot) {
      GameScreen2.current.setDisplay((GameCanvas)canvas);
      GameScreen2.current.loadLevel(this.mode, this.loop);
      return true;
   }
}
