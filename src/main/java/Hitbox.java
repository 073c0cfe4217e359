/*
 * Drives one enemy on a grid of 256 units per tile, as a state machine held in animLimit: -1
 * inactive, 0 and 3 walking, 1, 5 and 7 carried, 2 a scripted drop, 4 and 6 paused, 8 and 9 a
 * final animation, 10 waiting to respawn. startMove spawns it, update runs once per tick and
 * returns false once it is inactive, and onContact and engage switch states from outside. While
 * walking, moveTowardTarget spends a per-tick budget up to each tile's turning point. There
 * chooseDirection takes the first open exit from a ranking built by one of three builders. The
 * field speed holds the heading (1 left, 2 right, 4 up, 8 down) and defaultDirection holds the
 * heading before it.
 */
import javax.microedition.lcdui.Graphics;

public final class Hitbox extends Sprite {
   /**
    * Countdown shared by the pause states 4 to 7 and by the wait in state 10.
    */
   private int frameTimer = 0;
   private BurgerPiece target;
   /**
    * While above 0, each direction builder swaps its first and third choices. It is set to 72 on
    * entering state 3 and on every tick of states 6 and 7.
    */
   private int stunTimer = 0;
   /**
    * Step of the drop in updateRoute: 0 slides to targetX, 1 falls to targetY, 2 finishes; -1 when
    * no drop is running.
    */
   private int routeState = 0;
   private int pauseTicks = 0;
   private int targetX = -1;
   private int targetY = -1;
   /**
    * Set on every tick of state 1, so the first walking tick afterwards picks a fresh heading
    * before moving.
    */
   private boolean needsRedraw;
   /**
    * Sprite row offset added in extended mode.
    */
   private static int speedBonus = 3;
   /**
    * Random per reset; decides which vertical turn buildAlignedDirs ranks first.
    */
   private boolean turnClockwise;
   /**
    * Latches after the first chooseDirection of a spawn, so the random swap of the top two choices
    * happens only once per spawn.
    */
   private boolean routeComputed;
   // first frame and frames per direction for each state
   private static final int[][] stateTable = new int[][]{{0, 2}, {0, 2}, {18, 3}, {0, 2}, {16, 2}, {16, 2}, {16, 2}, {16, 2}, {0, 4}, {0, 4}};

   /**
    * type becomes animTick, which selects the sprite row and the branches below; reset leaves the
    * enemy inactive.
    */
   public Hitbox(int type) {
      super("char_monsters", 12, 12);
      this.animTick = type;
      this.reset(0);
      this.frameDelay = GameScreen2.baseSpeed;
   }

