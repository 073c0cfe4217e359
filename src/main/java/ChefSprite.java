/*
 * Runs the player character as a state machine. Each tick the game loop calls update with the held
 * direction bits, collideWith moves the chef into hit states, throwPepper starts a throw, and
 * getAnimation turns the current state and facing into a frame range from FRAME_TABLE_0. Walking
 * goes through the level's moveBrick, while the carried and death states end the level through
 * GameScreen2.current. The static inDanger and escaping flags are set by collideWith and cleared
 * by update whenever it reaches the input branch.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Player sprite. State 0 is idle, 1 walking, 2 throwing a pepper, 3 forced during the start
 * delay, 4-7 special or death animations, 8 carried along by bonus item 0.
 */
public final class ChefSprite extends Sprite
{
    /**
     * One row per state 0-8, each holding {first frame, frames per direction}. getAnimation
     * computes start = first + variant * count, so state 1 with variant 2 gives frames 6 to 7.
     */
    private static final int[][] FRAME_TABLE_0 = {{0,1},{2,2},{10,1},{14,2},{15,6},{0,1},{15,6},{15,6},{0,1}};
    public int state;
    /**
     * Starts at 3 in the constructor. throwPepper spends one and addPepper adds one with no upper
     * limit.
     */
    public int peppers;
    /**
     * Toggled by the blink in update; paint skips the normal frame while it is false.
     */
    private boolean visible = true;
    /**
     * Grows by 80 per blinking tick, and one step already reaches 75, so visibility flips on every
     * tick of the blink.
     */
    private int frameTimer = 0;
    /**
     * A negative value means no blink is running. reset sets it to 0 to start one, and update
     * stops at 1000, which takes 13 ticks of 80.
     */
    public int animTimer = -1;
    /**
     * Set when a collision puts the chef into state 4; while it is set, a later hit in state 6 is
     * ignored.
     */
    public static boolean inDanger = false;
    /**
     * Set by every collideWith call and cleared by update in the input branch.
     */
    public static boolean escaping = false;

    public ChefSprite()
    {
        super("char_chef", 12, 12);
        // The chef's own animTick stays 0; collideWith reads the other sprite's animTick to tell
        // what hit it.
        super.animTick = 0;
        // Also used as the walking step: it is passed to moveBrick, and CutsceneScreen adds it to
        // posX each tick.
        super.frameDelay = 41;
        this.peppers = 3;
    }

    public final void reset()
    {
        // Starts a blink: animTimer 0 makes update run only the blink branch for the next 13
        // ticks, taking no input.
        this.frameTimer = 0;
        this.animTimer = 0;
        this.visible = true;
    }

    public final boolean update(int input)
    {
        // Once frameCol is negative nothing is processed, and when it is -1 the call returns
        // false.
        if (super.frameCol >= 0)
        {
            // While blinking, no movement or state change happens.
            if (this.animTimer >= 0)
            {
                // Blink for one second
                this.frameTimer += 80;
                this.animTimer += 80;

                if (this.frameTimer >= 75)
                {
                    this.frameTimer = 0;
                    this.visible = !this.visible;
                }

                if (this.animTimer >= 1000)
                {
                    this.animTimer = -1;
                    this.visible = true;
                }
            }
            else if (this.state == 8)
            {
                // In state 8 the chef is pinned 128 units past bonus item 0's posY and moves with
                // it.
                int targetY = GameScreen2.current.bonusItems[0].posY + 128;
                boolean carried;

                // When the item's animTick is 14 and the chef's tile is solid, the target is
                // capped at row*256+214-256. For row 3 the limit is 982, so any target with
                // targetY+256 >= 982 becomes 726 and the chef drops to state 5.
                if (carried = GameScreen2.current.bonusItems[0].animTick == 14)
                {
                    int row = this.getRow();

                    if (GameScreen2.current.level.isSolid(this.getTileX(), row, true))
                    {
                        row *= 256;

                        if (targetY + 256 >= (row += 214))
                        {
                            targetY = row - 256;
                            this.state = 5;
                        }
                    }
                }

                super.posY = targetY;

                // Past 2560 the chef is removed (frameCol -1, so update returns false) and the
                // level ends with code 4; the death track plays only in the carried case.
                if (super.posY > 2560)
                {
                    if (carried)
                    {
                        GameScreen2.current.playTrack("m_dead", true);
                    }

                    super.frameCol = -1;
                    GameScreen2.current.finishLevel(4);
                }
            }
            else if (this.state >= 4)
            {
                // States 4-7 only play their animation in the speed direction, and a negative
                // frameCol afterwards is treated as its end.
                this.animate(this.speed);

                if (super.frameCol < 0)
                {
                    // State 4 goes back to idle with its animation reset, then releases bonus item
                    // 0 if it still overlaps. States 5-7 end the level with code 4 instead.
                    if (this.state == 4)
                    {
                        this.state = 0;
                        this.animate(0);

                        if (this.collidesWith(GameScreen2.current.bonusItems[0], 2))
                        {
                            GameScreen2.current.bonusItems[0].deactivate(this);
                        }
                    }
                    else
                    {
                        GameScreen2.current.finishLevel(4);
                    }
                }
                else if (this.state == 5 && !this.collidesWith(GameScreen2.current.bonusItems[0], 2))
                {
                    // State 5 returns to idle early, as soon as the chef no longer overlaps bonus
                    // item 0.
                    this.state = 0;
                }
            }
            else
            {
                inDanger = false;
                escaping = false;

                // Keep only one direction bit
                if ((input & 4) != 0)
                {
                    // Bit 4 wins over 8, then 2, then 1, so input 6 becomes 4 and input 3 becomes
                    // 2.
                    input = 4;
                }
                else if ((input & 8) != 0)
                {
                    input = 8;
                }
                else if ((input & 2) != 0)
                {
                    input = 2;
                }
                else if ((input & 1) != 0)
                {
                    input = 1;
                }

                // speed holds the current direction (0 with no key) and defaultDirection keeps the
                // last non-zero one. Releasing a key after walking in direction 2 leaves speed 0
                // and defaultDirection 2, which the idle frame and throwPepper still use.
                if (input != super.speed)
                {
                    if (super.speed != 0)
                    {
                        super.defaultDirection = super.speed;
                    }

                    super.speed = input;
                }

                // During the start delay the chef is forced into state 3 every tick, and the
                // pepper sprite is updated too.
                if (GameScreen2.delayTimer > 0)
                {
                    this.state = 3;
                    GameScreen2.current.pepper.updateState();
                }

                // In states 0 and 1 a held direction switches to walking and moves the chef
                // through the level. With no input the state is left as it is.
                if (this.state != 2 && this.state != 3)
                {
                    if (input != 0)
                    {
                        this.state = 1;
                        GameScreen2.current.level.moveBrick(this, super.defaultDirection, super.speed, super.frameDelay);
                    }
                }
                else
                {
                    // States 2 and 3 play their animation to the end and then fall back to
                    // walking.
                    this.animate(super.speed);

                    if (super.frameCol < 0)
                    {
                        this.state = 1;
                        this.animate(super.speed);
                    }
                }
            }
        }

        return super.frameCol != -1;
    }

