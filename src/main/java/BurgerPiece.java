/*
 * A burger layer keeps its state in animLimit: 0 resting, 1 falling, 2 and 3 a two-step bounce,
 * and 4 finished. Quarters that walkers cover are found with getOverlapMask and recorded with
 * addCollected until isComplete. landAndCount starts a fall, counting enemies standing on it. Each
 * tick, updateState moves a falling piece through level.moveBall and squishes any enemy it
 * touches. drop starts a bounce from state 0 or 4. After the bounce the piece either scores its
 * riders and returns to its earlier state, or falls again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A burger layer that falls and bounces when walked over. */
public final class BurgerPiece extends Sprite {
	/**
	 * How far posY moved on the latest tick; it is 0 unless falling.
	 */
	public int liftDistance;
	/**
	 * One bit per quarter, and 15 means all four are covered.
	 */
	private int collectedBits;
	/**
	 * Enemies whose engage succeeded in landAndCount; cleared once they are scored.
	 */
	public int squishCount;
	public int bounceCount;
	/**
	 * The state that the bounce returns to, 0 or 4.
	 */
	private int restState;
	/**
	 * posY >> 8 at the start of a fall, passed to moveBall.
	 */
	private int landRow;
	private int stepTimer;
	private boolean fromTop;

	public BurgerPiece() {
		super("env_burger", 16, 4);
		animTick = 1;
		frameDelay = 106;
	}

	/**
	 * Makes the squish sound play once per fall; landAndCount clears it.
	 */
	private boolean squished;

	public final void updateState() {
		liftDistance = 0;

		if (animLimit == 1) {
			liftDistance = posY;
			GameScreen2.current.level.moveBall(this, landRow, 8, frameDelay);
			liftDistance = posY - liftDistance;
			for (int k = 0; k < 6; k++) {
				if (collidesWith(GameScreen2.current.enemies[k], 3)
						&& GameScreen2.current.enemies[k]
								.onContact(this)) {
					// In extendedMode with sauce, a bonus that triggers at the enemy marks the
					// fall as squished, so no squish sound plays.
					if (GameScreen2.extendedMode && Flags.sauceEnabled) {
						if (GameScreen2.current.bonusItem
								.trigger(
										GameScreen2.current.enemies[k].posX,
										GameScreen2.current.enemies[k].posY)) {
							squished = true;
						}
					}
					if (!squished) {
						squished = true;
						GameScreen2.current.playTrack("m_squish", false);
					}
				}
			}
		} else if (animLimit == 2) {
			stepTimer++;
			if (stepTimer == 4) {
				animLimit = 3;
				stepTimer = 0;
			}
		} else if (animLimit == 3) {
			stepTimer++;
			if (stepTimer == 4) {
				// The piece rests again when it had no riders, when twice squishCount is below
				// bounceCount, or when it was finished. For example, 1 rider after 3 drops gives 2
				// < 3, so it rests and scores extraLifeScores[1].
				if (squishCount == 0
						|| (squishCount << 1) < bounceCount
						|| restState == 4) {
					animLimit = restState;
					if (squishCount > 0) {
						int bonus = GameScreen2.extraLifeScores[squishCount];
						GameScreen2.current.addScore(bonus);
						GameScreen2.current.popup.showText(bonus, posX
								+ 128, posY);
						squishCount = 0;
					}
				} else {
					// enough enemies rode along: keep falling
					animLimit = 1;
					landRow = posY >> 8;
				}
				stepTimer = 0;
			}
		}
	}

	public final void drop(boolean fromTop) {
		// Drops while falling or bouncing are ignored, and fromTop affects only drawing.
		if (animLimit == 0 || animLimit == 4) {
			bounceCount++;
			restState = animLimit;
			animLimit = 2;
			stepTimer = 0;
			this.fromTop = fromTop;
		}
	}

	public final int getLogicalState() {
		// During a bounce, callers see the state the piece will return to.
		if (animLimit == 2 || animLimit == 3) {
			return restState;
		} else {
			return animLimit;
		}
	}

	public final AnimState getAnimation(int tick) {
		return null;
	}

	public final void reset(int level) {
		collectedBits = 0;
		animLimit = 0;
	}

	public final int getCenterY() {
		return posY + 64;
	}