   public final boolean update() {
      if(this.stunTimer > 0) {
         --this.stunTimer;
      }

      super.moved = false;
      // Several cases fall through: 3 into 0, 6 into 4, 7 into 5 and then into 1, and 8 into 9.
      // Cases that set moved skip the animate call after the switch.
      switch(this.animLimit) {
      case -1:
         super.moved = true;
         break;
      case 3:
         // State 3 returns to 0 once it no longer overlaps bonusItems[0], and walks on this tick
         // either way.
         if(!this.collidesWith(GameScreen2.current.bonusItems[0], 2)) {
            this.animLimit = 0;
         }
      case 0:
         this.moveTowardTarget();
         if(this.collidesWith(GameScreen2.current.player, 2)) {
            GameScreen2.current.player.collideWith(this);
            break;
         }

         // Only type 6 sets off bonusItems[0] at its own position. This needs Flags.pressed, an x
         // between 256 and 2304, and that item's frameCol below 0.
         if(this.animTick == 6 && Flags.pressed && super.posX > 256 && super.posX < 2304 && GameScreen2.current.bonusItems[0].frameCol < 0) {
            GameScreen2.current.bonusItems[0].trigger(super.posX, super.posY);
         }
         break;
      case 6:
         // States 6 and 7 renew the 72-tick stun on every tick, so the stun is full when the pause
         // ends.
         this.stunTimer = 72;
      case 4:
         if(--this.frameTimer <= 0) {
            this.animLimit = 0;
         }
         break;
      case 7:
         this.stunTimer = 72;
      case 5:
         if(--this.frameTimer <= 0) {
            // State 5 ends in state 1 and falls through to run one carried tick at once.
            this.animLimit = 1;
         }
      case 1:
         this.needsRedraw = true;
         // With no target, the enemy follows bonusItems[0] at 128 below it. If that item's
         // animTick is 14 and the enemy's row is solid, the enemy stops with its foot at the row's
         // turning height (row 4 caps newY at 982) and enters state 3 with a stun.
         if(this.target == null) {
            int newY = GameScreen2.current.bonusItems[0].posY + 128;
            if(GameScreen2.current.bonusItems[0].animTick == 14) {
               int row = this.getRow();
               if(GameScreen2.current.level.isSolid(this.getTileX(), row, true)) {
                  int floorY = row * 256 + 214;
                  if(newY + 256 >= floorY) {
                     newY = floorY - 256;
                     this.animLimit = 3;
                     this.stunTimer = 72;
                  }
               }
            }

            super.posY = newY;
            // Below 2560, ten tiles of 256, the enemy is hidden and waits spawnInterval ticks in
            // state 10.
            if(super.posY > 2560) {
               this.frameCol = -1;
               this.animLimit = 10;
               this.frameTimer = GameScreen2.current.spawnInterval;
               super.moved = true;
            }
         } else {
            super.posY += this.target.liftDistance;
            // When the carrying piece reaches state 0 or 4, states 1, 5 and 7 step back to 0, 4
            // and 6, heading down.
            if(this.target.animLimit == 0 || this.target.animLimit == 4) {
               --this.animLimit;
               super.speed = 8;
            }
         }
         break;
      case 2:
         this.updateRoute();
         if(this.collidesWith(GameScreen2.current.player, 2)) {
            GameScreen2.current.player.collideWith(this);
         }
         break;
      case 8:
         if(this.target != null) {
            // State 8 keeps sinking at half its target's lift while the animation plays.
            super.posY += this.target.liftDistance / 2;
         }
      case 9:
         // When animate returns 0 or more, the respawn wait begins; moved stays set so animate is
         // not called a second time this tick.
         if(this.animate(super.speed) >= 0) {
            this.animLimit = 10;
            this.frameTimer = GameScreen2.current.spawnInterval;
         }

         super.moved = true;
         break;
      case 10:
         --this.frameTimer;
         if(this.frameTimer == 0) {
            this.animLimit = -1;
         }

         super.moved = true;
      }

      // Only states that left moved clear advance the animation here.
      if(!super.moved) {
         this.animate(super.speed);
      }

      return this.animLimit != -1;
   }

   public final void reset(int mode) {
      this.target = null;
      this.turnClockwise = this.coinFlip();
      this.animLimit = -1;
      this.frameCol = -1;
      this.routeComputed = false;
   }

   /**
    * cell packs the tile X above the low 4 bits and the tile Y in the low 4 bits. 0x35 gives posX
    * 768, posY 5 * 256 - 42 = 1238 and heading 1, while tile X 0 starts with heading 2. Fails when
    * the enemy is already active or type is 20.
    */
   public final boolean startMove(int type, int cell) {
      if(this.animLimit != -1 || type == 20) {
         return false;
      } else {
         this.animTick = type;
         this.frameCol = 0;
         this.animLimit = 0;
         super.posX = cell >> 4 << 8;
         super.posY = (cell & 15) << 8;
         super.posY -= 42;
         super.speed = cell >> 4 > 0?1:2;
         super.defaultDirection = super.speed;
         this.routeComputed = false;
         this.stunTimer = 0;
         this.routeState = -1;
         this.pauseTicks = 0;
         this.needsRedraw = false;
         this.animate(super.speed);
         return true;
      }
   }

