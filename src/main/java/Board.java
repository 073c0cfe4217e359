/*
 * Holds one level's 11-by-10 tile grid, draws it into a 128-by-160 offscreen buffer, and answers
 * the movement and lookup queries that sprites make against it. loadLevel must run first: it sets
 * the static rowHeight, picks the level's bank from StateTables (eight banks in extended mode, six
 * otherwise), creates the buffer once and paints it through drawBoard. In extended mode drawBoard
 * first calls drawBackground, which calls drawFrame. Each tile keeps its floor graphic in its low
 * four bits and a mask of allowed directions above them, which isSolid, moveBall, moveBrick and
 * getCell read. Positions are fixed-point with 256 units per cell, and the remaining getters
 * decode start, food, piece, point and slot data stored after the grid in the same bank.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board implements StateTables {
    /**
     * Pixel y of grid row 0 in the buffer: 18 in extended mode and 9 otherwise, set by loadLevel
     * and shared by every Board because it is static.
     */
    public static int rowHeight;
    /**
     * Entries 0 to 109 hold the cells row by row, 11 per row; later entries hold the data the
     * getters decode.
     */
    private short[] tiles;
    private int level;
    /**
     * Offscreen image that everything is drawn into; it is created on the first loadLevel and
     * reused for later levels.
     */
    public Image buffer;
    private Image floorImage;
    private Image backgroundImage;
    private Image frameTop;
    private Image frameMid;
    private Image frameBottom;
    /**
     * Large tray images, one of which is chosen by column 2 of the transitions row in
     * drawBackground.
     */
    private Image[] trayImages = new Image[4];
    private Image trays32Image;
    private Image trays16Image;
    private Image webImage;
    public static BitmapFont font;
    /**
     * Shared counter: drawBackground cycles it through 6, 7 and 8 on map 6, and animate cycles it
     * through 0, 1 and 2 on map 7; loadLevel resets it to 6.
     */
    private int trayFrame;
    /**
     * Pulse phase for maps 1, 3 and 5, starting at -1.
     */
    private int pulseStep;
    private int trayTimer;
    /**
     * Clip row (3 or 4) last redrawn on map 2, kept so the same row is not picked twice running.
     */
    private int lastClipRow;
    /**
     * Y of the bottom info line; drawFrame sets it to 133, and it is 0 until then.
     */
    private int infoY;
    public boolean highlightOn;
    /**
     * Bits compared with each cell's direction bits to choose the cells that drawBoard shades.
     */
    public int highlightMask;
    public boolean showGrid;

    public static final void initFont() {
        font = BitmapFont.menuFont;
    }

    /**
     * The extended-mode images and the animation counters are set here, so drawBackground and
     * animate depend on this call having been made in extended mode.
     */
    public final void loadLevel(int levelIndex) {
        floorImage = ImageBank.instance.loadImage("env_floor");
        if (GameScreen2.extendedMode) {
            backgroundImage = ImageBank.instance.loadImage("env_bg");
            frameTop = ImageBank.instance.loadImage("frametop");
            frameMid = ImageBank.instance.loadImage("framemid");
            frameBottom = ImageBank.instance.loadImage("framebot");
            trayImages[0] = ImageBank.instance.loadImage("env_trays96_1");
            trayImages[1] = ImageBank.instance.loadImage("env_trays96_2");
            trayImages[2] = ImageBank.instance.loadImage("env_trays96_3");
            trayImages[3] = ImageBank.instance.loadImage("env_trays96_4");
            trays32Image = ImageBank.instance.loadImage("env_trays32");
            trays16Image = ImageBank.instance.loadImage("env_trays16");
            webImage = ImageBank.instance.loadImage("env_webs");
            trayFrame = 6;
            trayTimer = 0;
            pulseStep = -1;
            lastClipRow = 0;
            rowHeight = 18;
        } else {
            rowHeight = 9;
        }
        // A negative index becomes 0, and the bank index then wraps by modulo, e.g. level 9 uses
        // bank 1 of 8 in extended mode or bank 3 of 6 otherwise.
        level = levelIndex >= 0 ? levelIndex : 0;
        tiles = GameScreen2.extendedMode ? StateTables.secondaryBanks[level % 8] : StateTables.primaryBanks[level % 6];
        // Created only on the first call; later levels redraw into the same image.
        if(buffer == null)
		{
			buffer = Image.createImage(128, 160);
		}
        // Starting from row 0 redraws everything, including the clear and the background.
        drawBoard(0);
    }

    /**
     * Advances per-frame scenery effects for the current map in extended mode; it does nothing
     * otherwise, or on maps 0, 4 and 6. A break leaves the switch with the same effect as a
     * return.
     */
    public final void animate() {
        if (GameScreen2.extendedMode) {
            int actualLevel = level % 8;
            switch (actualLevel) {
                case 0:
                case 4:
                    return;
                case 3:
                case 5:
                case 1:
                    // Maps 1, 3 and 5 re-trigger bonus item 0 only while trays animate and the
                    // item's frameCol is negative.
                    if (!Flags.trayAnimating || GameScreen2.current.bonusItems[0].frameCol >= 0) break;
                    // pulseStep steps by 4 and wraps by 9: from -1 it runs 3, 7, 2, 6, 1, 5, 9, 4,
                    // 8, 3, so successive triggers get different horizontal values in steps of
                    // 256, e.g. 7 gives 1792.
                    pulseStep += 4;
                    if (pulseStep >= 10) {
                        pulseStep -= 9;
                    }
                    int xVel = pulseStep << 8;
                    // Map 3 pushes with 1536 vertically; the other two maps push with -128.
                    int yVel = actualLevel == 3 ? 1536 : -128;
                    GameScreen2.current.bonusItems[0].trigger(xVel, yVel);
                    return;
                case 6:
                    return;
                case 2:
                    if (!Flags.animating) break;
                    Graphics g = this.buffer.getGraphics();
                    // Map 2 picks row 3 or 4 of the 8-pixel strip sheet. It redraws only when the
                    // row differs from the last one and a second random bit is 0, so the changes
                    // come at random intervals.
                    int row = 3 + (GameScreen2.nextRandom() & 1);
                    if (row == this.lastClipRow || (GameScreen2.nextRandom() & 1) != 0) break;
                    this.lastClipRow = row;
                    // Only the 8-pixel band at y 12 is touched. The sheet is centred horizontally
                    // and shifted up so that row 3 or 4 lands in the band, e.g. row 3 draws the
                    // sheet at y -12.
                    g.setClip(0, 12, 128, 8);
                    int tX = 128 - this.trays16Image.getWidth();
                    g.drawImage(this.trays16Image, tX == 0 ? 0 : tX / 2, 12 - row * 8, 20);
                    return;
                case 7:
                    // While trays animate, map 7 moves on to the next of bonus items 0 to 2 once
                    // the current one reports animLimit 1. A trayFrame outside 0 to 2, such as the
                    // 6 left by loadLevel, advances at once and wraps to 0.
                    if (!Flags.trayAnimating || this.trayFrame <= 2 && this.trayFrame >= 0 && GameScreen2.current.bonusItems[this.trayFrame].animLimit != 1)
                        break;
                    this.trayFrame += 1;
                    if (this.trayFrame > 2 || this.trayFrame < 0) {
                        this.trayFrame = 0;
                    }
                    // Marks the new item with 2; the check above waits until its value becomes 1
                    // before moving on.
                    GameScreen2.current.bonusItems[this.trayFrame].animLimit = 2;
            }
        }
    }

    /**
     * Redraws rows startRow to 9, so a partial redraw leaves the rows above startRow as they are,
     * and only a startRow of 0 clears the buffer. In extended mode the background is drawn first,
     * and column 1 of the transitions row picks which row of the floor sheet the tiles come from.
     */
    public final void drawBoard(int startRow) {
        Graphics g = buffer.getGraphics();
        short transition = 0;
        if (GameScreen2.extendedMode) {
            int actualLevel = level % 8;
            transition = StateTables.transitions[actualLevel][1];
            drawBackground(actualLevel, startRow);
        } else if (startRow == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
        }
        // Row r's top edge is rowHeight plus 12 per row, e.g. row 2 in extended mode starts at y
        // 42.
        int y = rowHeight + startRow * 12;
        for (int r = startRow; r < 10; r++) {
            // Columns start at x -2, so the 11 cells of 12 pixels span -2 to 130 across the
            // 128-pixel width.
            int x = -2;
            for (int c = 0; c < 11; c++) {
                int cellType;
                // Type 11 cells get a clip twice as wide, centred on the cell, so their graphic
                // overhangs the cell by 6 pixels on each side.
                if ((cellType = tiles[r * 11 + c] & 0xf) != 11) {
                    g.setClip(x, y, 12, 12);
                } else {
                    g.setClip(x - 6, y, 24, 12);
                }
                // Cells whose direction bits share a bit with highlightMask are shaded dark red
                // under their tile.
                if (this.highlightOn && this.highlightMask != 0 && (tiles[r * 11 + c] >> 4 & this.highlightMask) != 0) {
                    g.setColor(128, 0, 0);
                    g.fillRect(x, y, 12, 12);
                }
                // Type 0 draws no tile. The floor sheet holds one 12-pixel tile per type side by
                // side, so shifting it left by 12 per type puts that tile under the clip, e.g.
                // type 3 at x 22 draws the sheet at x -2. The extra 6 for type 11 matches its
                // wider clip.
                if (cellType > 0) {
                    int tileY = y;
                    if (GameScreen2.extendedMode) {
                        // In extended mode the sheet has 12-pixel rows, and the transition value
                        // selects one of them.
                        tileY = y - 12 * transition;
                    }
                    int tileX;
                    if (cellType != 11) {
                        tileX = x - 12 * (cellType - 1);
                    } else {
                        tileX = x - 12 * (cellType - 1) - 6;
                    }
                    g.drawImage(this.floorImage, tileX, tileY, 20);
                }
                if (this.showGrid) {
                    g.setColor(0, 255, 0);
                    g.drawRect(x, y, 12, 12);
                }
                x += 12;
            }
            y += 12;
        }
    }

    /**
     * Draws the extended-mode scenery for map mapIndex from its transitions row: column 0 gives
     * the background slice, 2 a large tray, 3 a strip frame, 4 a top band, 5 a bar count, 6 the
     * bar type, and 7 onwards the bar rows. The background and top band are drawn only when
     * startRow is 0, while the large tray, strip and bars are redrawn on each call, bars only from
     * startRow down. It ends by drawing the frame unless Flags.showFrame is set.
     */
    public final void drawBackground(int mapIndex, int startRow) {
        Graphics g = buffer.getGraphics();
        int screenWidth = buffer.getWidth();
        short pattern = StateTables.transitions[mapIndex][0];
        int trayOffset;
        if (startRow == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 160);
        }
        if (startRow == 0) {
            // Every 8-pixel column shows the same 8-pixel slice of the background, taken pattern*8
            // pixels in, e.g. pattern 2 repeats image columns 16 to 23.
            int offset = pattern * 8;
            for (int x = 0; x < screenWidth; x += 8) {
                g.setClip(x, 12, 8, 144);
                g.drawImage(this.backgroundImage, x - offset, 12, 20);
            }
            int trayIndex = StateTables.transitions[mapIndex][4];
            // A negative index turns the band off. A sheet narrower or wider than 128 pixels is
            // centred by half the difference.
            if (trayIndex >= 0) {
                g.setClip(0, 12, 128, 8);
                trayOffset = 128 - this.trays16Image.getWidth();
                g.drawImage(this.trays16Image, trayOffset == 0 ? 0 : trayOffset / 2, 12 - trayIndex * 8, 20);
            }
        }
        int largeTrayIndex = StateTables.transitions[mapIndex][2];
        if (largeTrayIndex >= 0) {
            g.setClip(0, 82, 128, 48);
            trayOffset = 128 - this.trayImages[0].getWidth();
            g.drawImage(this.trayImages[largeTrayIndex], trayOffset == 0 ? 0 : trayOffset / 2, 82, 20);
        }
        int frame;
        // On map 6 while animating, the strip frame advances through 6, 7 and 8 on every third
        // call; on other maps it comes from column 3, and a negative value means no strip.
        if (mapIndex == 6 && Flags.animating) {
            this.trayTimer += 1;
            if (this.trayTimer >= 3) {
                this.trayTimer = 0;
                this.trayFrame += 1;
                if (this.trayFrame > 8) {
                    this.trayFrame = 6;
                }
            }
            frame = this.trayFrame;
        } else {
            frame = StateTables.transitions[mapIndex][3];
        }
        if (frame >= 0) {
            g.setClip(0, 114, 128, 16);
            trayOffset = 128 - this.trays32Image.getWidth();
            // Frames are 16-pixel rows of the sheet, raised by frame*16 so the chosen row falls in
            // the band at y 114.
            g.drawImage(this.trays32Image, trayOffset == 0 ? 0 : trayOffset / 2, 114 - frame * 16, 20);
        }
        // Map 4 draws the web image twice: its top 32 rows in the top-left corner and, by drawing
        // it at y 66 under a clip starting at 98, its rows 32 to 63 in the bottom-right.
        if (mapIndex == 4) {
            g.setClip(0, 12, 56, 32);
            g.drawImage(this.webImage, 0, 12, 20);
            g.setClip(72, 98, 56, 32);
            g.drawImage(this.webImage, 72, 66, 20);
        } else if (mapIndex == 7) {
            // Map 7 places bonus items 0 to 2 at x 563, 1126 and 1689 in fixed-point units, with y
            // -128.
            int startX = 563;
            for (int i = 0; i < 3; i++) {
                GameScreen2.current.bonusItems[i].setPosition(startX, -128);
                startX += 563;
            }
        }
        int barCount;
        if ((barCount = StateTables.transitions[mapIndex][5]) > 0) {
            int barType = StateTables.transitions[mapIndex][6];
            int j = 7;
            int barIndex = 0;
            // j walks the bar rows from column 7; a bar above startRow is skipped but still
            // counted.
            while (barIndex < barCount) {
                int barRow = StateTables.transitions[mapIndex][j];
                if (barRow >= startRow) {
                    // Each bar fills a 16-pixel band starting at the top of its row and shows
                    // sheet row barType.
                    int barY = rowHeight + barRow * 12;
                    g.setClip(0, barY, 128, 16);
                    int barX = 128 - this.trays32Image.getWidth();
                    g.drawImage(this.trays32Image, barX == 0 ? 0 : barX / 2, barY - barType * 16, 20);
                    if (barType == 0 || barType == 5) {
                        // Bar types 0 and 5 add an 8-pixel strip starting 15 pixels down, and the
                        // parity of j alternates the strip row, e.g. type 0 at j 7 uses row 2 and
                        // at j 8 uses row 1.
                        int loopFloorY = barType + 1 + (j & 1);
                        barY += 15;
                        int floorY = barY - loopFloorY * 8;
                        barX = 128 - this.trays16Image.getWidth();
                        g.setClip(0, barY, 128, 8);
                        g.drawImage(this.trays16Image, barX == 0 ? 0 : barX / 2, floorY, 20);
                    }
                }
                barIndex++;
                j++;
            }
        }
        if (!Flags.showFrame) {
            drawFrame(g, true);
        }
    }

    /**
     * Draws the border. With drawMid, sixteen 8-pixel copies of frameMid fill y 0 to 127; frameTop
     * at the top and frameBottom from y 126 are then drawn over them with the clip reset to the
     * whole buffer. It also sets infoY to 133, which drawInfo uses for the message and the level
     * number, so drawInfo relies on this having run.
     */
    public final void drawFrame(Graphics g, boolean drawMid) {
        int y = 0;
        if (drawMid) {
            for (y = 0; y < 126; y += 8) {
                g.setClip(0, y, 128, 8);
                g.drawImage(this.frameMid, 0, y, 20);
            }
        }
        g.setClip(0, 0, 128, 160);
        g.drawImage(this.frameTop, 0, 0, 20);
        g.drawImage(this.frameBottom, 0, 126, 20);
        this.infoY = 133;
    }

    /**
     * A null g means drawing into the buffer. Extended mode has no HUD strip here; otherwise the
     * top 9 pixels are cleared and the labels are drawn, with the player label chosen by
     * activePlayer.
     */
    public final void drawHud(Graphics g) {
        if (g == null) {
            g = buffer.getGraphics();
        }
        if (GameScreen2.extendedMode) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 128, 9);
        if (GameScreen2.activePlayer == 0) {
            font.drawTextClipped(Strings.values[83], 3, 1, g);
        } else {
            font.drawTextClipped(Strings.values[79], 3, 1, g);
        }
        // Drawn at y -10, the same y that drawInfo uses for the high score in this mode.
        font.drawTextClipped(Strings.values[18], 51, -10, g);
        font.drawTextClipped(Strings.values[4], 73, 1, g);
    }

    /**
     * Writes the score, the peppers and, depending on mode, the lives, message and level or the
     * high score, with the numbers right-aligned through drawNumber. Positions differ by mode,
     * e.g. the score ends at x 44 in extended mode and at 65 otherwise.
     */
    public final void drawInfo(Graphics g, String message) {
        int currentScore = GameScreen2.getScore(0);
        // The frame image is only used as a backdrop when drawing to a caller-supplied target
        Image tempImage = GameScreen2.extendedMode && g != null ? this.frameTop : null;
        if (g == null) {
            g = buffer.getGraphics();
        }
        if (GameScreen2.extendedMode) {
            drawNumber(g, tempImage, 0, 1, currentScore, 44, 3);
            // Shows the lives beyond the current one, never fewer than 0.
            int extraLives = GameScreen2.current.lives - 1;
            if (extraLives < 0) {
                extraLives = 0;
            }
            drawNumber(g, tempImage, 0, 1, extraLives, 127, 3);
            font.drawTextClipped(message, 34, this.infoY, g);
        } else {
            drawNumber(g, tempImage, 0, 1, currentScore, 65, 1);
            drawNumber(g, tempImage, 0, 1, GameScreen2.highScore, 64, -10);
        }
        drawNumber(g, tempImage, 0, 1, GameScreen2.current.player.peppers, GameScreen2.extendedMode ? 101 : 126, GameScreen2.extendedMode ? 3 : 1);
        if (GameScreen2.extendedMode) {
            // Level numbers are shown counting from 1, over a frameBottom backdrop.
            drawNumber(g, this.frameBottom, 0, 1, GameScreen2.current.levelIndex + 1, 122, this.infoY);
        }
    }

    /**
     * Right-aligns value so that its text ends at x, first erasing that box. With img set, the box
     * is clipped and img is redrawn at x 0, raised by srcY frames of height
     * getHeight()/frameCount, so frameCount must be non-zero; without img the box is filled black.
     * E.g. value 120 with a text width of 15 and x 44 covers x 29 to 43.
     */
    public static final void drawNumber(Graphics g, Image img, int srcY, int frameCount, int value, int x, int y) {
        String valStr = Integer.toString(value);
        int textWidth = font.getTextWidth(valStr);
        if (img != null) {
            g.setClip(x - textWidth, y, textWidth, font.lineHeight);
            g.drawImage(img, 0, -(img.getHeight() / frameCount * srcY), 20);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(x - textWidth, y, textWidth, font.lineHeight);
        }
        int startX = x - font.getTextWidth(valStr);
        font.drawTextClipped(valStr, startX, y, g);
    }

    /**
     * Reads the piece count n from entry 112 of the map's bank, with the map index wrapping as in
     * loadLevel; the bank is chosen by mode and mapIndex, not from the loaded level.
     */
    public final int getPieceCount(int mapIndex) {
        if (GameScreen2.extendedMode) {
            // Bank layout: [110] and [111] pack the start and food cells, [112] is the piece count
            // n, then n entries, then a point count with its points, then the four spawn slots.
            return StateTables.secondaryBanks[mapIndex % 8][112];
        }
        return StateTables.primaryBanks[mapIndex % 6][112];
    }

    /**
     * offset is zero-based: piece k is entry 113+k, and its variant is the entry's high byte, e.g.
     * 0x0325 gives 3.
     */
    public final int getPieceVariant(int mapIndex, int offset) {
        if (GameScreen2.extendedMode) {
            return (StateTables.secondaryBanks[mapIndex % 8][112 + offset + 1] & 0xff00) >> 8;
        }
        return (StateTables.primaryBanks[mapIndex % 6][112 + offset + 1] & 0xff00) >> 8;
    }

    /**
     * The column is bits 4 to 7 of the same entry that getPieceVariant reads.
     */
    public final int getPieceX(int mapIndex, int offset) {
        short value;
        if (GameScreen2.extendedMode) {
            value = StateTables.secondaryBanks[mapIndex % 8][112 + offset + 1];
        } else {
            value = StateTables.primaryBanks[mapIndex % 6][112 + offset + 1];
        }
        // Positions are fixed-point with 256 per cell; -42 and 168 place the piece in its cell,
        // e.g. nibble 2 gives 470.
        return (value >> 4 & 0xf) * 256 + -42;
    }

    /**
     * The row is the low nibble, offset by 168 within the cell, e.g. nibble 3 gives 936.
     */
    public final int getPieceY(int mapIndex, int offset) {
        short value;
        if (GameScreen2.extendedMode) {
            value = StateTables.secondaryBanks[mapIndex % 8][112 + offset + 1];
        } else {
            value = StateTables.primaryBanks[mapIndex % 6][112 + offset + 1];
        }
        return (value & 0xf) * 256 + 168;
    }

    /**
     * Entry 110 packs the start cell: all bits from 4 up give the column and the low nibble gives
     * the row, e.g. 0x35 gives x 768 and y 1238.
     */
    public final int getStartX(int mapIndex) {
        short value;
        if (GameScreen2.extendedMode) {
            value = StateTables.secondaryBanks[mapIndex % 8][110];
        } else {
            value = StateTables.primaryBanks[mapIndex % 6][110];
        }
        return 0 + (value >> 4) * 256;
    }

    public final int getStartY(int mapIndex) {
        short value;
        if (GameScreen2.extendedMode) {
            value = StateTables.secondaryBanks[mapIndex % 8][110];
        } else {
            value = StateTables.primaryBanks[mapIndex % 6][110];
        }
        return -42 + (value & 0xf) * 256;
    }

    /**
     * Uses the same packing as the start cell, read from entry 111.
     */
    public final int getFoodX(int mapIndex) {
        short value;
        if (GameScreen2.extendedMode) {
            value = StateTables.secondaryBanks[mapIndex % 8][111];
        } else {
            value = StateTables.primaryBanks[mapIndex % 6][111];
        }
        return 0 + (value >> 4) * 256;
    }

    public final int getFoodY(int mapIndex) {
        short value;
        if (GameScreen2.extendedMode) {
            value = StateTables.secondaryBanks[mapIndex % 8][111];
        } else {
            value = StateTables.primaryBanks[mapIndex % 6][111];
        }
        return -42 + (value & 0xf) * 256;
    }

    /**
     * The point count sits right after the n piece entries, at 113+n, and the points follow it; an
     * index at or past the count returns 999. E.g. n of 2 puts the count at 115 and point 0 at
     * 116.
     */
    public final int getPoint(int mapIndex, int pointIndex) {
        if (GameScreen2.extendedMode) {
            mapIndex %= 8;
            if (pointIndex >= StateTables.secondaryBanks[mapIndex][112 + StateTables.secondaryBanks[mapIndex][112] + 1]) {
                return 999;
            }
            return StateTables.secondaryBanks[mapIndex][112 + StateTables.secondaryBanks[mapIndex][112] + 2 + pointIndex];
        } else {
            mapIndex %= 6;
            if (pointIndex >= StateTables.primaryBanks[mapIndex][112 + StateTables.primaryBanks[mapIndex][112] + 1]) {
                return 999;
            }
            return StateTables.primaryBanks[mapIndex][112 + StateTables.primaryBanks[mapIndex][112] + 2 + pointIndex];
        }
    }

    /**
     * slotIndex wraps to 0 to 3. The first slot follows the points: with n of 2 and 3 points,
     * start goes from 115 to 119, so the slots are entries 119 to 122.
     */
    public final int getSlot(int mapIndex, int slotIndex) {
        int offset = slotIndex & 3;
        int start;
        if (GameScreen2.extendedMode) {
            mapIndex %= 8;
            start = 112 + StateTables.secondaryBanks[mapIndex][112] + 1;
            start += StateTables.secondaryBanks[mapIndex][start] + 1;
            return StateTables.secondaryBanks[mapIndex][start + offset];
        } else {
            mapIndex %= 6;
            start = 112 + StateTables.primaryBanks[mapIndex][112] + 1;
            start += StateTables.primaryBanks[mapIndex][start] + 1;
            return StateTables.primaryBanks[mapIndex][start + offset];
        }
    }

    /**
     * Cells outside the 11-by-10 grid are never solid. Types 1 and 5 always block; with
     * checkPassable every type from 1 to 8 blocks, while type 0 and types 9 and above never do.
     */
    public final boolean isSolid(int tileX, int tileY, boolean checkPassable) {
        if (tileY >= 0 && tileY < 10 && tileX >= 0 && tileX < 11) {
            int cellType;
            if ((cellType = tiles[tileY * 11 + tileX] & 0xf) == 1 || cellType == 5) {
                return true;
            }
            if (checkPassable && cellType > 0 && cellType < 9) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves a falling piece one step and returns the distance used, which starts as moveSpeed and
     * is shortened so the piece stops exactly on a landing line. Below groundRow, a type 11 cell
     * finishes the piece at fraction 107, and a non-empty cell with direction bit 1 or 2 resets it
     * at fraction 168. Pieces in the same column within reach are then checked: one in state 0 is
     * landed and counted, and one in state 4 stops this piece just above it. Each event is worth
     * 50 points; addScore runs on every call, adding 0 when nothing happened, and drop follows the
     * move.
     */
    public final int moveBall(BurgerPiece piece, int groundRow, int corrDir, int moveSpeed) {
        int bounceOffset = moveSpeed;
        int bonusPoints = 0;
        boolean collision = false;
        boolean reset = false;
        int colX = piece.getCenterX() >> 8;
        int rowY = piece.posY >> 8;
        int cellIndex = rowY * 11 + colX;
        if (rowY > groundRow) {
            if ((tiles[cellIndex] & 0xf) == 11) {
                // Distance to fraction 107 of the cell, e.g. fraction 100 gives 7; at 0 the piece
                // has arrived.
                int distFromFloor = 235 - ((piece.posY & 0xff) + 128);
                bounceOffset = distFromFloor;
                if (distFromFloor == 0) {
                    piece.finishBurger();
                    bonusPoints = 50;
                    collision = true;
                }
            } else if ((tiles[cellIndex] & 0xf) != 0 && (((tiles[cellIndex] >> 4) & 1) != 0 || ((tiles[cellIndex] >> 4) & 2) != 0)) {
                // Distance in either direction to fraction 168, e.g. fraction 160 gives 8.
                int distFromTop = Math.abs(168 - (piece.posY & 0xff));
                bounceOffset = distFromTop;
                if (distFromTop == 0) {
                    piece.resetBurger();
                    bonusPoints = 50;
                    reset = true;
                }
            }
        }
        // Skipped once the floor check has finished the burger. The reach is 85 units plus the
        // step, e.g. with a step of 32 the loop hits another piece less than 117 below.
        for (int i = 0; !collision && i < GameScreen2.current.pieceCount; i++) {
            BurgerPiece other = GameScreen2.current.pieces[i];
            if (piece != other && piece.posX == other.posX) {
                if (other.getLogicalState() == 0) {
                    if (piece.posY < other.posY && piece.posY + bounceOffset + 85 > other.posY) {
                        bonusPoints = 50;
                        other.landAndCount();
                        collision = true;
                    }
                } else if (other.getLogicalState() == 4 && piece.posY < other.posY && piece.posY + bounceOffset + 85 > other.posY) {
                    // The step shrinks to the gap above the other piece, so the two end 85 units
                    // apart.
                    bounceOffset = other.posY - (piece.posY + 85);
                    piece.finishBurger();
                    bonusPoints = 50;
                    collision = true;
                    break;
                }
            }
        }
        GameScreen2.current.addScore(bonusPoints);
        piece.move(corrDir, moveSpeed, bounceOffset);
        if (collision || reset) {
            piece.drop(collision);
        }
        return bounceOffset;
    }

    /**
     * Moves a walking object toward the requested direction maxSteps, where the branches treat 1
     * and 2 as horizontal and 4 and 8 as vertical, and returns the distance moved, which is 0 when
     * it is blocked. The direction bits of the cell under its foot, one cell below posY, decide
     * what is allowed. Fraction 214 of a cell, 42 above the next cell edge, is the floor line, and
     * the default correction of 256 is a full cell.
     */
    public final int moveBrick(Sprite object, int dirSign, int maxSteps, int dirFlag) {
        int correction = 256;
        int finalDir = maxSteps;
        int centerX = object.getCenterX();
        int frameOffsetX = centerX & 0xff;
        int centerY = object.getCenterY();
        int footY = object.posY + 256;
        int frameY = footY & 0xff;
        int cellCol = centerX >> 8;
        int cellRow = footY >> 8;
        int cellTile = this.tiles[cellRow * 11 + cellCol] >> 4;
        int requestedDir = maxSteps;
        if (maxSteps == 1 || maxSteps == 2) {
            // On the floor line, a blocked horizontal request moves only to the middle of the
            // cell, e.g. fraction 100 gives 28; an allowed request keeps the full 256.
            if (frameY == 214) {
                if ((cellTile & requestedDir) == 0) {
                    correction = Math.abs(128 - frameOffsetX);
                }
            } else if (dirSign == 4) {
                boolean applied = false;
                if ((this.tiles[cellRow * 11 + cellCol] >> 4 & requestedDir) != 0 && frameY > 214) {
                    applied = true;
                    finalDir = dirSign;
                    correction = frameY - 214;
                }
                if (!applied) {
                    int cellRowAlt = centerY >> 8;
                    if (cellRowAlt < cellRow) {
                        if ((this.tiles[cellRowAlt * 11 + cellCol] >> 4 & requestedDir) != 0) {
                            finalDir = dirSign;
                            // Distance up to row cellRowAlt's floor line at (cellRowAlt+1)*256-42,
                            // e.g. a foot at 900 and row 2 give 174.
                            correction = footY - ((cellRowAlt + 1) * 256 - 42);
                        } else {
                            correction = 0;
                        }
                    } else {
                        correction = 0;
                    }
                }
            } else if (dirSign == 8) {
                if ((this.tiles[cellRow * 11 + cellCol] >> 4 & requestedDir) != 0) {
                    finalDir = dirSign;
                    correction = (cellRow + 1) * 256 - 42 - footY;
                } else {
                    int cellRowAlt = centerY >> 8;
                    if (cellRowAlt < cellRow) {
                        if ((this.tiles[cellRowAlt * 11 + cellCol] >> 4 & requestedDir) != 0) {
                            finalDir = 4;
                            correction = footY - ((cellRowAlt + 1) * 256 - 42);
                        } else {
                            correction = 0;
                        }
                    } else {
                        correction = 0;
                    }
                }
            } else if ((cellTile & requestedDir) != 0) {
                finalDir = 8;
                correction = (cellRow + 1) * 256 - 42 - footY;
            } else {
                correction = 0;
            }
        } else if (maxSteps == 4 || maxSteps == 8) {
            if ((cellTile & requestedDir) != 0) {
                // Vertical movement first centres the object horizontally on the tile
                if (frameOffsetX == 128) {
                    finalDir = maxSteps;
                } else if (Math.abs(frameOffsetX - 128) <= 128) {
                    if (frameOffsetX > 128) {
                        finalDir = 1;
                    } else {
                        finalDir = 2;
                    }
                    correction = Math.abs(frameOffsetX - 128);
                } else {
                    correction = 0;
                }
            } else if (finalDir == 4) {
                correction = frameY - 214;
            } else if (finalDir == 8) {
                correction = 214 - frameY;
            }
        }
        // A zero correction makes no move, and callers receive 0 as the result.
        if (correction != 0) {
            object.move(finalDir, dirFlag, correction);
        }
        return correction;
    }

    /**
     * Returns a cell's direction bits, or 0 outside the grid, which is the same as a cell that
     * allows no direction.
     */
    public final int getCell(int col, int row) {
        if (col >= 0 && row >= 0 && col < 11 && row < 10) {
            return this.tiles[row * 11 + col] >> 4;
        }
        return 0;
    }
}
