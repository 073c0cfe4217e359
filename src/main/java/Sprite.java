/*
 * Holds a sprite's position in units of 256 per tile, its frame within an image sheet, and its
 * animation timing. Subclasses supply paint and getAnimation. move shifts the position along one
 * axis and then calls animate, which picks the sequence for the direction and steps the frameCol
 * and frameRow that drawFrame uses to cut the frame out of the sheet. A frameCol below zero hides
 * the sprite from drawFrame and from collidesWith.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
	public int posX = -1;
	public int posY = -1;
	public Image image = null;
	public int frameCol = 0;
	public int frameRow = 0;
	private int frameWidth = 12;
	private int frameHeight = 12;

	public boolean moved = false;
	public int defaultDirection = 0;
	public int speed = 2;
	public int frameTick;
	public int frameDelay = 10;
	public int animTick;
	public int animLimit;

	public Sprite() {
	}

	public Sprite(String textureName, int width, int height) {
		image = ImageBank.instance.loadImage(textureName);
		frameWidth = width;
		frameHeight = height;
	}

	public final void setImage(String imageName) {
		image = ImageBank.instance.loadImage(imageName);
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void setFrameSize(int width, int height) {
		frameWidth = width;
		frameHeight = height;
	}

	public abstract void paint(Graphics g);

	/**
	 * Scales position by 12/256, so one 256-unit tile spans the default 12-pixel frame: posX 512
	 * gives x 22 after the -2 shift.
	 */
	public final void drawFrame(Graphics g)
	{
		int x = ((posX << 2) * 3 >> 8) - 2;
		int y = ((posY << 2) * 3 >> 8) + Board.rowHeight;

		if ((frameCol >= 0) && (frameWidth > 0) && (frameHeight > 0) && (image != null)) {
			g.setClip(x, y, frameWidth, frameHeight);
			g.drawImage(image, x - frameCol * frameWidth, y - frameRow * frameHeight, 20);
		}
	}

	/**
	 * Modes 3, 4 and 5 test their own asymmetric windows, and mode 2 needs both axes within 128
	 * units. Any other mode leaves range 0, which no distance is below, so it returns false.
	 */
	public final boolean collidesWith(Sprite sprite, int mode)
	{
		if ((frameCol >= 0) && (sprite.frameCol >= 0))
		{
			int dx = 0;
			int range = 0;
			switch (mode) {
			case 2:
				range = 128;
				break;
			case 3:
				if (((posX >= sprite.posX && posX - sprite.posX < 128) || (posX < sprite.posX && sprite.posX - posX < 213)) &&
						(posY + 85 < sprite.posY + 256) && (sprite.posY + 256 - (posY + 85) < 128)) {
					return true;
				}
				return false;
			case 4:
			{
				int carDx = 0;
				int carDy = 0;
				if ((sprite.posY + 128 - (posY + 420) < 0) && ((posX >= sprite.posX && posX - sprite.posX < 128) || (posX < sprite.posX && sprite.posX - posX < 544))) {
					return true;
				}
				return false;
			}
			case 5:
			{
				int bridgeDy = 0;
				if ((posY - sprite.posY < 128) && ((posX >= sprite.posX && posX - sprite.posX < 128) || (posX < sprite.posX && sprite.posX - posX < 124))) {
					return true;
				}
				return false;
			}
			default:
				break;
			}
			int verticalRange = range;
			if (((posX >= sprite.posX && posX - sprite.posX < range) || (posX < sprite.posX && sprite.posX - posX < range)) &&
					((posY >= sprite.posY && posY - sprite.posY < verticalRange) || (posY < sprite.posY && sprite.posY - posY < verticalRange))) {
				return true;
			}
		}
		return false;
	}

	public final int getCenterX()
	{
		return posX + 128;
	}

	public int getCenterY()
	{
		return posY + 128;
	}

	/**
	 * Moves along one axis only, checking bits in order: 8 adds to posY, 4 subtracts from it, 2
	 * adds to posX, and 1 subtracts from it. Returns the distance left: move(2, 10, 4) adds 4 to
	 * posX and returns 6. With no bit set it still animates and returns moveDistance unchanged.
	 */
	public final int move(int direction, int moveDistance, int maxDistance)
	{
		int travelDistance = maxDistance < moveDistance ? maxDistance : moveDistance;

		if ((direction & 0x8) != 0) {
			posY += travelDistance;
			moveDistance -= travelDistance;
		} else if ((direction & 0x4) != 0) {
			posY -= travelDistance;
			moveDistance -= travelDistance;
		} else if ((direction & 0x2) != 0) {
			posX += travelDistance;
			moveDistance -= travelDistance;
		} else if ((direction & 0x1) != 0) {
			posX -= travelDistance;
			moveDistance -= travelDistance;
		}

		animate(direction);

		moved = true;

		return moveDistance;
	}

	/**
	 * Rounds to the nearest tile: posX 300 gives 428/256 = 1.
	 */
	public final int getTileX()
	{
		return (posX + 128) / 256;
	}

	public final int getTileY()
	{
		return (posY + 128) / 256;
	}

	/**
	 * Any other value, including 8 and combined bits, maps to sequence 0.
	 */
	public final int directionToIndex(int direction)
	{
		int sequenceIndex = 0;

		if (direction == 1) {
			sequenceIndex = 3;
		} else if (direction == 2) {
			sequenceIndex = 2;
		} else if (direction == 4) {
			sequenceIndex = 1;
		}

		return sequenceIndex;
	}

	/**
	 * Returns -1 unless a non-looping sequence has just finished, in which case it hides the
	 * sprite and returns that sequence's endEvent. A frame outside the sequence, or on another
	 * row, restarts at anim.start. Otherwise the frame advances once frameTick has counted past
	 * anim.step, so a step of 2 holds each frame for 3 calls.
	 */
	public final int animate(int direction)
	{
		int result = -1;

		if (direction == 0) {
			direction = defaultDirection;
		}

		int sequenceIndex = directionToIndex(direction);

		int iCurrentFrame = frameCol;

		AnimState anim = getAnimation(sequenceIndex);
		if (anim != null)
		{
			if ((iCurrentFrame < anim.start) || (iCurrentFrame > anim.end) || (frameRow != anim.row))
			{
				frameCol = anim.start;

				frameTick = 0;
			}
			else
			{
				if (frameTick < anim.step)
				{
					frameTick += 1;
				}
				else
				{
					frameTick = 0;
					iCurrentFrame++;

					if (iCurrentFrame > anim.end)
					{
						if (anim.open)
						{
							frameCol = anim.start;
						}
						else
						{
							frameCol = -1; 
							result = anim.endEvent;
						}
					}
					else {
						frameCol = iCurrentFrame;
					}
				}
			}
			frameRow = anim.row;
		}

		return result;
	}

	/**
	 * Offsets posY before dividing: posY 0 gives (0 + 42) / 256 + 1 = 1.
	 */
	public final int getRow()
	{
		return (posY + 256 - 214) / 256 + 1;
	}

	public abstract AnimState getAnimation(int i);
}