   /**
    * Builds the frame range from stateTable. States 0, 1 and 3 offset the first frame by direction
    * times frames per direction, so state 0 facing 2 gives frames 4 to 5. States 2 and 4 to 7
    * ignore direction; 8 and 9 map directions 0 and 1 onto 2 and 3 and clear open. Returns null
    * while inactive.
    */
   public final AnimState getAnimation(int direction) {
      AnimState animation = null;
      if(this.animLimit > -1) {
         animation = new AnimState();
         animation.start = stateTable[this.animLimit][0];
         switch(this.animLimit) {
         case 2:
            break;
         case 3:
         default:
            animation.start += direction * stateTable[this.animLimit][1];
            break;
         case 4:
         case 5:
         case 6:
         case 7:
            break;
         case 8:
         case 9:
            if(direction <= 1) {
               direction += 2;
            }

            animation.open = false;
            animation.start += direction * stateTable[this.animLimit][1];
            break;
         }

         // The sprite row follows type counted from 2, plus speedBonus in extended mode.
         animation.row = this.animTick - 2;
         if(GameScreen2.extendedMode) {
            animation.row += speedBonus;
         }

         animation.end = animation.start + stateTable[this.animLimit][1] - 1;
      }

      return animation;
   }

   public final void paint(Graphics graphics) {
      // State 9 first draws an extra frame from sprite row 8, its column wrapped into the state's
      // 4 frames. It then restores row and column so the normal frame is drawn over it.
      if(this.animLimit == 9) {
         int savedRow = super.frameRow;
         int savedCol = this.frameCol;
         super.frameRow = 8;
         this.frameCol = this.frameCol % stateTable[this.animLimit][1];
         this.drawFrame(graphics);
         this.frameCol = savedCol;
         super.frameRow = savedRow;
      }

      this.drawFrame(graphics);
   }

   /**
    * Attaches to a piece only from states 0, 4 and 6, moving to the carried states 1, 5 and 7;
    * returns whether it attached.
    */
   public final boolean engage(BurgerPiece piece) {
      if(this.animLimit == 0 || this.animLimit == 4 || this.animLimit == 6) {
         this.target = piece;
         ++this.animLimit;
         return true;
      }

      return false;
   }

   /**
    * Reacts to the other sprite's animTick. 9 pauses for 24 ticks; 1 starts state 8 and scores for
    * this type; 11 pauses or starts state 9 depending on its frameCol; 13 and 18 start state 9; 14
    * and 15 drop the enemy into state 1. Inactive and waiting enemies ignore contact, and only the
    * scoring case returns true.
    */
   public final boolean onContact(Sprite other) {
      if(other != null && this.animLimit > -1 && this.animLimit < 10) {
         if(other.animTick == 9) {
            this.animLimit = 4;
            this.frameTimer = 24;
         } else if(other.animTick == 1) {
            if(this.animLimit < 8) {
               this.target = (BurgerPiece)other;
               this.animLimit = 8;
               // bonusPoints is indexed by type minus 2, the same base as the sprite row.
               int points = GameScreen2.bonusPoints[this.animTick - 2];
               GameScreen2.current.addScore(points);
               GameScreen2.current.popup.showText(points, super.posX, super.posY);
               return true;
            }
         } else if(other.animTick == 11) {
            if(this.animLimit < 8) {
               // frameCol 1 pauses for 48 ticks. A riding enemy (1, 5 or 7) takes state 7 so it
               // keeps riding.
               if(other.frameCol == 1) {
                  if(this.animLimit != 1 && this.animLimit != 5 && this.animLimit != 7) {
                     this.animLimit = 6;
                  } else {
                     this.animLimit = 7;
                  }

                  this.frameTimer = 48;
               } else if(other.frameCol == 0) {
                  this.animLimit = 9;
                  this.target = null;
               }
            }
         } else if(other.animTick != 18 && other.animTick != 13) {
            // 14 and 15 have no effect in state 3 or in states 8 and above, and 14 also leaves
            // state 2 alone.
            if((other.animTick == 15 || other.animTick == 14) && this.animLimit < 8 && this.animLimit != 3 && (other.animTick != 14 || this.animLimit != 2)) {
               this.animLimit = 1;
               this.target = null;
            }
         } else if(this.animLimit != 9) {
            this.animLimit = 9;
            this.target = null;
         }
      }

      return false;
   }