    public final void init(int unused)
    {
        // Idle, no movement, facing direction 2; the frame row follows extendedMode, as it does in
        // getAnimation.
        this.state = 0;
        super.frameCol = 0;
        super.speed = 0;
        super.defaultDirection = 2;
        super.frameRow = GameScreen2.extendedMode ? 1 : 0;
    }

    public final AnimState getAnimation(int variant)
    {
        // Defaults are row 0, start and end 0, step 2 and open true; the switch below changes step
        // and open per state.
        AnimState anim = new AnimState()
        {
            {
                this.endEvent = 0;
                this.row = (this.start = (this.end = 0));
                this.step = 2;
                this.open = true;
            }
        };

        switch (this.state)
        {
            case 0:
                // Idle takes its variant from the facing: 1 when defaultDirection is 4, else 0.
                variant = super.defaultDirection == 4 ? 1 : 0;
                break;

            case 2:
                anim.step <<= 1;
                anim.open = false;
                break;

            case 3:
                variant = 0;
                anim.step <<= 1;
                break;

            case 4:
                // There is no break here, so state 4 falls into the 6/7 case and its step goes 2,
                // 3, then 6, with variant 0 and open false.
                anim.step += 1;

            case 6:
            case 7:
                variant = 0;
                anim.step <<= 1;
                anim.open = false;
        }

        // State 0 facing 4 gives start 0 + 1 * 1 = 1 and end 1; state 6 gives start 15 and end 20.
        anim.start = FRAME_TABLE_0[this.state][0] + variant * FRAME_TABLE_0[this.state][1];
        anim.end = anim.start + FRAME_TABLE_0[this.state][1] - 1;
        anim.row = GameScreen2.extendedMode ? 1 : 0;
        return anim;
    }

    public final boolean collideWith(Sprite other)
    {
        escaping = true;

        // While inDanger is set, a hit during state 6 is ignored and the call returns false.
        if (inDanger && this.state == 6)
        {
            return false;
        }
        else
        {
            // The death track plays only while the chef is below state 6 and the hit is not
            // animTick 16 or 14.
            if (this.state < 6 && other.animTick != 16 && other.animTick != 14)
            {
                GameScreen2.current.playTrack("m_dead", true);
            }

            // Read before the state changes and used as the return value, so the call returns true
            // only when the chef was below state 6.
            boolean alive = this.state < 6;

            // animTick 18 or 13 gives state 7, 15 gives 8, and 16 gives 4 with inDanger, whatever
            // the earlier state. 14 gives 8 only from states 0-4, and any other value gives 6 only
            // when alive.
            if (other.animTick == 18 || other.animTick == 13)
            {
                this.state = 7;
            }
            else if (other.animTick == 15)
            {
                this.state = 8;
            }
            else if (other.animTick == 16)
            {
                this.state = 4;
                inDanger = true;
            }
            else if (other.animTick == 14)
            {
                if (this.state < 6 && this.state != 5)
                {
                    this.state = 8;
                }
            }
            else if (alive)
            {
                this.state = 6;
            }

            return alive;
        }
    }

    public final void paint(Graphics g)
    {
        // State 7 first draws an extra frame from row 2 and then restores frameRow. This layer is
        // drawn even while the blink hides the normal frame.
        if (this.state == 7)
        {
            int savedRow = super.frameRow;
            super.frameRow = 2;
            this.drawFrame(g);
            super.frameRow = savedRow;
        }

        if (this.visible)
        {
            this.drawFrame(g);
        }
    }

    public final void addPepper()
    {
        ++this.peppers;
    }

    /**
     * Works only when standing or walking and a pepper is left.
     */
    public final void throwPepper()
    {
        // The direction is the current speed, or the last facing when standing. After the pepper
        // is placed at the chef's position, update plays state 2 until it returns to walking.
        if (this.peppers > 0 && this.state < 2)
        {
            this.state = 2;
            int direction;

            if ((direction = super.speed) == 0)
            {
                direction = super.defaultDirection;
            }

            GameScreen2.current.pepper.setPosition(super.posX, super.posY, direction, 9);
            --this.peppers;
        }
    }
}
