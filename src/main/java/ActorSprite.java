/*
 * A single class drives several kinds of actor, chosen by the kind number that the constructor
 * stores in animTick. Kind 9 travels in one direction and hits enemies. Kinds 10, 11 and 17 are
 * pickups the player touches. Kind 12 draws life and level tallies. Kinds 13 to 16 and 18 are
 * hazards. Kinds 7 and 8 show score or message text. A caller activates an actor with placeAt,
 * trigger, setPosition or showText, then calls updateState each tick and paint each frame, while
 * getAnimation supplies the frame range. A negative frameCol marks an idle actor, and spawnCount
 * and sauceCount are shared by all instances.
 */
import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends Sprite {
	/**
	 * Indexed by the frameCol of a kind 10 actor, which placeAt limits to 0..2.
	 */
	private static final int[] foodPoints = {500, 1000, 1500};

	private String text = null;
	private boolean showBox;
	private int frameCount = 0;

	/**
	 * Counts placeAt calls across all instances; setFrame on a kind 10 actor resets it to 0.
	 */
	public static int spawnCount;
	/**
	 * Limits sauce triggers to two across all instances until setFrame on a kind 11 actor resets
	 * it.
	 */
	private static int sauceCount;
	/**
	 * Set to 1 by a sauce with frameCol 1 on player contact, then counted up each tick and cleared
	 * at 12; while nonzero, paint draws a ring instead of the sauce.
	 */
	private int confuseTimer;

	public ActorSprite(int kind) {
		super();
		// The hazard kinds reuse this as their current hazard, and setFrame rewrites it.
		animTick = kind;
		switch (animTick) {
		case 9:
			setImage("char_pepper");
			break;
		case 10:
		case 11:
			setImage("char_food");
			break;
		case 12:
			setImage("char_icons");
			setFrameSize(8, 8);
			break;
		case 16:
			setImage("char_monsters");
			break;
		case 17:
			wordIndex = 0;
			setImage("words" + tBurgerTimeMidlet.language);
			break;
		default:
			break;
		}

		// Hazard kinds start with seq 0, so a new actor of kind 13, 14, 15, 16 or 18 becomes a
		// kind 16 monster.
		setFrame(0);
	}

	/**
	 * Clearing frameCol to -1 idles the actor, except for the lamp, which is given column 0 below.
	 * For hazards, a negative seq counts as 0, so seq 9 gives 9 % 8 = 1, a kind 15 drop.
	 */
	public final void setFrame(int seq) {
		frameCol = -1;
		animLimit = -1;
		switch (animTick) {
		case 10:
			spawnCount = 0;
			break;
		case 11:
			sauceCount = 0;
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
			// hazards cycle through monster, drop, fire, drop and lamp
			switch (seq >= 0 ? seq % 8 : 0) {
			case 0:
			case 2:
			case 4:
			case 6:
				animTick = 16;
				setImage("char_monsters");
				setFrameSize(12, 12);
				break;
			case 1:
				animTick = 15;
				setImage("env_drops");
				setFrameSize(12, 12);
				break;
			case 3:
				animTick = 13;
				setImage("env_fire");
				setFrameSize(12, 28);
				break;
			case 5:
				animTick = 14;
				setImage("env_drops");
				setFrameSize(12, 12);
				break;
			case 7:
				animTick = 18;
				// The lamp rests in phase 1. Board's tray cycle moves it to phase 2, the only phase
				// that animates and hurts, and updateState returns it to phase 1 when that ends.
				animLimit = 1;
				setImage("env_lamps");
				setFrameSize(32, 20);
				// Unlike the other hazards, which stay idle until trigger, the lamp is active as
				// soon as it is chosen.
				frameCol = 0;
				frameTick = 0;
				break;
			}
			break;
		}
	}

	/**
	 * Activates a pickup at level food slot colIdx. colIdx % 3 picks both the picture column and
	 * the foodPoints entry, so colIdx 4 gives column 1, worth 1000.
	 */
	public final void placeAt(int colIdx) {
		frameCol = colIdx % 3;
		frameRow = 0;
		frameTick = 0;
		frameCount = 0;
		posY = GameScreen2.current.level.getFoodY(colIdx);
		posX = GameScreen2.current.level.getFoodX(colIdx);
		spawnCount++;
	}

	/**
	 * Starts the current hazard or a sauce at (x, y) and returns true only when something started.
	 * Kind 16 begins at column 18, row 7, the start and row that getAnimation uses for it.
	 */
	public final boolean trigger(int x, int y) {
		switch (animTick) {
		case 13:
			frameCol = 0;
			frameRow = 0;
			break;
		case 14:
		case 15:
			frameCol = 0;
			// Drops start in phase 1, the first of the three phases that updateState walks
			// through.
			animLimit = 1;
			break;
		case 16:
			frameCol = 18;
			frameRow = 7;
			break;
		case 11:
			if (!Flags.sauceEnabled)
				return false;
			// A sauce starts only when idle, fewer than two have run, and the low two bits of
			// nextRandom are zero.
			if (frameCol < 0 && sauceCount < 2
					&& ((GameScreen2.nextRandom()) & 3) == 0) {
				sauceCount++;
				// The first sauce gets column 1 (1 & 1) and the super track, and the second gets
				// column 0 (2 & 1) and the hot sauce track.
				frameCol = sauceCount & 1;
				frameRow = 2;
				if (frameCol == 0) {
					GameScreen2.current.playTrack("m_hotsauce", false);
				} else if (frameCol == 1) {
					GameScreen2.current.playTrack("m_superpep", false);
				}
				break;
			}
			return false;
		default:
			return false;
		}
		// The shared activation for every started case resets the timers and moves the actor to
		// the given point.
		frameTick = 0;
		posY = y;
		posX = x;
		frameCount = 0;
		return true;
	}

	/**
	 * For kind 9, direction bits are tested in the order 4, 8, 2, 1, and the first one found
	 * becomes the whole direction. The start moves 256 units that way, so dir 6 becomes 4 with y
	 * lowered by 256. Types other than 9 and 17 are ignored.
	 */
	public final void setPosition(int x, int y, int dir, int type) {
		if (type == 9 && (dir & 4) != 0) {
			dir = 4;
			y -= 256;
		} else if (type == 9 && (dir & 8) != 0) {
			dir = 8;
			y += 256;
		} else if (type == 9 && (dir & 2) != 0) {
			dir = 2;
			x += 256;
		} else if (type == 9 && (dir & 1) != 0) {
			dir = 1;
			x -= 256;
		}
		if (type == 9) {
			animTick = type;
			posY = y;
			posX = x;
			speed = dir;
			frameTick = 0;
			frameCount = 0;
			frameCol = 0;
			animate(dir);
			// Lets the next throw play its hit sound once again.
			pepperHitSounded = false;
		} else if (type == 17 && Flags.wordsEnabled) {
			animTick = type;
			posY = y;
			posX = x;
			frameTick = 0;
			frameCount = 0;
			// For a letter, dir is the column to show, and wordIndex gives the row.
			frameCol = dir;
			frameRow = wordIndex;
		}
	}

	public int wordIndex;

	public final void setWordIndex(int i) {
		wordIndex = i;
	}

	/**
	 * Builds the frame range for the current kind, or returns null, which kinds 7, 8, 10, 11 and
	 * 12 always get and most hazards get while not playing. The row comes from halfLength at the
	 * end, and fields not set here keep AnimState's defaults.
	 */
	public final AnimState getAnimation(int frameCount2) {
		int halfLength = 0;
		AnimState animSeq = null;
		switch (animTick) {
		case 9:
			animSeq = new AnimState();
			if (speed == 4) {
				animSeq.start = 4;
			}
			animSeq.end = animSeq.start + 4 - 1;
			animSeq.open = false;
			break;
		case 13:
			if (Flags.playing) {
				animSeq = new AnimState();
				animSeq.end = animSeq.start + 6 - 1;
				animSeq.open = false;
				animSeq.step <<= 1;
			}
			break;
		case 14:
			// Falls through to kind 15, so kind 14 drops draw from row 1 and kind 15 drops from
			// row 0.
			halfLength = 1;
		case 15:
			if (Flags.playing) {
				animSeq = new AnimState();
				switch (animLimit) {
				case 1:
					animSeq.end = animSeq.start + 5 - 1;
					animSeq.open = false;
					break;
				case 2:
					animSeq.start = 5;
					animSeq.end = animSeq.start + 2 - 1;
					animSeq.open = false;
					break;
				case 3:
					animSeq.end = animSeq.start = 7;
					break;
				}
			}
			break;
		case 16:
			if (Flags.playing) {
				halfLength = 7;
				animSeq = new AnimState();
				animSeq.start = 18;
				animSeq.end = animSeq.start + 3 - 1;
			}
			break;
		case 17:
			if (frameCol >= 0 && Flags.wordsEnabled) {
				animSeq = new AnimState();
				halfLength = wordIndex;
				animSeq.start = animSeq.end = frameCol;
			}
			break;
		case 18:
			animSeq = new AnimState();
			if (animLimit == 2 && Flags.playing) {
				animSeq.end = animSeq.start + 4 - 1;
				animSeq.open = false;
				animSeq.step = 6;
			}
			break;
		}
		if (animSeq != null) {
			animSeq.row = halfLength;
		}
		return animSeq;
	}

	/**
	 * Advances the actor one tick and returns true while it is still active.
	 */
	public final boolean updateState() {
		switch (animTick) {
		case 7:
			frameCount++;
			// A score popup lasts six ticks.
			if (frameCount >= 6) {
				frameCol = -1;
			}
			break;
		case 9:
			if (frameCol >= 0) {
				animate(speed);
				// Checked again because animate can end the throw. Each of the six enemies it
				// touches gets onContact, but the hit sound plays once per throw.
				if (frameCol >= 0) {
					for (int i = 0; i < 6; i++) {
						if (collidesWith(GameScreen2.current.enemies[i], 2)) {
							GameScreen2.current.enemies[i].onContact(this);
							if (!pepperHitSounded) {
								pepperHitSounded = true;
								GameScreen2.current.playTrack("m_pepperhit", false);
							}
						}
					}
				}
			}
			break;
		case 11:
			// Runs the confuse timer, then falls through to the pickup handling shared with kinds
			// 10 and 17.
			if (Flags.sauceEnabled && confuseTimer > 0) {
				confuseTimer++;
				if (confuseTimer == 12) {
					confuseTimer = 0;
				}
			}
		case 10:
		case 17:
			// A pickup ends when the player touches it or after 96 ticks.
			if (frameCol >= 0) {
				if (collidesWith(GameScreen2.current.player, 2)) {
					switch (animTick) {
					case 10:
						// For example, frameCol 2 scores 1500 and adds a pepper.
						int bonus = foodPoints[frameCol];
						GameScreen2.current.player.addPepper();
						GameScreen2.current.addScore(bonus);
						GameScreen2.current.popup.showText(bonus, posX,
								posY);
						GameScreen2.current.playTrack("m_foodget", false);
						break;
					case 11:
						if (frameCol == 0) {
							GameScreen2.current.playTrack("m_killallhit", false);
						} else if (frameCol == 1) {
							GameScreen2.current.playTrack("m_confuhit", false);
							confuseTimer = 1;
						}
						// A sauce reaches all six enemies, wherever they are.
						for (int j = 0; j < 6; j++) {
							GameScreen2.current.enemies[j]
									.onContact(this);
						}
						break;
					case 17:
						if (Flags.wordsEnabled) {
							GameScreen2.current.collectLetter(wordIndex,
									frameCol);
						}
						break;
					}

					frameCol = -1;
				}
				frameCount++;
				if (frameCount >= 96) {
					frameCol = -1;
				}
			}
			break;
		case 13:
			if (frameCol >= 0 && Flags.playing) {
				animate(speed);
				// Fire hurts only from frame 3 on.
				if (frameCol >= 3) {
					if (collidesWith(GameScreen2.current.player, 5)) {
						GameScreen2.current.player.collideWith(this);
					}
					for (int i = 0; i < 6; i++) {
						if (collidesWith(GameScreen2.current.enemies[i], 5)) {
							GameScreen2.current.enemies[i]
									.onContact(this);
						}
					}
				}
			}
			break;
		case 16:
			if (frameCol >= 0 && Flags.playing) {
				frameCount++;
				if (frameCount >= 96) {
					frameCol = -1;
					// Leaving on the expiry tick skips that tick's collision test.
					break;
				} else {
					animate(0);
				}
				if (collidesWith(GameScreen2.current.player, 2)) {
					GameScreen2.current.player.collideWith(this);
				}
			}
			break;
		case 18:
			if (Flags.playing) {
				animate(speed);
				// When the phase 2 animation ends, the lamp goes back to resting in phase 1.
				if (frameCol < 0) {
					animLimit = 1;
					frameCol = 0;
					frameTick = 0;
				}
				if (frameCol == 3) {
					if (collidesWith(GameScreen2.current.player, 4)) {
						GameScreen2.current.player.collideWith(this);
					}
					for (int i = 0; i < 6; i++) {
						if (collidesWith(GameScreen2.current.enemies[i], 4)) {
							GameScreen2.current.enemies[i]
									.onContact(this);
						}
					}
				}
			} else {
				animLimit = 1;
				frameCol = 0;
				frameTick = 0;
			}
			break;
		case 14:
		case 15:
			if (frameCol >= 0 && Flags.playing) {
				animate(speed);
				// When a phase's animation ends, the drop moves to the next phase; entering phase
				// 3 also shifts it 253 units down.
				if (frameCol < 0) {
					animLimit++;
					animate(speed);
					if (animLimit == 3) {
						posY += 253;
					}
				}
				if (animLimit == 3) {
					// Phase 3 falls 125 units a tick and idles the drop past 2560, with animLimit
					// set to 0.
					posY += 125;
					if (posY > 2560) {
						frameCol = -1;
						animLimit = 0;
					}
				}
				if (animLimit == 2) {
					// In phase 2 the hit test runs 128 units below posY and is undone afterwards,
					// which matches the lower frame that paint adds.
					posY += 128;
				}
				if (animLimit == 2 || animLimit == 3) {
					if (collidesWith(GameScreen2.current.player, 2)) {
						GameScreen2.current.player.collideWith(this);
					}
					for (int i = 0; i < 6; i++) {
						if (collidesWith(GameScreen2.current.enemies[i], 2)) {
							GameScreen2.current.enemies[i]
									.onContact(this);
						}
					}
				}
				if (animLimit == 2) {
					posY -= 128;
				}
			}
			break;
		}
		if (frameCol >= 0) {
			return true;
		}
		return false;
	}

	public final void showText(int points, int x, int y) {
		// A new score replaces a score already showing (kind 7), but not a message (kind 8).
		if (frameCol < 0 || animTick == 7) {
			showBox = true;

			switch (points) {
			case 88888:
			case 99999:
				// 99999 picks one message, and 88888 picks between two others using x == 1. The
				// text is centred on a 2816-unit width.
				text = new String(
						(points == 99999 ? Strings.values[46]
								: x == 1 ? Strings.values[71]
										: Strings.values[70]));
				posY = 1280;
				posX = (2816 - Board.font.getTextWidth(text) * 21) / 2;
				animTick = 8;
				break;
			default:
				animTick = 7;
				showBox = false;
				posY = y;
				posX = x;
				text = new String(String.valueOf(points));
				break;
			}
			frameTick = 0;
			frameCol = 0;
			frameCount = 0;
		}
	}

	/**
	 * Only idles the actor, and always reports false.
	 */
	public final boolean deactivate(Sprite attacker) {
		frameCol = -1;
		return false;
	}

	public final void paint(Graphics g) {
		switch (animTick) {
		case 11:
			if (confuseTimer > 0 && Flags.sauceEnabled) {
				GameScreen2.current.pepper.drawAround(g, confuseTimer, posX, posY);
				return;
			}
			// Draws the sauce itself only while no ring is running.
			drawFrame(g);
			break;
		case 7:
		case 8:
			if (frameCol >= 0) {
				// 256 position units map to 12 pixels, so posX 1280 gives 60 - 2 = 58.
				int x = posX * 12 / 256 - 2;
				int y = posY * 12 / 256 + Board.rowHeight;
				int width = Board.font.getTextWidth(text);
				if (showBox) {
					g.setClip(0, 0, 128, 160);
					g.setColor(0, 0, 0);
					// The box is 5 pixels wider than the text, and the text is inset 2 right and 3
					// down.
					g.fillRect(x, y, width + 5, 12);
					x += 2;
					y += 3;
				}
				if (animTick == 7) {
					g.setClip(0, 0, 128, 160);
					Board.font.drawTextClipped(text, x, y, g);
				} else {
					// message is revealed one character per frame
					int nextCount = ++frameTick / 1 + 1;
					String subtext = (nextCount > text.length() ? text : text
							.substring(0, nextCount));
					g.setClip(0, 0, 128, 160);
					Board.font.drawTextClipped(subtext, x, y, g);
				}
				return;
			}
			break;
		case 12:
			frameRow = 0;
			// Draws lives on the left and a level tally on the right, except in extendedMode.
			if (!GameScreen2.extendedMode) {
				drawStack(GameScreen2.current.lives, g);
				drawNumber(GameScreen2.current.levelIndex, g);
			}
			break;
		case 14:
		case 15:
			drawFrame(g);
			if (animLimit == 2) {
				int oldCol = frameCol;
				int oldY = posY;
				posY += 128;
				// The second frame sits 128 units lower, and 125 more when the current column is
				// 6. The fields are restored because drawFrame reads them.
				if (oldCol == 6) {
					posY += 125;
				}
				frameCol = 7;
				drawFrame(g);
				posY = oldY;
				frameCol = oldCol;
			}
			break;
		default:
			drawFrame(g);
			break;
		}
	}

	/**
	 * Draws this actor's frame at eight points on a ring of radius amount * 250 units, using 176
	 * on the diagonals. Points with a negative coordinate are skipped, and the column alternates
	 * with the parity of amount.
	 */
	public final void drawAround(Graphics g, int amount, int x, int y) {
		if (Flags.sauceEnabled) {
			int[] dx = {250, 176, 0, -176, -250, -176, 0, 176};
			int[] dy = {0, 176, 250, 176, 0, -176, -250, -176};
			int oldCol = frameCol;
			int oldX = posX;
			int oldY = posY;
			frameCol = amount & 1;
			for (int j = 0; j < 8; j++) {
				posX = x + amount * dx[j];
				posY = y + amount * dy[j];
				if (posX >= 0 && posY >= 0) {
					drawFrame(g);
				}
			}
			posX = oldX;
			posY = oldY;
			frameCol = oldCol;
		}
	}

	/**
	 * Uses pixel coordinates directly. It draws x - 1 icons, at most 15, upward from y 112, so 3
	 * lives draw two icons, at y 112 and y 104.
	 */
	private void drawStack(int x, Graphics g) {
		frameCol = 0;
		posX = 2;
		posY = 112;
		for (int j = 0; j < x - 1 && j < 15; j++) {
			g.setClip(posX, posY, 8, 8);
			g.drawImage(image, posX - frameCol * 8, posY - 0, 20);
			posY -= 8;
		}
	}

	public final void drawNumber(int number, Graphics g) {
		posX = 118;
		posY = 112;
		int j = 0;
		int k;
		// tally marks: 10s, 5s, then 1s, stacked upwards
		for (int x = number + 1; x > 0 && j < 15; x -= k, j++) {
			k = 1;
			frameCol = 1;
			if (x / 10 > 0) {
				k = 10;
				frameCol = 3;
			} else if (x / 5 > 0) {
				k = 5;
				frameCol = 2;
			}
			g.setClip(posX, posY, 8, 8);
			g.drawImage(image, posX - frameCol * 8, posY - 0, 20);
			posY -= 8;
		}
	}

	public boolean pepperHitSounded;
}