   // distance left to the turning point of the current tile in the current heading
   private int getTurnDirection() {
      int offsetX = this.getCenterX() & 255;
      int offsetY = super.posY + 256 & 255;
      int distance = 0;
      // Horizontal headings turn at x offset 128 of the centre, and vertical ones at offset 214 of
      // posY + 256. A point already passed wraps by 256: heading 1 at offset 100 gives 100 - 128 +
      // 256 = 228.
      switch(super.speed) {
      case 1:
         if((distance = offsetX - 128) < 0) {
            distance += 256;
         }
         break;
      case 2:
         if((distance = 128 - offsetX) < 0) {
            distance += 256;
         }
         break;
      case 4:
         if((distance = offsetY - 214) < 0) {
            distance += 256;
         }
         break;
      case 8:
         if((distance = 214 - offsetY) < 0) {
            distance += 256;
         }
         break;
      default:
         break;
      }

      return distance;
   }

   /**
    * Moves up to the turning point within this tick's budget. Budget left over means the point was
    * reached: a type-5 enemy may start a drop, and otherwise a new heading is chosen and the rest
    * is spent on it. With budget 14 and 10 to go, it moves 10, then 4 on the new heading.
    */
   private void moveTowardTarget() {
      if(this.needsRedraw) {
         this.setHeading(this.chooseDirection());
         this.needsRedraw = false;
      }

      int budget = this.getMoveBudget();
      int step;
      if((step = this.getTurnDirection()) > budget) {
         step = budget;
      }

      if(step > 0) {
         budget -= step;
         GameScreen2.current.level.moveBrick(this, super.defaultDirection, super.speed, step);
      }

      if(budget > 0 && !this.tryClimb()) {
         this.setHeading(this.chooseDirection());
         GameScreen2.current.level.moveBrick(this, super.defaultDirection, super.speed, budget);
      }

   }

   /**
    * Runs the drop set up by tryClimb. It slides horizontally to targetX, waits pauseTicks, falls
    * at most 50 per tick until posY + 256 reaches targetY, then walks again in state 0.
    */
   private void updateRoute() {
      switch(this.routeState) {
      case 0:
         int deltaX;
         if((deltaX = this.getCenterX() - this.targetX) != 0) {
            int moveRight = 0;
            if(deltaX < 0) {
               moveRight = 1;
               deltaX = 0 - deltaX;
            }

            int step;
            if((step = this.getMoveBudget()) > deltaX) {
               step = deltaX;
            }

            // A move shorter than asked means the way is blocked; moved then suppresses the
            // animation this tick.
            if(GameScreen2.current.level.moveBrick(this, super.defaultDirection, moveRight != 0?2:1, step) < step) {
               super.moved = true;
            }
         } else {
            if(this.pauseTicks > 0) {
               --this.pauseTicks;
            }

            if(this.pauseTicks <= 0) {
               this.routeState = 1;
            }
         }
         break;
      case 1:
         int deltaY;
         if((deltaY = this.targetY - (super.posY + 256)) > 50) {
            deltaY = 50;
         }

         super.posY += deltaY;
         if(super.posY + 256 >= this.targetY) {
            this.routeState = 2;
         }
         break;
      case 2:
         if(this.pauseTicks > 0) {
            --this.pauseTicks;
         }

         if(this.pauseTicks <= 0) {
            // Setting heading 8 first makes chooseDirection rank from a downward heading, and
            // leaves 8 in defaultDirection if the choice differs.
            this.setHeading(8);
            this.setHeading(this.chooseDirection());
            this.routeState = -1;
            this.animLimit = 0;
         }
      }

   }

