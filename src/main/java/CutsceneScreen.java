/*
 * Plays a scripted interlude chosen by sceneIndex 0-2. start builds the chef, the guests, the
 * Hitbox crew and the burger pieces the scene needs, draws the map into the level buffer and makes
 * itself the current screen. refresh is then called each tick to advance the script, and it
 * returns true once the scene is over. paint draws the buffered map and the actors and types out
 * title, subtitle and message one character at a time. charCount is advanced in paint but tested
 * in refresh, so a scene ends only after its message has been typed on screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CutsceneScreen extends BaseScreen2 implements KeyListener
{
    private ChefSprite chef = null;
    /**
     * Scenes 0 and 1 allocate two slots but fill only the first; paint skips null entries.
     */
    private ActorSprite[] guests = null;
    /**
     * Five members in scenes 0 and 1, null in scene 2.
     */
    private Hitbox[] crew = null;
    /**
     * Ten pieces in scenes 0 and 2, null in scene 1.
     */
    private BurgerPiece[] pieces = null;
    private int sceneIndex;
    private int mapIndex;
    /**
     * Ticks counted by refresh. It is reset when the chef reaches the guest and on every
     * piece-drop tick, so the final wait starts after the stack settles.
     */
    private int frameCounter;
    /**
     * Script position for scenes 0 and 1: 0-4 while crew members are started one by one, 5 once
     * all five move.
     */
    private int step = 0;
    /**
     * Set when the chef reaches its last target; the chef and crew stop walking from then on.
     */
    private boolean chefFinished = false;
    private boolean piecesStacked = false;
    private boolean sceneDone = false;
    /**
     * titleShown is set once the title is fully typed, and textDone once the subtitle is.
     */
    private boolean titleShown = false;
    private boolean textDone = false;
    /**
     * Characters revealed of the text being typed; set back to 0 each time a text completes.
     */
    private int charCount = 0;
    private int tick = 0;
    /**
     * Static and refilled by every constructor from Strings.values, indexed by sceneIndex; scenes
     * 0 and 2 share a subtitle.
     */
    private static String title;
    private static String[] subtitles;
    private static String[] messages;

    public CutsceneScreen(int sceneIndex)
    {
        title = Strings.values[11];
        subtitles = new String[]{Strings.values[57], Strings.values[81],
                                 Strings.values[57]
                                };
        messages = new String[]{Strings.values[33], Strings.values[2],
                                Strings.values[5]
                               };
        this.sceneIndex = sceneIndex;
    }

    public final boolean refresh()
    {
        if (Flags.ready)
        {
            ++this.frameCounter;
            // The chef walks in direction 2 by frameDelay per tick. Once finished it animates in
            // direction 1, and when that ends (frameCol below 0) it switches to state 3 and resets
            // its animation.
            this.chef.animate(this.chefFinished ? 1 : 2);

            if (!this.chefFinished)
            {
                this.chef.posX += this.chef.frameDelay;
            }
            else if (this.chef.frameCol < 0)
            {
                this.chef.state = 3;
                this.chef.animate(0);
            }

            switch (this.sceneIndex)
            {
                case 0:
                case 1:
                    // The chef starts at posX 256 and moves before this check, so crew member 0
                    // starts on the first tick. Each later member starts once the one before
                    // reaches posX 256, member i with startMove(i + 2, 8).
                    if (this.step == 0)
                    {
                        if (this.chef.posX >= 256)
                        {
                            this.crew[0].startMove(this.step + 2, 8);
                            ++this.step;
                        }
                    }
                    else if (this.step < 5)
                    {
                        if (this.crew[this.step - 1].posX >= 256)
                        {
                            this.crew[this.step].startMove(this.step + 2, 8);
                            ++this.step;
                        }
                    }
                    else if (!this.chefFinished)
                    {
                        // After all five have started, touching guest 0 turns the chef to
                        // direction 1 in the throw state, lets every crew member react, hides the
                        // guest and restarts the tick count.
                        if (this.chef.collidesWith(this.guests[0], 2))
                        {
                            this.chef.speed = 1;
                            this.chef.state = 2;

                            for (int i = 0; i < 5; ++i)
                            {
                                this.crew[i].onContact(this.guests[0]);
                            }

                            this.chefFinished = true;
                            this.guests[0].frameCol = -1;
                            this.frameCounter = 0;
                        }
                    }
                    else if (!this.piecesStacked && this.pieces != null)
                    {
                        if (this.pieces != null)
                        {
                            // Only scene 0 reaches this with pieces. Scene 1 has none and goes
                            // straight to the final wait.
                            if (this.dropPieces())
                            {
                                this.piecesStacked = true;
                            }

                            this.frameCounter = 0;
                        }
                    }
                    else if (this.frameCounter > 6)
                    {
                        // A 20-character message ends the scene once charCount reaches 22, two
                        // reveal steps after it is fully typed, and only after more than 6 ticks
                        // since frameCounter was last reset.
                        this.sceneDone = this.textDone && this.charCount >= messages[this.sceneIndex].length() + 2;
                    }

                    for (int i = 0; i < 5; ++i)
                    {
                        // animLimit 10 marks a crew member as done. After the chef finishes, each
                        // member is animated until its animation ends and then left alone.
                        if (this.crew[i].animLimit != 10)
                        {
                            this.crew[i].animate(2);

                            if (!this.chefFinished)
                            {
                                this.crew[i].posX += this.chef.frameDelay;
                            }
                            else if (this.crew[i].frameCol < 0)
                            {
                                this.crew[i].animLimit = 10;
                            }
                        }
                    }

                    break;

                case 2:
                    // Each tick, the first guest found touching the chef is hidden and the chef
                    // enters the throw state; only the guest at index 2 marks the chef finished.
                    for (int i = 0; i < 3; ++i)
                    {
                        if (this.chef.collidesWith(this.guests[i], 2))
                        {
                            this.chef.state = 2;
                            this.guests[i].frameCol = -1;
                            this.chefFinished = i == 2;
                            break;
                        }
                    }

                    // Scene 2 ends like scene 0: the pieces must be stacked and the message typed
                    // plus two more steps.
                    if (this.chefFinished && this.dropPieces())
                    {
                        this.sceneDone = this.textDone && this.charCount >= messages[this.sceneIndex].length() + 2;
                    }
            }

            super.canvas.repaint();
            return this.sceneDone;
        }
        else
        {
            return true;
        }
    }

    /**
     * Each piece with posY below 2048 moves 106 units per call, and pieces 1-9 are then held at
     * least 85 units above the piece before them. Piece 0 starts at -768 and stops after 27 calls
     * at 2094. The result is true only on a call where piece 9 had to be held back, meaning it has
     * reached the stack.
     */
    public final boolean dropPieces()
    {
        if (Flags.ready)
        {
            // Drop the pieces one after another, each stacking on the one below
            for (int i = 0; i < 10; ++i)
            {
                if (this.pieces[i].posY < 2048)
                {
                    this.pieces[i].posY += 106;

                    if (i > 0 && this.pieces[i].posY > this.pieces[i - 1].posY - 85)
                    {
                        this.pieces[i].posY = this.pieces[i - 1].posY - 85;

                        if (i == 9)
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public final boolean start(Canvas canvas, int unused)
    {
        if (Flags.ready)
        {
            // Game input is locked before the scene starts.
            GameScreen2.inputLocked = true;
            GameScreen2.current.playTrack("m_cutscene", true);
            super.canvas = (GameCanvas) canvas;
            this.frameCounter = 0;
            this.step = 0;
            this.chef = new ChefSprite();
            // The chef starts at (256, 2048), on the same posY as the guests, walking with a
            // direction-2 animation.
            this.chef.posY = 2048;
            this.chef.posX = 256;
            this.chef.init(0);
            this.chef.state = 1;
            this.chef.animate(2);

            switch (this.sceneIndex)
            {
                case 0:
                    this.mapIndex = 7;
                    this.crew = new Hitbox[5];
                    this.guests = new ActorSprite[2];
                    this.guests[0] = new ActorSprite(11);
                    this.guests[0].setFrame(0);
                    this.guests[0].posY = 2048;
                    this.guests[0].posX = 1792;
                    this.guests[0].frameCol = 1;
                    this.guests[0].frameRow = 2;
                    this.pieces = new BurgerPiece[10];
                    break;

                case 1:
                    this.mapIndex = 3;
                    this.crew = new Hitbox[5];
                    this.guests = new ActorSprite[2];
                    this.guests[0] = new ActorSprite(11);
                    this.guests[0].setFrame(0);
                    this.guests[0].posY = 2048;
                    this.guests[0].posX = 1792;
                    this.guests[0].frameCol = 0;
                    this.guests[0].frameRow = 2;
                    break;

                case 2:
                    this.mapIndex = 2;
                    this.guests = new ActorSprite[3];

                    for (int i = 0; i < 3; ++i)
                    {
                        this.guests[i] = new ActorSprite(10);
                        this.guests[i].setFrame(0);
                        this.guests[i].frameCol = i;
                        this.guests[i].frameRow = 1;
                        this.guests[i].posY = 2048;
                        // The guests sit at posX 768, 1024 and 1280, each with its own frame
                        // column.
                        this.guests[i].posX = i + 3 << 8;
                    }

                    this.pieces = new BurgerPiece[10];
            }

            // crew and pieces are filled only when the scene allocated them above.
            if (this.crew != null)
            {
                for (int i = 0; i < 5; ++i)
                {
                    this.crew[i] = new Hitbox(i + 2);
                    this.crew[i].reset(0);
                }
            }

            if (this.pieces != null)
            {
                for (int i = 0; i < 10; ++i)
                {
                    this.pieces[i] = new BurgerPiece();
                    this.pieces[i].reset(0);
                    // Piece i starts at -(i + 3) * 256, so piece 0 (-768) lands lowest and piece 9
                    // (-3072) ends on top. The frame columns below choose each layer, from the
                    // bottom up.
                    this.pieces[i].posY = -(i + 3 << 8);
                    this.pieces[i].posX = 2048;
                }

                this.pieces[0].frameCol = 1;
                this.pieces[1].frameCol = 2;
                this.pieces[2].frameCol = 5;
                this.pieces[3].frameCol = 2;
                this.pieces[4].frameCol = 5;
                this.pieces[5].frameCol = 2;
                this.pieces[6].frameCol = 5;
                this.pieces[7].frameCol = 4;
                this.pieces[8].frameCol = 3;
                this.pieces[9].frameCol = 0;
            }

            // The map is drawn into the level buffer once here; paint only copies that buffer.
            GameScreen2.current.level.drawBackground(this.mapIndex, 0);

            // Registered after every actor exists, because paint uses the chef and guests without
            // null checks.
            super.canvas.setScreen(this);
        }

        return true;
    }

    /**
     * All input handlers are empty, so the scene cannot be skipped and runs until refresh reports
     * it done.
     */
    public final void onCommandAction(Command command)
    {
    }

    public final void onKeyPressed(int keyCode)
    {
    }

    public final void onKeyReleased(int keyCode)
    {
    }

    public final void paint(Graphics graphics)
    {
        if (Flags.ready)
        {
            synchronized (this)
            {
                graphics.setClip(0, 0, 128, 160);
                graphics.drawImage(GameScreen2.current.level.buffer, 0, 0, 20);

                int i;
                // Draw order: buffered map, guests, crew, pieces, text, then the chef, with the
                // level frame and info on top.
                for (i = 0; i < this.guests.length; ++i)
                {
                    if (this.guests[i] != null)
                    {
                        this.guests[i].paint(graphics);
                    }
                }

                if (this.crew != null)
                {
                    for (i = 0; i < 5; ++i)
                    {
                        this.crew[i].paint(graphics);
                    }
                }

                if (this.pieces != null)
                {
                    for (i = 0; i < 10; ++i)
                    {
                        this.pieces[i].paint(graphics);
                    }
                }

                // Reveal one more character every third frame
                if (++this.tick > 2)
                {
                    this.tick = 0;
                    ++this.charCount;
                }

                // Typing runs title, then subtitle, then message, each from charCount 0. Once the
                // subtitle is done it is drawn whole above the message being typed.
                if (this.titleShown)
                {
                    Board.font.drawTextClipped(title, (128 - Board.font.getTextWidth(title)) / 2, 24, graphics);

                    if (this.textDone)
                    {
                        Board.font.drawTextClipped(subtitles[this.sceneIndex],
                                            (128 - Board.font.getTextWidth(subtitles[this.sceneIndex])) / 2, 36, graphics);
                        this.drawTypedText(graphics, messages[this.sceneIndex], 48);
                    }
                    else
                    {
                        this.textDone = this.drawTypedText(graphics, subtitles[this.sceneIndex], 36);

                        if (this.textDone)
                        {
                            this.charCount = 0;
                        }
                    }
                }
                else
                {
                    this.titleShown = this.drawTypedText(graphics, title, 24);

                    if (this.titleShown)
                    {
                        this.charCount = 0;
                    }
                }

                this.chef.paint(graphics);
                GameScreen2.current.level.drawFrame(graphics, true);
                // The bonus word shown is picked by the same sceneIndex.
                String bonusWord = GameScreen2.bonusWords[this.sceneIndex];
                GameScreen2.current.level.drawInfo(graphics, bonusWord);
            }
        }
    }

    private boolean drawTypedText(Graphics graphics, String text, int y)
    {
        if (Flags.ready)
        {
            int length = text.length();

            // Draws the first charCount characters, capped at the text length. With a 5-character
            // text and charCount 7, all 5 are drawn and the call returns true.
            String shown = text.substring(0, this.charCount > length ? length : this.charCount);
            // Centered on the full text so it stays in place while typing
            Board.font.drawTextClipped(shown, (128 - Board.font.getTextWidth(text)) / 2, y, graphics);
            if (this.charCount >= length)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
}
