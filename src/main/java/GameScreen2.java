/*
 * Runs one player's session of a maze game. Each instance owns a board, a pool of sprites drawn
 * through a SpriteLayer, and its own score and lives, while static fields hold the one or two
 * player instances, the active one in current, and settings for the whole game. setExtendedMode
 * and then startGame must run before the instances are used, because the constructor reads those
 * statics. loadLevel fills the board and resets the sprites, updateFrame advances one step per
 * call with timers counted in steps of 80, and paint draws the board, layers and menus under the
 * instance lock. finishLevel starts a countdown in delayTimer that updateFrame turns into a level
 * advance, and nextTurn switches players, submits scores and shows game over when no lives remain.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends BaseScreen2 implements Listener{


	/**
	 * The instance whose turn it is; nextTurn moves it between primary and secondary, and
	 * clearInstances empties it along with them.
	 */
	public static GameScreen2 current = null;
	private static GameScreen2 primary;
	private static GameScreen2 secondary;
	/**
	 * 0 while primary plays and 1 while secondary plays; getScore uses its own numbering.
	 */
	public static int activePlayer = 0;
	private static int startLevel = 0;
	public static int highScore = 0;
	/**
	 * Set by the '*' sound cycle; while true, playTrack skips unforced jingles and loadLevel and
	 * onResume start the background loop.
	 */
	public static boolean musicOn = false;

	public static String[] bonusWords;
	/**
	 * One flag per letter slot of the current bonus word; the word counts as complete when all six
	 * are true.
	 */
	private boolean[] bonusCollected;
	private int bonusWordIndex;
	/**
	 * Slot of the next letter to place on the board; addScore moves it forward past collected
	 * slots.
	 */
	private int bonusLetterPos;

	/**
	 * Held directions as bits, 1 left, 2 right, 4 up and 8 down, set in onKeyPressed and cleared
	 * in onKeyReleased.
	 */
	public int inputMask = 0;
	public Board level;
	public int levelIndex;
	private boolean advancePending;
	public int tick;
	/**
	 * Static countdown in frames that both player instances share: finishLevel sets it,
	 * updateFrame decrements it and sets advancePending at zero, and nextTurn decrements it while
	 * waiting to switch players.
	 */
	public static int delayTimer;
	public int lives;
	private int foodCounter;
	/**
	 * Value that foodCounter must equal, taken from level.getPoint, for the next food to appear.
	 */
	private int foodThreshold;
	/**
	 * Number of enemies started this level, used as the index into the board's spawn slots.
	 */
	private int spawnCount;
	/**
	 * Ticks since the last enemy start; another can start once it exceeds spawnInterval.
	 */
	private int spawnTimer;
	public int spawnInterval; private int score; public int pieceCount; public BurgerPiece[] pieces; public ChefSprite player;
	public Hitbox[] enemies;
	public ActorSprite singleBonus; public ActorSprite[] bonusItems; public ActorSprite popup; public ActorSprite pepper; public ActorSprite foodItem; public ActorSprite bonusItem; public ActorSprite letterItem; public SpriteLayer layers;
	public boolean levelOver = false;
	public boolean needsSetup = true;
	public String musicName = "";
	private boolean blink;
	private boolean isAttract;
	private Image levelBarImage;
	private int blinkTimer = 0;
	private BitmapFont font;
	/**
	 * -1 while no timed message is showing; otherwise it grows by 80 per frame and dismisses the
	 * message at 2000.
	 */
	private int pauseDelay = -1;
	public boolean isFirstPlayer;
	public static boolean inputLocked = false;
	public Listener commandListener;

	public static boolean extendedMode = false;
	private static int difficulty;
	private static int continuesLeft;
	private static boolean gameOver;
	/**
	 * Grows by 80 per frame after the last life is lost; updateLevelEnd acts once it reaches 2000.
	 */
	private int levelTimer;
	private static boolean introShown;
	private boolean suspended = false;

	/**
	 * Generator state for nextRandom, shared by all instances.
	 */
	public static int randomSeed = 0x365B;
	/**
	 * Re-entry guards: onPause and onResume each do nothing while either one is set.
	 */
	private boolean inCommand = false; private boolean inKey = false; public boolean pausing;
	/**
	 * Set from difficulty by startGame: 180, 210 or 240.
	 */
	public static int baseSpeed = 180;
	public static final int[] bonusPoints = {100, 300, 200, 400, 500};
	public static final int[] extraLifeScores = {0, 500, 1000, 2000, 4000, 8000, 8000};
	/**
	 * Set by restartGame when music is off, so that onResume replays the level start jingle
	 * instead of the loop.
	 */
	private static boolean restartPending = false;



	/**
	 * Makes the next updateFrame call leave the game through exitLevel.
	 */
	public static final void setGameOver(){
		gameOver = true;
	}


	/**
	 * Prepares a new game and makes primary current with activePlayer 0. A difficulty other than
	 * 0, 1 or 2 keeps the previous baseSpeed. The constructor reads difficulty and extendedMode,
	 * so both must already be set when the instances are built here, and a second instance is
	 * built only for two players.
	 */
	public static final void startGame(int playerCount, int startLevel, int difficulty){
		bonusWords = new String[]{Strings.values[27], Strings.values[65], Strings.values[13]};
		GameScreen2.startLevel = startLevel;
		GameScreen2.difficulty = difficulty;
		introShown = false;
		switch (GameScreen2.difficulty) {
		case 0:
			baseSpeed = 180;
			break;
		case 1:
			baseSpeed = 210;
			break;
		case 2:
			baseSpeed = 240;
			break;
		}
		primary = new GameScreen2();
		// isFirstPlayer is true only when the game starts at level 0, and the second instance
		// copies it.
		primary.isFirstPlayer = startLevel == 0;
		if (playerCount == 2) {
			secondary = new GameScreen2();
			secondary.isFirstPlayer = primary.isFirstPlayer;
		} else
			secondary = null;
		current = primary;
		activePlayer = 0;
	}

	public static final void clearInstances() {
		current = null;
		primary = null;
		secondary = null;
	}

	/**
	 * Ends the active player's turn. While the other player still has lives, it first waits out
	 * delayTimer while showing the popup. It then submits the score and picks the next instance
	 * that has lives and an unfinished level. Finally it either navigates to that instance's level
	 * or, when current has no lives, marks it over and shows the game-over message.
	 */
	public static final void nextTurn(){
	
		if ((activePlayer == 0 && secondary != null && secondary.lives > 0) || (activePlayer == 1 && primary.lives > 0)) {
			// Each call uses up one count: with delayTimer at 2, two calls show the popup (1, then
			// 0) and the third call falls through once it drops below zero.
			if (--delayTimer >= 0) {
				current.popup.showText(88888, activePlayer, 0);
				return;
			}
		}
		int[] result = {0};
		// Category 0 is extended mode and 1 is classic, the same split loadLevel uses for
		// submitScore.
		tBurgerTimeMidlet.instance.updateCategoryScore(extendedMode ? 0 : 1, difficulty, current.score, result, false);
		current.loadHighScore();
		
		// Switching needs the other instance alive with its level unfinished; otherwise current
		// falls back to a living primary, or stays as it was when primary has no lives.
		if (activePlayer == 0 && secondary != null && secondary.lives > 0 && !secondary.levelOver) {
			current = secondary;
			activePlayer = 1;
		} else if (primary.lives > 0 && !primary.levelOver) {
			current = primary;
			activePlayer = 0;
		}

		if (current.lives > 0) {
			// A screen that never loaded a level has levelIndex -1 and starts at the level given
			// by startLevel.
			int nextLevel = current.levelIndex < 0 ? startLevel : current.levelIndex;
			Navigator.instance.navigate(2, new LanguageSetting(nextLevel, current.isAttract));
			Navigator.instance.commit();
		} else {
			current.levelOver = true;
			current.levelTimer = 0;
			current.pauseDelay = -1;
			MidiPlayer.instance.stopPlayer();
			MenuController2.showMessage(Strings.values[46], null, null, 0, false);
			// continues is filled only by the final submission below, which only a single player
			// outside attract mode makes; otherwise it stays 0.
			int[] continues = {0};
			if (!current.isAttract && secondary == null) {
				tBurgerTimeMidlet.instance.updateCategoryScore(extendedMode ? 0 : 1, difficulty, current.score, continues, true);
				current.loadHighScore();
			}

			// In single-player the continues left decide in updateLevelEnd whether the
			// game-over menu appears; in two-player it is forced to 0.
			if (secondary == null) {
				continuesLeft = continues[0];
				return;
			}
			continuesLeft = 0;
		}
	}
	/**
	 * Builds one player's sprite pool and registers each sprite in the layer. Lives and peppers
	 * start 2 higher on difficulty 0, for example 5 lives instead of 3. In classic mode the layer
	 * holds 43 sprites in slots 0 to 42; in extended mode with both bonus flags on it holds 47.
	 */
	public GameScreen2(){
		layers = new SpriteLayer();
		// Stays -1 until loadLevel runs; loadLevel compares against it to decide whether to
		// rebuild the board.
		levelIndex = -1;
		lives = 3 + (difficulty == 0 ? 2 : 0);
		level = new Board();
		int slot = 0;
		blink = false;
		font = BitmapFont.menuFont;
		foodItem = new ActorSprite(10);
		// Sprites take consecutive layer slots in creation order. The last one, popup, does
		// not advance slot.
		layers.setSprite(foodItem, slot++);
		pieces = new BurgerPiece[32];

		for (int i = 0; i < 32; ++i) {
			pieces[i] = new BurgerPiece();
			layers.setSprite(pieces[i], slot++);
		}

		player = new ChefSprite();
		// The bonus is added to the count ChefSprite starts with.
		player.peppers = player.peppers + (difficulty == 0 ? 2 : 0);
		layers.setSprite(player, slot++);
		enemies = new Hitbox[6];
		enemies[0] = new Hitbox(2);
		enemies[1] = new Hitbox(2);
		enemies[2] = new Hitbox(3);
		enemies[3] = new Hitbox(2);
		enemies[4] = new Hitbox(2);
		enemies[5] = new Hitbox(4);
		layers.setSprite(enemies[0], slot++);
		layers.setSprite(enemies[1], slot++);
		layers.setSprite(enemies[2], slot++);
		layers.setSprite(enemies[3], slot++);
		layers.setSprite(enemies[4], slot++);
		layers.setSprite(enemies[5], slot++);
		// bonusItems is created in every extended-mode instance, but updateFrame only updates it
		// when Flags.enemyBonusEnabled is set.
		if (extendedMode) {
			if (Flags.bonusItemEnabled) {
				bonusItem = new ActorSprite(11);
				layers.setSprite(bonusItem, slot++);
			}

			if (Flags.letterBonusEnabled) {
				letterItem = new ActorSprite(17);
				layers.setSprite(letterItem, slot++);
				bonusCollected = new boolean[6];
				// nextBonusWord increments before use, so -1 makes the first word index 0; it also
				// calls letterItem, so it must run after that sprite exists.
				bonusWordIndex = -1;
				bonusLetterPos = 0;
				nextBonusWord();
			}

			bonusItems = new ActorSprite[3];

			for (int i = 0; i < 3; ++i) {
				bonusItems[i] = new ActorSprite(15);
				layers.setSprite(bonusItems[i], slot++);
			}
		} else {
			singleBonus = new ActorSprite(12);
			layers.setSprite(singleBonus, slot++);
		}

		pepper = new ActorSprite(9);
		layers.setSprite(pepper, slot++);
		popup = new ActorSprite(7);
		layers.setSprite(popup, slot);
	}

	/**
	 * Leaves the game for the menu. The score is submitted only when the level is not already over
	 * and this is not attract play, since nextTurn made the final submission when lives ran out.
	 * Under the instance lock, so that a paint in progress finishes first, it detaches the screen
	 * and drops all instances; gameOver is cleared last, after the menu screen is queued.
	 */
	public final void exitLevel() {
		if (!levelOver && !isAttract) {
			int[] result = {0};
			tBurgerTimeMidlet.instance.updateCategoryScore(extendedMode ? 0 : 1, difficulty, score, result, false);
			current.loadHighScore();
		}

		if (MidiPlayer.instance.midiEnabled) {
			MidiPlayer.instance.stopPlayer();
		}
		MenuController2.clearSoftKeys();
		MenuController2.clearMenus();
		MenuController2.dismissMessage();
		synchronized(this){
	
			GameCanvas.instance.setScreen((BaseScreen2)null);
			Navigator.instance.clearHistory();
			clearInstances();
		if (Flags.forceGc) {
				System.gc();
			}
		}
		GameScreen menuScreen = new GameScreen();
		Navigator.instance.navigate(1, menuScreen);
		gameOver = false;
	}

	/**
	 * Runs each frame after the last life is lost. Attract play exits at once. Otherwise, after 25
	 * calls (25 × 80 = 2000), it removes the message and then ends the game, offers continues
	 * through the game-over menu, or in two-player games hands the turn over while the other
	 * player has lives.
	 */
	private void updateLevelEnd() {
		super.canvas.repaint();
		levelTimer = levelTimer + 80;
		if (isAttract) {
			exitLevel();
		} else if (levelTimer >= 2000) {
			MenuController2.dismissMessage();
			if (secondary == null) {
				// continuesLeft was stored by nextTurn from the final score submission.
				if (continuesLeft <= 0) {
					gameOver = true;
					return;
				}

				if (MenuController2.depth == 0) {
					MenuController.showGameOverMenu();
				}
			} else {
				GameScreen2 other = secondary;
				if (current == secondary) {
					other = primary;
				}

				if (other.lives > 0) {
					nextTurn();
				} else {
					gameOver = true;
				}
			}

		}
	}

	/**
	 * Keeps blink on for 26 calls (26 × 80 = 2080 > 2000) and off for 51 calls (51 × 80 = 4080 >
	 * 4000); drawLevelBar shows the banner only while it is on.
	 */
	private void updateBlink() {
		blinkTimer = blinkTimer + 80;
		if (blinkTimer > (blink ? 2000 : 4000)) {
			blink = !blink;
			blinkTimer = 0;
		}
	}

	/**
	 * Advances one frame. It returns true only when it requests a level change through
	 * advanceLevel or when the chef stops during attract play; otherwise it repaints and returns
	 * false.
	 */
	public final boolean updateFrame() {
		updateBlink();
		if (gameOver) {
			exitLevel();
			return false;
		} else if (suspended) {
			super.canvas.repaint();
			return false;
		} else {
			if (pauseDelay != -1) {
				pauseDelay += 80;
				if (pauseDelay >= 2000) {
					MenuController2.dismissMessage();
					pauseDelay = -1;
				}
			}

			// Play runs only with no open menu (depth 0 or below) and while MenuController2.state
			// is not -1 or the level has ended; otherwise the frame only repaints.
			if ((MenuController2.state != -1 || levelOver) && MenuController2.depth <= 0) {
				if (advancePending) {
					advanceLevel();
					GameCanvas.lastKeyTime = System.currentTimeMillis();
					return true;
				} else {
					if (levelOver) {
						updateLevelEnd();
						return false;
					}
					// While animTimer is not negative, the chef animates with no input.
					if (player.animTimer >= 0) {
						player.update(0);
					} else if (player.update(inputMask)) {
						level.animate();
						boolean allLevelsDone;
						int index;
						// During the finish countdown, enemies, items and collection are paused,
						// though pieces below still update; when it reaches zero, the next frame
						// takes the advancePending branch.
						if (delayTimer > 0) {
							--delayTimer;
							if (delayTimer == 0) {
								advancePending = true;
							}
						} else {
							++tick;
							pepper.updateState();
							foodItem.updateState();
							popup.updateState();
							++spawnTimer;
							for (index = 0; index < enemies.length; ++index) {
								// spawnTimer starts equal to spawnInterval, so the first idle
								// enemy starts on the first tick (7 > 6). Each start resets the
								// timer to 0, so the next start needs 7 more ticks, and no more
								// than one enemy starts per tick.
								if (!enemies[index].update() && spawnTimer > spawnInterval) {
									int spawnSlot = level.getSlot(levelIndex, spawnCount);
									if (enemies[index].startMove(enemies[index].animTick, spawnSlot)) {
										++spawnCount;
										spawnTimer = 0;
									}
								}
							}

							if (extendedMode) {
								if (Flags.bonusItemEnabled) {
									bonusItem.updateState();
								}
								if (Flags.enemyBonusEnabled) {
									for (index = 0; index < bonusItems.length; ++index) {
										if (bonusItems[index] != null) {
											bonusItems[index].updateState();
										}
									}
								}

								if (Flags.letterBonusEnabled) {
									letterItem.updateState();
								}
							}

							// Pieces are collected only while a horizontal bit is held and neither
							// up nor down is set: masks 1, 2 or 3 qualify, but 5 does not.
							if (inputMask != 0 && (inputMask & 4) == 0 && (inputMask & 8) == 0) {
								for (index = 0; index < pieceCount; ++index) {
									int overlap;
									// Only pieces with animLimit 0 can be collected; each overlap
									// is added until isComplete reports the piece done.
									if (pieces[index].animLimit == 0 && (overlap = pieces[index].getOverlapMask(player)) != 0) {
										pieces[index].addCollected(overlap);
										if (pieces[index].isComplete()) {
											pieces[index].landAndCount();
										}
									}
								}
							}
						}

						// The level ends once every piece has animLimit 4, and pieces at neither 0
						// nor 4 are stepped each frame. With pieceCount 0 the flag stays true.
						allLevelsDone = true;
						for (index = 0; index < pieceCount; ++index) {
							if (pieces[index].animLimit != 4 && pieces[index].animLimit != 0) {
								pieces[index].updateState();
							}

							if (pieces[index].animLimit != 4) {
								allLevelsDone = false;
							}
						}

						if (allLevelsDone) {
							finishLevel(0);
						}

						// highScore is static, so it follows the best score of either player.
						if (score > highScore) {
							highScore = score;
						}
					} else {
						if (isAttract) {
							return true;
						}
						nextTurn();
					}
					super.canvas.repaint();
					return false;
				}
			} else {
				super.canvas.repaint();
				return false;
			}
		}
	}

	/**
	 * Prepares this instance to play levelIndex under the instance lock, so that paint never sees
	 * a half-built level. If the index matches the loaded level, it keeps the board and pieces and
	 * only hides the food and bonus item; otherwise it loads the board and places the pieces.
	 * Either way it resets the chef, the enemies and the spawn timers, and sets the enemies'
	 * animTick by level.
	 */
	public final void loadLevel(int levelIndex, boolean attract) {
		synchronized(this){
			inputLocked = false;
			(new Thread() {
				public final void run() {
					try {
						Thread.sleep(1250L);
						ChefSprite.escaping = false;
					} catch (Exception e) {
						;
					}
				}
			}).start();
			if (levelIndex >= 0) {
				if (extendedMode) {
					tBurgerTimeMidlet.instance.submitScore(0, difficulty, levelIndex);
				} else {
					tBurgerTimeMidlet.instance.submitScore(1, difficulty, levelIndex);
				}
			}

			MenuController2.reverseSoftKeys = false;
			// introShown is reset only by startGame, so the soft keys are pushed once per game, on
			// the first level with a real index.
			if (!introShown && levelIndex != -1) {
				MenuController2.allocateMenus(3);
				MenuController2.pushSoftKeys(null, Strings.values[38]);
				introShown = true;
			}

			if (musicOn) {
				playBackgroundMusic();
			}

			delayTimer = 0;
			inputMask = 0;
			super.canvas.setScreen(this);
			if (this.levelIndex == levelIndex && levelIndex >= 0) {
				if (extendedMode && Flags.bonusItemEnabled) {
					bonusItem.frameCol = -1;
				}

				foodItem.frameCol = -1;
				playTrack("m_levstart", false);
			} else {
				this.isAttract = attract;
				playTrack("m_levstart", false);
				// A negative index, such as -1 from a screen that never loaded a level, becomes
				// level 0.
				this.levelIndex = levelIndex >= 0 ? levelIndex : 0;
				level.loadLevel(this.levelIndex);
				pieceCount = level.getPieceCount(this.levelIndex);

				// All 32 pooled pieces are visited; those beyond pieceCount get variant -1 so they
				// stay hidden.
				for (int i = 0; i < 32; ++i) {
					if (i < pieceCount) {
						pieces[i].reset(this.levelIndex);
						pieces[i].frameCol = level.getPieceVariant(this.levelIndex, i);
						pieces[i].setPosition(level.getPieceX(this.levelIndex, i), level.getPieceY(this.levelIndex, i));
					} else {
						pieces[i].frameCol = -1;
					}
				}

				foodCounter = 0;
				// The first food appears when foodCounter reaches the level's point 0;
				// tickFoodSpawn then moves on to later points.
				foodThreshold = level.getPoint(this.levelIndex, 0);
				foodItem.setFrame(this.levelIndex);
				if (extendedMode && Flags.bonusItemEnabled) {
					bonusItem.setFrame(this.levelIndex);
				}
			}

			if (extendedMode) {
				if (Flags.letterBonusEnabled) {
					letterItem.setFrame(this.levelIndex);
				}

				for (int i = 0; i < bonusItems.length; ++i) {
					if (bonusItems[i] != null) {
						bonusItems[i].setFrame(this.levelIndex);
					}
				}
			}

			popup.setFrame(this.levelIndex);
			tick = 0;
			player.init(this.levelIndex);
			player.setPosition(level.getStartX(this.levelIndex), level.getStartY(this.levelIndex));
			spawnCount = 0;
			spawnInterval = 6;
			spawnTimer = spawnInterval;

			for (int i = 0; i < enemies.length; ++i) {
				enemies[i].reset(this.levelIndex);
			}

			// && binds tighter than ||. enemies[3] gets 20 on levels 0 and 1 (0 to 3 in extended
			// mode); after that it gets 2 in classic mode, or in extended mode 6 on even levels
			// and 5 on odd ones, so extended level 5 gives 5.
			if (this.levelIndex < 2 || extendedMode && this.levelIndex < 4) {
				enemies[3].animTick = 20;
			} else {
				enemies[3].animTick = extendedMode ? ((this.levelIndex & 1) == 0 ? 6 : 5) : 2;
			}

			// From level 2, enemies[1] gets 4 in place of whatever its reset set.
			if (this.levelIndex >= 2) {
				enemies[1].animTick = 4;
			}

			// enemies[4] and enemies[5] leave 20 at levels 6 and 12 in classic mode, and at levels
			// 8 and 16 in extended mode.
			if (this.levelIndex < 6 || extendedMode && this.levelIndex < 8) {
				enemies[4].animTick = 20;
			} else {
				enemies[4].animTick = 2;
			}

			if (this.levelIndex < 12 || extendedMode && this.levelIndex < 16) {
				enemies[5].animTick = 20;
			} else {
				enemies[5].animTick = 4;
			}

			// The stored high score is read once per instance, on its first level.
			if (needsSetup) {
				loadHighScore();
				needsSetup = false;
			}

			// Attract play runs on one life; real play resets the chef instead.
			if (isAttract) {
				lives = 1;
			} else {
				player.reset();
			}
		}
	}

	/**
	 * Index 0 reads the current instance, 1 reads primary, and any other value reads secondary, or
	 * gives -1 when there is none.
	 */
	public static final int getScore(int player) {
		if (player == 0) {
			return current.score;
		} else if (player == 1) {
			return primary.score;
		} else {
			return secondary != null ? secondary.score : -1;
		}
	}

	/**
	 * Counts calls; only the call where the count equals foodThreshold places food, and the
	 * threshold then moves to the level point indexed by ActorSprite.spawnCount.
	 */
	public final void tickFoodSpawn() {
		++foodCounter;
		if (foodCounter == foodThreshold) {
			foodItem.placeAt(levelIndex);
			foodThreshold = level.getPoint(levelIndex, ActorSprite.spawnCount);
			playTrack("m_foodapear", false);
		}

	}

	/**
	 * Only positive points count; zero or a negative value changes nothing, not even the letter
	 * position.
	 */
	public final void addScore(int pts) {
		if (pts > 0) {
			if (extendedMode && Flags.letterBonusEnabled) {
				// Moves bonusLetterPos to the next uncollected slot, wrapping to 0 at slot 6 or at
				// a space in the word. For a five-letter word followed by a space, slot 4 steps to
				// 0. The loop needs at least one slot left uncollected.
				do {
					++bonusLetterPos;
					if (bonusLetterPos >= 6 || bonusWords[bonusWordIndex].charAt(bonusLetterPos) == 32) {
						bonusLetterPos = 0;
					}
				} while (bonusCollected[bonusLetterPos]);
			}

			score += pts;
			// an extra life for every 10000 points
			if (score % 10000 < pts) {
				++lives;
				playTrack("m_1up", false);
			} else if (Flags.letterBonusEnabled && extendedMode && letterItem.frameCol < 0 && nextRandom() < 10) {
				int column = nextRandom() % 11;
				int row = nextRandom() % 10;
				if (level.isSolid(column, row, true)) {
					letterItem.setPosition(column << 8, row << 8, bonusLetterPos, 17);
					playTrack("m_lettap", false);
				}
			}

		}
	}

	/**
	 * Counts a letter only for the active word and an uncollected slot. The 50 points go through
	 * addScore, which also moves bonusLetterPos before the slot is marked. Filling all six slots
	 * gives two lives, opens the cutscene for the word, starts the short finish countdown and
	 * moves on to the next word.
	 */
	public final void collectLetter(int wordIndex, int letterPos) {
		if (Flags.letterBonusEnabled && wordIndex == bonusWordIndex && !bonusCollected[letterPos]) {
			addScore(50);
			bonusCollected[letterPos] = true;
			playTrack("m_lettget", false);
			for (int i = 0; i < 6; ++i) {
				if (!bonusCollected[i]) {
					return;
				}
			}

			lives = lives + 2;
			CutsceneScreen cutscene = new CutsceneScreen(bonusWordIndex);
			Navigator.instance.navigate(3, cutscene);
			finishLevel(3);
			nextBonusWord();
		}

	}

	/**
	 * Cycles bonusWordIndex through 0, 1 and 2 and clears the flags; each word needs at least six
	 * characters, since slots 0 to 5 are read.
	 */
	private void nextBonusWord() {
		if (Flags.letterBonusEnabled) {
			++bonusWordIndex;
			if (bonusWordIndex >= 3) {
				bonusWordIndex = 0;
			}

			for (int i = 0; i < 6; ++i) {
				bonusCollected[i] = false;
			}

			// blanks in the word count as already collected
			for (int i = 0; i < 6; ++i) {
				if (bonusWords[bonusWordIndex].charAt(i) == ' ') {
					bonusCollected[i] = true;
				}
			}

			letterItem.setWordIndex(bonusWordIndex);
		}

	}

	/**
	 * advancePending is cleared first, so the next frame does not request the level again.
	 */
	public final void advanceLevel() {
		advancePending = false;
		Navigator.instance.navigate(2, new LanguageSetting(levelIndex + 1, isAttract));
	}

	public final void finishLevel(int reason) {
		// A finish other than a death cuts short the countdown of a chef who is dying (state 4 and
		// up) or gone (frameCol -1): the chef is shown again and the countdown restarts below.
		if (delayTimer != 0 && reason != 4 && (player.frameCol < 0 || player.state >= 4)) {
			delayTimer = 0;
			player.frameCol = 0;
			player.state = 3;
		}

		// Only one countdown runs at a time. Reason 4 costs a life and waits 48 frames, reason 3
		// waits 6 frames, and any other reason plays the forced level-clear jingle and waits 48.
		if (delayTimer == 0) {
			delayTimer = 48;
			if (reason == 4) {
				--lives;
			} else if (reason == 3) {
				delayTimer = 6;
			} else {
				playTrack("m_levclear", true);
			}

		}
	}

	public final void setDisplay(GameCanvas display) {
		super.canvas = display;
	}

	/**
	 * Draws the two-line attract banner at y 103, loading its image on first use. Anchor 20 is
	 * Graphics.TOP | Graphics.LEFT. Each line is centred on x 64 and the pair is centred in the
	 * image: a 30-pixel image with 10-pixel lines starts the text at 103 + (30 - 22) / 2 = 107.
	 */
	private void drawLevelBar(Graphics g) {
		if (blink && isAttract && MenuController2.depth == 0) {
			if (levelBarImage == null) {
				levelBarImage = ImageBank.instance.loadImage("mmbar");
			}

			g.drawImage(levelBarImage, 0, 103, 20);
			int textY = 103 + (levelBarImage.getHeight() - (font.lineHeight * 2 + 2)) / 2;
			String firstLine = Strings.values[61];
			font.drawTextClipped(firstLine, 64 - font.getTextWidth(firstLine) / 2, textY, g);
			String secondLine = Strings.values[60];
			font.drawTextClipped(secondLine, 64 - font.getTextWidth(secondLine) / 2, textY + font.lineHeight + 2, g);
		}

	}

	/**
	 * Draws nothing after game over or while suspended. The board and sprites are redrawn only
	 * when no menu is open, a redraw was requested or MenuController2.state is -1; menus and the
	 * attract banner are drawn on top. The lock keeps a paint from running while loadLevel or
	 * exitLevel change state.
	 */
	public final void paint(Graphics g) {
		if (!gameOver && !suspended) {
			synchronized(this){
				String letters;
				if (MenuController2.depth == 0 || MenuController2.needsRedraw || MenuController2.state == -1) {
					// On levels 6, 14, 22 and so on, extended mode first redraws the board with
					// argument 8 when highlighting is enabled.
					if (Flags.highlightEnabled && extendedMode && levelIndex % 8 == 6) {
						level.drawBoard(8);
					}
					level.drawHud(null);
					// letters holds the collected letters of the active word and spaces elsewhere.
					// In classic mode it stays empty and the info is drawn before the layers; in
					// extended mode it is drawn after the frame.
					letters = "";
					if (extendedMode) {
						if (Flags.letterBonusEnabled) {
							for (int i = 0; i < 6; ++i) {
								letters = (new StringBuffer()).append(letters).append(bonusCollected[i] ? bonusWords[bonusWordIndex].charAt(i) : ' ').toString();
							}
						}
					} else {
						level.drawInfo(null, letters);
					}
					layers.background = level.buffer;
					layers.draw(g);
					if (extendedMode) {
						level.drawFrame(g, Flags.frameEnabled);
						level.drawInfo(g, letters);
					}
				}

				MenuController2.paint(g);
	
				drawLevelBar(g);
			}
		}
	}

	/**
	 * With the board's highlight on, a direction sets highlightMask and redraws the board instead
	 * of moving the chef.
	 */
	private void setInputBit(int bits) {
		if (!level.highlightOn) {
			inputMask |= bits;
		} else {
			level.highlightMask = bits;
			level.drawBoard(0);
		}
	}

	/**
	 * Any key ends attract play. While MenuController2.state is -1, nothing else is handled. With
	 * a menu open, keys go to MenuController2; otherwise '*' changes the sound, cheat digits apply
	 * when cheats are enabled, and other keys set direction bits or throw a pepper.
	 */
	public final void onKeyPressed(int keyCode) {
		if (ChefSprite.escaping && keyCode == 42)
			return;
	
		if (isAttract) {
			gameOver = true;
		}else if (MenuController2.state != -1) {
			if (MenuController2.depth > 0) {
				MenuController2.handleKey(keyCode);
			} else if (keyCode == 42) {
				// '*' cycles the sound setting: sound effects on, music on, all off
				int[] settings = tBurgerTimeMidlet.instance.loadScores();
				String message;
				if (!MidiPlayer.instance.midiEnabled) {
					MidiPlayer.instance.midiEnabled = true;
					message = (new StringBuffer()).append(Strings.values[76]).append(" ").append(Strings.values[0]).toString();
					if (!current.levelOver) {
						MenuController2.showMessage(message, null, null, 7, false);
						GameCanvas.instance.repaint();
						current.pauseDelay = 0;
					}
					settings[21]=0;
				} else if (!musicOn ) {
					MidiPlayer.instance.midiEnabled = true;
					musicOn = true;
					message = (new StringBuffer()).append(Strings.values[16]).append(" ").append(Strings.values[0]).toString();
					if (!current.levelOver) {
						MenuController2.showMessage(message, null, null, 7, false);
						GameCanvas.instance.repaint();
						GameCanvas.instance.serviceRepaints();
						current.pauseDelay = 0;
					}
					// suspended makes updateFrame only repaint while the music starts.
					suspended = true;
					playBackgroundMusic();
					settings[21] = 1;
					suspended = false;
				} else {
					musicName = "";
					MidiPlayer.instance.stopPlayer();
					musicOn = false;
					MidiPlayer.instance.midiEnabled = false;
					message = (new StringBuffer()).append(Strings.values[3]).append(" ").append(Strings.values[12]).toString();
					if (!current.levelOver) {
						MenuController2.showMessage(message, null, null, 7, false);
						GameCanvas.instance.repaint();
						current.pauseDelay = 0;
					}
					settings[21] = 2;
				}
				tBurgerTimeMidlet.instance.saveScores(settings);
				// Speed and held bits are cleared so that no direction held before the change
				// carries on.
				current.player.speed = 0;
				current.inputMask = 0;
			} else {
				if (!isAttract) {
					if (keyCode == -8) {
						onPause();
					}
					// Cheats use character codes: '7' goes to the next level, '9' toggles the
					// grid, '3' adds peppers, '1' adds score, lives and the bonus cutscene, and
					// '0' adds lives and peppers; '0' also throws a pepper below.
					if (tBurgerTimeMidlet.cheatsEnabled) {
						if (keyCode == 55) {
							advanceLevel();
							Navigator.instance.commit();
						} else if (keyCode == 57) {
							level.showGrid = !level.showGrid;
							level.drawBoard(0);
						} else if (keyCode == 51) {
							player.peppers += 10;
						} else if (keyCode == 49) {
							addScore(100000);
							lives += 10;
							if (extendedMode) {
								CutsceneScreen cutscene = new CutsceneScreen(bonusWordIndex);
								Navigator.instance.navigate(3, cutscene);
								finishLevel(3);
								nextBonusWord();
							}
						} else if (keyCode == 48) {
							lives += 10;
							if (player != null) {
								player.peppers += 5;
							}
						}
					}

					// Keys 5, 0 and fire throw a pepper instead of moving. Keys 4, 6, 2 and 8 map to
					// input bits 1 (left), 2 (right), 4 (up) and 8 (down).
					if (keyCode != 53 && keyCode != -5 && keyCode != 48) {
						if (keyCode == 52) {
							setInputBit(1);
						} else if (keyCode == 54) {
							setInputBit(2);
						} else if (keyCode == 50) {
							setInputBit(4);
						} else if (keyCode == 56) {
							setInputBit(8);
						} else {
							// Other keys go through MIDP game actions: UP 1, LEFT 2, RIGHT 5 and
							// DOWN 6; other actions set nothing.
							switch (super.canvas.getGameAction(keyCode)) {
							case 1:
								setInputBit(4);
								return;
							case 2:
								setInputBit(1);
								return;
							case 3:
							default:
								break;
							case 4:
								break;
							case 5:
								setInputBit(2);
								break;
							case 6:
								setInputBit(8);
							}

						}
					} else {
						player.throwPepper();
					}
				}
			}
		}
	}

	/**
	 * Clears the bit of a released direction by masking with its complement: -2 is ~1, -3 is ~2,
	 * -5 is ~4 and -9 is ~8. Both the digit and the game action are checked, so a direction is
	 * released whichever way it was pressed. Releases are ignored while a menu is open or
	 * MenuController2.state is -1.
	 */
	public final void onKeyReleased(int keyCode) {
		if (MenuController2.depth == 0 && MenuController2.state != -1) {
			if (keyCode == 52) {
				inputMask &= -2;
			} else if (keyCode == 54) {
				inputMask &= -3;
			} else if (keyCode == 50) {
				inputMask &= -5;
			} else if (keyCode == 56) {
				inputMask &= -9;
			}

			switch (super.canvas.getGameAction(keyCode)) {
			case 1:
				inputMask &= -5;
				break;
			case 2:
				inputMask &= -2;
				break;
			case 3:
			case 4:
			default:
				break;
			case 5:
				inputMask &= -3;
				break;
			case 6:
				inputMask &= -9;
			}

		}
	}

	// pseudo-random byte derived from the 16-bit seed
	public static final int nextRandom() {
		// The low byte of the new seed is the low byte of 3 × seed; the high byte, which is also
		// the result, is the old low byte plus the high byte of 3 × seed, mod 256. From 0x365B: 3
		// × seed = 0xA311 and 0x5B + 0xA3 = 0xFE, so it returns 254 and the seed becomes 0xFE11.
		int tripled = 3 * randomSeed;
		int next = (randomSeed & 255) + (tripled >> 8 & 255) & 255;
		randomSeed = tripled & 255 | next << 8;
		return next;
	}

	/**
	 * Attract play reports level 0, whatever level is loaded.
	 */
	public final int getLevelIndex() {
		return !isAttract ? levelIndex : 0;
	}

	public final void onCommand(Command command) {
	}

	public final void onMenuKey(short menuId, MenuItem item, int keyCode) {

	}

	public final void onMenuShown(short menuId) {

	}

	public final void onMenusClosed() {

	}

	/**
	 * In attract play a command exits; with no menu open it pauses; with menus open (depth above
	 * 0) it is passed to MenuController2.
	 */
	public final void onCommandAction(Command cmd) {
		if (isAttract) {
			exitLevel();
		} else if (MenuController2.depth == 0) {
			onPause();
		} else if (MenuController2.state != -1 && MenuController2.depth <= 0) {
			;
		} else {
			MenuController2.commandSelected(cmd);
		}
	}

	public final void onMessageResult(int result, int state) {
		// Hands the menu controller's result callback back to commandListener.
		MenuController2.resultListener = commandListener;
	}

	/**
	 * Requests a full redraw under the lock but services it outside the lock: paint takes the same
	 * lock, so waiting for it while holding the lock would block. In attract play the game is then
	 * left.
	 */
	public final void forceRepaint() {
		synchronized(this){
			MenuController2.needsRedraw = true;
			GameCanvas.instance.repaint();
		}
		GameCanvas.instance.serviceRepaints();
		if (isAttract) {
			exitLevel();
		}
	}

	/**
	 * Sets pausing, which stops playTrack and playBackgroundMusic, then stops the music, removes a
	 * message with id 7 or 8 (7 is the one the '*' key shows) and opens the pause menu when none
	 * is open. In attract play it ends the game instead.
	 */
	public final void onPause() {
		if (!inCommand && !inKey) {
			pausing = true;
			inCommand = true;
			if (isAttract) {
				setGameOver();
			} else {
				if (MidiPlayer.instance.midiEnabled) {
					MidiPlayer.instance.stopPlayer();
				}
				if (MenuController2.state == -1 && (MenuController2.messageId == 7 || MenuController2.messageId == 8)) {
					MenuController2.dismissMessage();
					super.canvas.repaint();
					super.canvas.serviceRepaints();
				}

				if (MenuController2.depth == 0 && MenuController2.state != -1) {
					MenuController.showPauseMenu();
				}
			}

			inCommand = false;
		}
	}

	/**
	 * Clears pausing and closes the menus. With MIDI enabled, it restarts the background loop
	 * unless the last track was the level-clear or death jingle, or it plays the level start
	 * jingle that restartGame deferred. It is skipped after game over and during another pause or
	 * resume.
	 */
	public final void onResume() {
		if (!inKey && !inCommand && !gameOver) {
			inKey = true;
			pausing = false;
			if (!isAttract) {
				MenuController2.clearMenus();
				if (MidiPlayer.instance.midiEnabled) {
					if (musicOn && !musicName.equals("m_levclear") && !musicName.equals("m_dead")) {
						current.playBackgroundMusic();
					} else if (restartPending) {
						restartPending = false;
						playTrack("m_levstart", false);
					} else if (musicOn && !musicName.equals("m_levclear") && !musicName.equals("m_dead")) {
						current.playBackgroundMusic();
					}
				}

				current.player.speed = 0;
				current.inputMask = 0;
			}

			inKey = false;

		}
	}

	/**
	 * Restarts this instance's game on its current level with a fresh score, lives and peppers, 5
	 * and 5 on difficulty 0. Setting levelIndex to -1 makes loadLevel take its full-load branch,
	 * so the board and pieces are rebuilt even though the level number is unchanged.
	 */
	public final void restartGame() {
		levelOver = false;
		score = 0;
		lives = 3 + (difficulty == 0 ? 2 : 0);
		player.peppers = 3 + (difficulty == 0 ? 2 : 0);
		levelTimer = 0;
		if (extendedMode && Flags.letterBonusEnabled) {
			bonusWordIndex = -1;
			bonusLetterPos = 0;
			nextBonusWord();
		}

		int previousLevel = levelIndex;
		levelIndex = -1;
		// After the death jingle, the loop name is restored when music is on; with music off,
		// onResume plays the start jingle later.
		if (musicName.equals("m_dead") && current.lives > 0) {
			if (musicOn) {
				musicName = "m_bgm";
			} else {
				restartPending = true;
			}

		}
		loadLevel(previousLevel, isAttract);
	}

	public final void playTrack(String track, boolean force) {
		// Jingles are skipped while the music is on unless forced, and always during pausing or
		// attract mode.
		if ((!musicOn || force) && !pausing && !isAttract) {
			musicName = track;
			MidiPlayer.instance.playMidi(track, 0);
		}

	}

	/**
	 * Passes -1 where playTrack passes 0. It is skipped while pausing but, unlike playTrack, it
	 * still plays in attract play and with music off.
	 */
	public final void playBackgroundMusic() {
		if (!pausing) {
			musicName = "m_bgm";
			MidiPlayer.instance.playMidi(musicName, -1);
		}

	}

	/**
	 * Must come before startGame, since the constructor builds different sprites in each mode.
	 */
	public static final boolean setExtendedMode(boolean enabled) {
		extendedMode = enabled;
		return enabled;
	}

	public static final int getContinuesLeft() {
		return continuesLeft;
	}

	private void loadHighScore() {
		// Stored scores are indexed by difficulty, with offset 0 in extended mode and 3 in classic
		// mode, so classic difficulty 2 reads slot 5.
		highScore = tBurgerTimeMidlet.instance.loadScores()[difficulty + (extendedMode ? 0 : 3)];
	}
}