   /**
    * Only type 5 uses this, on a solid tile whose cell lacks bit 8. It looks down the column for
    * the first solid row before row 10. If the player is on that row or lower, a coin flip may set
    * up a drop to that row's turning point at the tile centre, after a 12-tick pause. Returns true
    * only when a drop is set up.
    */
   private boolean tryClimb() {
      int tileX = this.getTileX();
      int tileY = this.getTileY();
      if(this.animTick != 5) {
         return false;
      } else if(!GameScreen2.current.level.isSolid(tileX, tileY, false)) {
         return false;
      } else if((GameScreen2.current.level.getCell(tileX, tileY) & 8) != 0) {
         return false;
      } else {
         int landingRow = -1;

         for(int row = tileY + 1; row < 10; ++row) {
            if(GameScreen2.current.level.isSolid(tileX, row, false)) {
               landingRow = row;
               break;
            }
         }

         if(landingRow != -1 && GameScreen2.current.player.getTileY() >= landingRow) {
            if(!this.coinFlip()) {
               return false;
            } else {
               this.routeState = 0;
               this.animLimit = 2;
               this.pauseTicks = 12;
               this.targetX = tileX * 256 + 128;
               this.targetY = landingRow * 256 + 214;
               return true;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * The cell's direction bits mark open exits. Returns the first ranked direction whose bit is
    * set, or 0 when none is.
    */
   private int chooseDirection() {
      int tileX = this.getTileX();
      int tileY = this.getTileY();
      int cell = GameScreen2.current.level.getCell(tileX, tileY);
      int[] directions = this.chooseDirections();
      if(!this.routeComputed) {
         if(this.coinFlip()) {
            this.swap(0, 1, directions);
         }

         this.routeComputed = true;
      }

      for(int i = 0; i < 4; ++i) {
         if((directions[i] & cell) != 0) {
            return directions[i];
         }
      }

      return 0;
   }

   private boolean isTargetInDirection(int direction) {
      int playerX = GameScreen2.current.player.posX;
      int playerY = GameScreen2.current.player.posY;
      switch(direction) {
      case 1:
         if(playerX < super.posX) {
            return true;
         }
         break;
      case 2:
         if(playerX > super.posX) {
            return true;
         }
         break;
      case 4:
         if(playerY < super.posY) {
            return true;
         }
         break;
      case 8:
         if(playerY > super.posY) {
            return true;
         }
      }

      return false;
   }

   private boolean rollChance() {
      // The threshold grows with play time as tick / 144 + 2, so tick 1440 gives 12.
      int ticks = GameScreen2.current.tick / 12;
      return GameScreen2.nextRandom() < ticks / 12 + 2;
   }

   private boolean coinFlip() {
      return (GameScreen2.nextRandom() & 1) == 1;
   }

   private void swap(int first, int second, int[] directions) {
      int temp = directions[first];
      directions[first] = directions[second];
      directions[second] = temp;
   }

   /**
    * Swaps direction into position index, so [1, 2, 4, 8] with 4 and 1 becomes [1, 4, 2, 8]. The
    * array is unchanged if direction is absent.
    */
   private void moveToFront(int direction, int index, int[] directions) {
      for(int i = 0; i < 4; ++i) {
         if(directions[i] == direction) {
            int displaced = directions[index];
            directions[index] = direction;
            directions[i] = displaced;
            break;
         }
      }

   }

   /**
    * Removes direction and reinserts it at index, keeping the others in order. [1, 4, 2, 8] with 2
    * at 3 gives [1, 4, 8, 2], and with 8 at 0 gives [8, 1, 4, 2]. The copy keeps reads apart from
    * the writes.
    */
   private void insertAt(int direction, int index, int[] directions) {
      int slot = 0;
      int source = 0;
      int[] original = new int[4];
      System.arraycopy(directions, 0, original, 0, 4);

      while(source < 4) {
         if(slot == index) {
            ++slot;
         }

         if(original[source] == direction) {
            ++source;
         }

         if(slot >= 4 || source >= 4) {
            break;
         }

         directions[slot] = original[source];
         ++source;
         ++slot;
      }

      directions[index] = direction;
   }

   /**
    * Used when the enemy is far from the player on both axes. It starts from the toward-player
    * ranking, puts the reversal last and the current heading second. When the player lies ahead,
    * type 5 and a passed rollChance each swap the top two, so both together cancel.
    */
   private int[] buildPreferredDirs() {
      int[] directions = this.getDirectionsAway(false);
      this.insertAt(this.opposite(super.speed), 3, directions);
      boolean towardPlayer = this.isTargetInDirection(super.speed);
      this.moveToFront(super.speed, 1, directions);
      if(towardPlayer && this.animTick == 5) {
         this.swap(0, 1, directions);
      }

      if(towardPlayer && this.rollChance()) {
         this.swap(0, 1, directions);
      }

      // A stunned enemy swaps its first and third choices.
      if(this.stunTimer > 0) {
         this.swap(0, 2, directions);
      }

      return directions;
   }

   /**
    * Works only within 576 units of the player horizontally. Returns the direction (1 or 2) of a
    * resting piece on the adjacent tile of the same row, on the player's side, or 0.
    */
   private int findAdjacentPiece() {
      int distance = super.posX - GameScreen2.current.player.posX;
      int rightOfPlayer = 1;
      if(distance < 0) {
         rightOfPlayer = 0;
         distance = 0 - distance;
      }

      if(distance > 576) {
         return 0;
      } else {
         int tileX = this.getTileX();
         int tileY = this.getTileY();

         for(int i = 0; i < GameScreen2.current.pieceCount; ++i) {
            Sprite piece;
            if((piece = GameScreen2.current.pieces[i]).animLimit == 0) {
               int pieceX = piece.posX;
               int pieceY = piece.posY;
               int pieceTileX = (pieceX + 42) / 256;
               if((pieceY - 168) / 256 == tileY) {
                  if(rightOfPlayer != 0) {
                     if(pieceTileX == tileX - 1) {
                        return 1;
                     }
                  } else if(pieceTileX == tileX + 1) {
                     return 2;
                  }
               }
            }
         }

         return 0;
      }
   }

   /**
    * Used within 32 of the player's y. On a horizontal heading, the vertical turns go first and
    * third in turnClockwise order, the heading second and the reversal last. If the player is not
    * ahead, the other vertical moves above the heading; otherwise rollChance can put the heading
    * first. On a vertical heading it uses the toward-player ranking with heading second and
    * reversal last.
    */
   private int[] buildAlignedDirs() {
      int[] directions;
      if(super.speed != 4 && super.speed != 8) {
         directions = new int[4];
         if(this.turnClockwise) {
            directions[0] = 8;
            directions[2] = 4;
         } else {
            directions[0] = 4;
            directions[2] = 8;
         }

         directions[1] = super.speed;
         directions[3] = this.opposite(super.speed);
         if(!this.isTargetInDirection(super.speed)) {
            this.swap(1, 2, directions);
         } else if(this.rollChance()) {
            this.swap(0, 1, directions);
         }
      } else {
         directions = this.getDirectionsAway(false);
         this.insertAt(super.speed, 1, directions);
         this.insertAt(this.opposite(super.speed), 3, directions);
      }

      int blocked;
      // Type 6 moves the direction of an adjacent piece into third place.
      if(this.animTick == 6 && (blocked = this.findAdjacentPiece()) != 0) {
         this.insertAt(blocked, 2, directions);
      }

      if(this.stunTimer > 0) {
         this.swap(0, 2, directions);
      }

      return directions;
   }

   /**
    * Used within 32 on x but not on y. sideways starts true for type 4 and a passed rollChance
    * flips it. On a vertical heading it ranks left and right first in random order, then the
    * heading, then the reversal, so heading 8 gives [1, 2, 8, 4] or [2, 1, 8, 4]. Otherwise only
    * the reversal is pushed last.
    */
   private int[] buildSidewaysDirs() {
      int[] directions = this.getDirectionsAway(false);
      boolean sideways = this.animTick == 4;
      if(this.rollChance()) {
         sideways = !sideways;
      }

      if(sideways && (super.speed == 4 || super.speed == 8)) {
         this.insertAt(1, 0, directions);
         this.insertAt(2, 1, directions);
         this.insertAt(this.opposite(super.speed), 3, directions);
         this.insertAt(super.speed, 2, directions);
         if(this.coinFlip()) {
            this.swap(0, 1, directions);
         }
      } else {
         this.insertAt(this.opposite(super.speed), 3, directions);
      }

      if(this.stunTimer > 0) {
         this.swap(0, 2, directions);
      }

      return directions;
   }

   private int opposite(int direction) {
      switch(direction) {
      case 1:
         return 2;
      case 2:
         return 1;
      case 4:
         return 8;
      case 8:
         return 4;
      default:
         return 0;
      }
   }

   private boolean isNearY() {
      int y = super.posY;
      int playerY = GameScreen2.current.player.posY;
      if((y >= playerY?y - playerY:playerY - y) < 32) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isNearX() {
      int x = super.posX;
      int playerX = GameScreen2.current.player.posX;
      if((x >= playerX?x - playerX:playerX - x) < 32) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Alignment on y is checked first, so an enemy near on both axes uses buildAlignedDirs.
    */
   private int[] chooseDirections() {
      if(this.isNearY()) {
         return this.buildAlignedDirs();
      } else if(this.isNearX()) {
         return this.buildSidewaysDirs();
      } else {
         return this.buildPreferredDirs();
      }
   }

   /**
    * Ranks directions by tile offset from the player. The direction toward the player on the
    * longer axis comes first, toward on the other axis second, and their opposites third and last;
    * equal axes count as vertical. Enemy tile (2,5) with the player at (6,4) gives [2, 4, 8, 1].
    */
   private int[] getDirectionsAway(boolean minorFirst) {
      int[] directions = new int[4];
      int tileX = this.getTileX();
      int tileY = this.getTileY();
      int playerTileX = GameScreen2.current.player.getTileX();
      int playerTileY = GameScreen2.current.player.getTileY();
      int deltaX = tileX - playerTileX;
      int deltaY = tileY - playerTileY;
      boolean mostlyVertical = (deltaX >= 0?deltaX:-deltaX) <= (deltaY >= 0?deltaY:-deltaY);

      if(mostlyVertical && minorFirst || !mostlyVertical && !minorFirst) {
         if(deltaX < 0) {
            directions[0] = 2;
            directions[3] = 1;
         } else {
            directions[0] = 1;
            directions[3] = 2;
         }

         if(deltaY < 0) {
            directions[1] = 8;
            directions[2] = 4;
         } else {
            directions[1] = 4;
            directions[2] = 8;
         }
      } else {
         if(deltaX < 0) {
            directions[1] = 2;
            directions[2] = 1;
         } else {
            directions[1] = 1;
            directions[2] = 2;
         }

         if(deltaY < 0) {
            directions[0] = 8;
            directions[3] = 4;
         } else {
            directions[0] = 4;
            directions[3] = 8;
         }
      }

      return directions;
   }

   /**
    * The budget is baseSpeed, plus 40 for type 3 in extended mode, plus 10 per level and 5 per 60
    * ticks, capped at 500 and divided by 12. baseSpeed 100, level 2 and tick 600 give 170, so 14;
    * the cap limits the budget to 41.
    */
   private int getMoveBudget() {
      int levelIndex = GameScreen2.current.getLevelIndex();
      int tick = GameScreen2.current.tick;
      int bonus = 0;
      if(GameScreen2.extendedMode && this.animTick == 3) {
         bonus = 40;
      }

      int budget = GameScreen2.baseSpeed + bonus + levelIndex * 10 + tick / 60 * 5;
      if(budget > 500) {
         budget = 500;
      }

      return budget / 12;
   }

   /**
    * Records the previous heading only on an actual change, so repeating a heading keeps the older
    * one in defaultDirection.
    */
   private void setHeading(int heading) {
      if(heading != super.speed) {
         super.defaultDirection = super.speed;
         super.speed = heading;
      }

   }

}