	/** Returns the quarter bit (1, 2, 4 or 8) of this piece that the sprite stands on, or 0. */
	public final int getOverlapMask(Sprite ln) {
		// The sprite's posY + 256 must lie within 85 units below the piece top. The piece's
		// 341-unit width splits into 85-unit quarters, so with posX 1000 a centre at 1100 falls in
		// 1085..1169 and gives 2.
		int dx = 0;
		int py = posY;
		int y2 = ln.posY + 256;
		if (y2 < py || y2 >= py + 85) {
			return dx;
		}
		int px = posX;
		int x1 = px + 85;
		int x2 = x1 + 85;
		int x3 = x2 + 85;
		int xc = ln.getCenterX();
		if (xc >= px && xc < posX + 341) {
			if (xc < x1) {
				dx = 1;
			} else if (xc >= x1 && xc < x2) {
				dx = 2;
			} else if (xc >= x2 && xc < x3) {
				dx = 4;
			} else {
				dx = 8;
			}
		}
		return dx;
	}

	public final void addCollected(int bits) {
		if (bits != 0) {
			collectedBits |= bits;
		}
	}

	public final boolean isComplete() {
		if (collectedBits == 15) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the counters, counts overlapping enemies whose engage returns true, and starts the
	 * fall from the current row.
	 */
	public final void landAndCount() {
		squished = false;
		bounceCount = 0;
		squishCount = 0;
		for (int k = 0; k < 6; k++) {
			int off = getOverlapMask(GameScreen2.current.enemies[k]);
			if (off != 0) {
				if (GameScreen2.current.enemies[k].engage(this)) {
					squishCount++;
				}
			}
		}
		animLimit = 1;
		landRow = posY >> 8;
	}

	public final void finishBurger() {
		animLimit = 4;
		collectedBits = 0;
		GameScreen2.current.tickFoodSpawn();
	}

	public final void resetBurger() {
		animLimit = 0;
		collectedBits = 0;
	}

	public final void paint(Graphics g) {
		// Converts units to pixels. In extendedMode, sub shifts the source image up 4 rows.
		int px = posX * 12 / 256 - 2;
		int py = posY * 12 / 256 + Board.rowHeight;
		int sub = GameScreen2.extendedMode ? 4 : 0;
		Image burgerImg;
		if ((burgerImg = image) != null) {
			int wy = 0;

			int base = px;

			if (animLimit == 0 && collectedBits != 0) {
				// each stepped-on quarter is drawn sagging
				wy = py;
				// An outer quarter sags 2 pixels when its inner neighbour is also covered, and 1
				// pixel otherwise.
				if ((collectedBits & 1) == 0)
					;
				else if ((collectedBits & 2) == 0)
					wy += 1;
				else
					wy += 2;

				px = base;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				px += 4;
				wy = py;
				if ((collectedBits & 2) == 0)
					;
				else
					wy += 1;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				px += 4;
				wy = py;
				if ((collectedBits & 4) == 0)
					;
				else
					wy += 1;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				px += 4;
				wy = py;
				if ((collectedBits & 8) == 0)
					;
				else if ((collectedBits & 4) == 0)
					wy += 1;
				else
					wy += 2;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				return;
			} else if (animLimit == 2) {
				// The middle 8 pixels stay on the row while the ends sit 1 pixel lower; fromTop
				// lifts the whole piece 2 pixels per tick.
				wy = py;
				if (fromTop) {
					wy -= stepTimer * 2;
				}
				px = base;
				px += 4;
				g.setClip(px, wy, 8, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				wy += 1;
				px = base;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				px += 8 + 4;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				return;
			} else if (animLimit == 3) {
				wy = py;
				if (fromTop) {
					int flip = 2 - stepTimer;
					int rise = flip * 4;
					// Here the ends sit 1 pixel higher. The lift is 4 * (2 - stepTimer), and
					// Math.min stops it from lowering the piece once stepTimer passes 2.
					wy = Math.min(wy - rise, wy);
				}
				px = base;
				px += 4;
				g.setClip(px, wy, 8, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				wy -= 1;
				px = base;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				px += 8 + 4;
				g.setClip(px, wy, 4, 4);
				g.drawImage(burgerImg, base - frameCol * 16, wy - sub, 20);
				return;
			}

			// At rest with nothing covered, or while falling or finished, the whole 16-pixel strip
			// is drawn.
			wy = py;
			g.setClip(px, wy, 16, 4);

			g.drawImage(burgerImg, px - frameCol * 16, wy - sub, 20);
		}
	}
}
