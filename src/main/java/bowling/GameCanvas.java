/*
 * Runs a ten-frame bowling game on a fixed 176 by 144 area of a full-screen canvas, together with
 * splash, title, menu, help, settings and high-score screens. A background thread started by
 * start() loads images and sounds, then loops calling repaint with a delay chosen from the current
 * screen and game stage. paint dispatches on screen, and for the game screen paintGame both draws
 * and advances the stage field, so the game's state machine moves one step per repaint. keyPressed
 * runs on the event thread and moves the aim, starts the spin bar and power meter, skips sweeps
 * and closes frames by writing the same fields that paintGame reads. Pin hits are worked out per
 * ball tick by hitPins, knockPin and spreadHit, counted into per-frame roll arrays, totalled by
 * paintScoreCard and saved to a record store when the game ends.
 */
package bowling;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameCanvas extends FullCanvas implements Runnable
{

	// score lines of the high score table ("date     score")
	String scoreLines[];

	/**
	 * Logical drawing width; paint translates the graphics so this area sits centred on the real
	 * screen (see offsetX).
	 */
	protected final int canvasWidth = 176;

	/**
	 * Logical drawing height; splash and logo images are centred vertically within it.
	 */
	protected final int canvasHeight = 144;

	/**
	 * Top y of the 15-pixel soft-key label strip drawn by paintSoftKeys.
	 */
	protected final int softKeyY = 130;

	/**
	 * Current screen id that paint, keyPressed and run dispatch on: 0 before start, 2001 and 2002
	 * splash, 1 loading text, 2 title, 3 main menu, 4 game, 5 help, 6 scores, 7 settings, 8 about,
	 * 9 exit, 10 pause menu, 13 end-of-game scores.
	 */
	public int screen;

	/**
	 * Two slots per frame: index 2f holds frame f's first-roll count and 2f+1 its second-roll
	 * count; paintScoreCard sums from here.
	 */
	private int[] frameScores;

	/**
	 * Previous screen, kept by setScreen for the BACK request (11); paint also reads it to redraw
	 * the whole game scene after returning from the pause menu.
	 */
	protected int lastScreen;

	/**
	 * Screen before lastScreen, so BACK can step back two levels.
	 */
	protected int screenBeforeLast;

	/**
	 * Highlighted main-menu row, 0 to 5, wrapped in keyPressed and reset whenever the title is
	 * shown.
	 */
	private int menuIndex;

	private int levelSelect;

	private int reservedState;

	/**
	 * Game-screen state machine advanced by paintGame: 0 reset, 100 draw lane, 1 and 2 sweep
	 * before a roll, 3 aim, 4 release animation, 40 path setup, 41 ball run, 5, 6 and 55 pin
	 * action, 11 to 13 and 15, 16 sweeps after a roll, 7 and 8 result card.
	 */
	private int stage;

	/**
	 * Running total recomputed from frameScores on every paintScoreCard call.
	 */
	private int totalScore;

	/**
	 * Copy of totalScore taken when the score card is painted in frame index 9; saveScore writes
	 * this value.
	 */
	private int finalScore;

	/**
	 * Delay of the run loop; branches that do not set it keep the previous value.
	 */
	private int sleepMs;

	/**
	 * Input sub-state read by keyPressed: 0 aiming or idle, 1 spin bar running, 2 power meter
	 * running, 5 result card waiting for the 5 key, 6 game over, 10 skip requested for the current
	 * sweep.
	 */
	private int subState;

	/**
	 * Which roll of the frame is in play: 0 before the first ball, 1 after the first ball has run,
	 * 2 after the second ball or a strike; stage 2 turns 2 back into 0 for a new frame.
	 */
	private int rollState;

	/**
	 * Vertical offset of the sweep bar in pixels, grown or shrunk by 2 per repaint during sweep
	 * stages.
	 */
	private int slideStep;

	private final int laneLeft = 51;

	private final int laneTop = 31;

	/**
	 * Pin-deck coordinates of the animated pin sprites, indexed by pin number 1 to 10 with slot 0
	 * unused; pin 1 is lowest on screen and pins 7 to 10 form the back row.
	 */
	private int[] pinX;

	private int[] pinY;

	/**
	 * Coordinates of the small standing-pin sprites drawn on the lane view.
	 */
	private int[] smallPinX;

	private int[] smallPinY;

	/**
	 * Coordinates of the markers on the pin-panel diagram drawn at x 127, one per pin.
	 */
	private int[] ballX;

	private int[] ballY;

	/**
	 * Which aiming control is active in stage 3: 0 placing the bowler, 1 spin bar, 2 power meter;
	 * run also picks its delay from it.
	 */
	private int aimStage;

	/**
	 * Set to 1 once the power meter has been drawn, so the third 5 press can release the ball;
	 * every spin-bar step clears it.
	 */
	private int aimReady;

	/**
	 * Counts power-meter rises; on reaching 14 the meter starts falling.
	 */
	private int meterTick;

	/**
	 * Power-meter fill, 0 to 14, two pixels of bar per level.
	 */
	private int meterLevel;

	/**
	 * Run-loop delay in milliseconds used during stage 41, so the meter position at release sets
	 * how fast the ball rolls; 240 at rest and lowered by 10 per rising step.
	 */
	private int meterDelay;

	private int tickA;

	private int tickB;

	/**
	 * Power from the meter, -3 to 3, mapped from meterLevel in pairs of levels.
	 */
	private int powerValue;

	/**
	 * Spin from the spin bar, -3 to 3 after drawSpinBar negates its table; advanceBall moves the
	 * ball by minus this value per tick.
	 */
	private int spinValue;

	/**
	 * Screen y of each of the ten ball positions on the lane, from 120 at the bowler to 66 near
	 * the pins.
	 */
	private int[] rowY;

	/**
	 * Ball x per row for the straight part of the path, filled by setAimPose.
	 */
	private int[] straightX;

	/**
	 * Ball x per row for the curving part of the path, clamped into minX..maxX.
	 */
	private int[] curveX;

	/**
	 * Left and right limits of the lane at each row, used to clamp curveX.
	 */
	private int[] minX;

	private int[] maxX;

	/**
	 * Horizontal drift of the straight path per 48 rows, chosen by computeAim from aimX: 0 at the
	 * centre 60 and 3 more per 6-pixel aim step.
	 */
	private int aimSlope;

	/**
	 * Row y at which drawBall switches from the straight to the curved path; setAimPose replaces
	 * it with 0 or 45 when there is no spin.
	 */
	private int aimBase;

	/**
	 * Sprite half-width subtracted from path x, shrinking from 9 to 4 as the ball moves away.
	 */
	private int ballOffset;

	/**
	 * Row index of the ball during stage 41; 0 draws nothing and 9 is the last row.
	 */
	private int tickIndex;

	/**
	 * Ball x on the pin deck during pin action, first set from targetX by setAimPose and moved by
	 * advanceBall; knockPin also overwrites it with the stored row position.
	 */
	private int aimPos;

	/**
	 * 0 while the ball is over the pin deck, 1 or 2 once it is past the left or right edge;
	 * drawPinsAndBall then draws the ball on a fixed edge track.
	 */
	private int aimZone;

	/**
	 * Highlighted pause-menu row, 0 to 4; handleCommand adds 1 to map it onto the main menu's
	 * command numbers.
	 */
	protected int pauseMenuIndex;

	/**
	 * Per pin, its own number once hit in the current action and 0 while standing; the count of
	 * non-zero entries is the roll score.
	 */
	private int[] pinDown;

	/**
	 * Per pin, its number once it fell during the first roll, so the second roll neither draws nor
	 * knocks it.
	 */
	private int[] pinRemoved;

	/**
	 * Chain hits queued by spreadHit during the first roll; applyPendingHits copies them into
	 * pinDown on later ticks.
	 */
	private int[] pinFlag;

	/**
	 * Chain hits queued by spreadHit during the second roll, applied the same way.
	 */
	private int[] pinHint;

	/**
	 * Tick of the pin action, 0 to 5; each tick moves the ball one pin row on and knocks the
	 * fallen pins again, and reaching 6 ends the action.
	 */
	private int rollTick;

	/**
	 * Accumulated pixel shift of each pin sprite; pinDZ is a depth push compared with randOffset
	 * to decide chain hits.
	 */
	private int[] pinDX;

	private int[] pinDY;

	private int[] pinDZ;

	/**
	 * Pin sprite frame 0 to 8, 4 being upright; lower frames lean one way and higher frames the
	 * other as hits accumulate.
	 */
	private int[] pinFrame;

	/**
	 * Last frame reached by each pin; knockPin picks each new frame relative to this value.
	 */
	private int[] pinFrameState;

	/**
	 * Set after each pin action so sweep stages 11 and 15 repaint the full background once.
	 */
	boolean needRedraw;

	/**
	 * Current frame 0 to 9; index 9 is the tenth frame and uses stage 55 for its pin action.
	 */
	private int frameIndex;

	/**
	 * Pins counted for the first, second and third ball of each frame; the third is only filled in
	 * the tenth frame.
	 */
	private int[] firstRoll;

	private int[] secondRoll;

	private int[] thirdRoll;

	private int[] frameAuxA;

	private int[] frameAuxB;

	private int[] frameAuxC;

	/**
	 * 1 when all ten pins were counted down on the frame's first count.
	 */
	private int[] strikeFlag;

	/**
	 * 1 when all ten pins are down at the frame's second count.
	 */
	private int[] spareFlag;

	private int[] frameAuxD;

	/**
	 * Left x of the power meter, kept beside the bowler and moved to the other side near the lane
	 * edges.
	 */
	private int meterX;

	/**
	 * Direction of the spin marker: 0 moving up toward 8, 1 moving down toward 0.
	 */
	private int spinReverse;

	/**
	 * Spin marker position 0 to 8, 4 meaning no spin.
	 */
	private int spinLevel;

	/**
	 * Bowler and ball x on the approach, 60 at the centre and moved by the 4 and 6 keys in steps
	 * of 6 between 24 and 114.
	 */
	private int aimX;

	/**
	 * 1 when the ball met the head pin inside one of its pocket windows; knockPin then uses no
	 * random depth offset for chain hits.
	 */
	private int pocketHit;

	/**
	 * Tenth-frame ball sequence: 1 first ball, 2 or 12 second ball, 3 or 13 third ball, 4 game
	 * over; besides the constructor only stage 55 and resetGame change it.
	 */
	private int rollType;

	private int blinkPhase;

	/**
	 * Result-card pose 0 to 2, capped at 2 so the last pose holds.
	 */
	private int blinkStep;

	/**
	 * Release animation step: 1 once aiming may start, 1 to 4 during stage 4, and 5 moves on to
	 * stage 40.
	 */
	private int aimDone;

	/**
	 * 1 when a pin was knocked on the current tick, so the hit sound plays.
	 */
	private int ballHit;

	/**
	 * Set together with aimStage; stage 3 checks it before drawing the spin bar or the meter.
	 */
	private int aimPhase;

	private NukeBowling game;

	private Thread gameThread;

	private Random random;

	private Font fontLarge;

	private Font fontMedium;

	private Font fontSmall;

	/**
	 * Margins that centre the 176 by 144 area, computed once in the constructor from the canvas
	 * size at that time.
	 */
	private int offsetX;

	private int offsetY;

	/**
	 * Store of twelve records: 1 to 6 the top scores as decimal text, 7 to 12 the matching date
	 * lines.
	 */
	private RecordStore records;

	/**
	 * Scores read from records 1 to 6 into slots 0 to 5, best first.
	 */
	private int[] recordScores;

	/**
	 * 1-based rank to emphasise on the scores screen, 0 for none.
	 */
	private int highlightedRecord;

	private String[] rankLabels;

	/**
	 * Index into soundFlags flipped by the settings command.
	 */
	protected int soundIndex;

	/**
	 * Per-setting choice, 0 for On and 1 for Off; playSound plays only while slot 0 is 0.
	 */
	protected byte[] soundFlags;

	/**
	 * Label index and command id of the left soft key, -1 for none; the same number indexes
	 * softLabels and is passed to handleCommand.
	 */
	protected int softLeft;

	/**
	 * The same for the right soft key, which is also fired by key code -5.
	 */
	protected int softRight;

	private boolean flagA;

	private boolean flagB;

	private Image creditImage;

	private Image background;

	private Image pinsImage;

	private Image spinBar;

	private Image pinStateImage;

	private Image smallPin;

	private Image pinPanImage;

	private Image pinBall;

	private Image strikeImage;

	private Image spareImage;

	private Image numImage;

	private Image ballsImage;

	private Image chaImage;

	private Image[] pinImages;

	private Image splashImage;

	private Image logoImage;

	private Image titleImage;

	private static Sound soundOpen;

	private static Sound soundEnding;

	private static Sound soundStrike;

	private static Sound soundHitPin;

	/**
	 * Sound last started, so playSound and stopSound can stop it before another starts.
	 */
	private static Sound currentSound;

	private int splashTick;

	protected final int rowStep = 40;

	/**
	 * Ball x at pin rows 0 to 3, stored by hitPins so knockPin can judge on which side of a pin
	 * the ball passed.
	 */
	private int aimRow0;

	private int aimRow1;

	private int aimRow2;

	private int aimRow3;

	/**
	 * Depth threshold for chain hits: 0 after a pocket hit, otherwise a random value from 0 down
	 * to -4, or down to -5 after two strikes in a row.
	 */
	private int randOffset;

	/**
	 * Cycles 1 to 20 once per throw; the select command clears it.
	 */
	private static int flashCount;

	/**
	 * Toggles on every repaint so the roll message alternates between cyan and white.
	 */
	private boolean blinkOn;

	private int idleCount;

	private int[] bufA;

	private int[] bufB;

	/**
	 * True from thread start until the first paintIntroHint call, so the aiming hint shows at most
	 * once after the thread starts.
	 */
	private boolean introShown;

	private boolean flagC;

	private boolean flagD;

	/**
	 * Flips on each help-screen repaint so the pages alternate between help text and key hints.
	 */
	private boolean helpToggle;

	private int reservedValue;

	/**
	 * Starts the game thread only while the canvas is still on screen 0.
	 */
	public void start() {
		if (this.screen == 0) {
			startThread();
		}
	}

	/**
	 * The null check keeps repeated calls from starting a second game loop.
	 */
	protected void startThread() {
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
			this.introShown = true;
		}
	}

	/**
	 * Game thread: finishes loading behind the splash screens, then loops forever pacing repaints.
	 */
	public void run() {
		// Waits until the canvas is shown so the splash repaints reach the screen.
		do {
			sleep(100);
		} while (!isShown());
		// Loading order: splash image, then the remaining images and sounds (loadImages switches
		// to screen 2002 part-way), a one-second pause, then the title.
		loadSplashImages();
		setScreen(2001);
		loadImages();
		if (screen != 1 || screen != 2 || screen != 2002) {
			setScreen(2002);
			sleep(1000);
		}
		setScreen(2);
		playSound(soundOpen);
		// Score-table failures are swallowed; the table keeps whatever loadScores filled in,
		// starting from zeros.
		try {
			loadScores();
		} catch (Exception e) {
		}
		// Only the title and game screens are repainted here; other screens repaint from key
		// handling. Each branch picks the delay before the next step, so a stage's animation speed
		// is set here.
		while (true) {
			if (this.screen == 2) {
				repaint();
				this.sleepMs = 250;
			} else if (this.screen == 4) {
				if (this.stage == 0 || this.stage == 100) {
					repaint();
				} else if (this.stage == 1 || this.stage == 2) {
					repaint();
					this.sleepMs = 100;
				}
				if (this.stage == 3) {
					repaint();
					if (this.aimStage == 1) {
						this.sleepMs = 150;
					} else if (this.aimStage == 2) {
						this.sleepMs = 100;
					}
				} else if (this.stage == 4) {
					repaint();
					this.sleepMs = 100;
				} else if (this.stage == 40) {
					repaint();
				} else if (this.stage == 41) {
					repaint();
					// Ball run speed follows the meter delay captured at release, e.g. 140 ms when
					// the meter was stopped rising at level 10.
					this.sleepMs = this.meterDelay;
				} else if (this.stage == 5 || this.stage == 6
						|| this.stage == 55) {
					// Pin action runs at 250 ms per tick; the 1000 ms delay applies only while
					// rollTick is 6 or more.
					repaint();
					if (this.rollTick >= 6) {
						this.sleepMs = 1000;
					} else {
						this.sleepMs = 250;
					}
				} else if (this.stage == 11 || this.stage == 12
						|| this.stage == 13 || this.stage == 15
						|| this.stage == 16) {
					repaint();
					this.sleepMs = 100;
				} else if (this.stage == 7) {
					repaint();
				} else if (this.stage == 8
						&& (this.strikeFlag[this.frameIndex] == 1
								|| this.spareFlag[this.frameIndex] == 1 || (this.firstRoll[this.frameIndex] == 0 && this.secondRoll[this.frameIndex] == 0))) {
					// The result card is repainted only when it animates: strike, spare, or a
					// frame with no pins down.
					repaint();
					this.sleepMs = 500;
				}
			}
			sleep(this.sleepMs);
		}
	}

	/**
	 * Interruptions are ignored, so a sleep may end early without notice.
	 */
	private void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	/**
	 * Fills recordScores and scoreLines from the record store, creating and seeding it on first
	 * run. Returns false when the store cannot be created or a record cannot be read or parsed;
	 * the arrays then keep the zeros and "0" lines written first plus any values read before the
	 * failure.
	 */
	private boolean loadScores() throws Exception {
		for (int i = 0; i < 10; i++) {
			this.recordScores[i] = 0;
		}
		for (int i = 0; i < 6; i++) {
			this.scoreLines[i] = "0";
		}
		try {
			// Opening without create tells a first run apart: a missing store lands in the catch
			// and is seeded with twelve records.
			this.records = RecordStore.openRecordStore("NukeBowling", false);
		} catch (RecordStoreNotFoundException e) {
			try {
				this.records = RecordStore.openRecordStore("NukeBowling", true);
				// Seed records: six scores of "000", which parse to 0, and six placeholder lines;
				// in a new store record ids start at 1 in add order, which the reads below rely
				// on.
				byte data1[] = "000".getBytes();
				byte data2[] = "000".getBytes();
				byte data3[] = "000".getBytes();
				byte data4[] = "000".getBytes();
				byte data5[] = "000".getBytes();
				byte data6[] = "000".getBytes();
				byte data7[] = "mm/dd/yyyy   000".getBytes();
				byte data8[] = "mm/dd/yyyy   000".getBytes();
				byte data9[] = "mm/dd/yyyy   000".getBytes();
				byte data10[] = "mm/dd/yyyy   000".getBytes();
				byte data11[] = "mm/dd/yyyy   000".getBytes();
				byte data12[] = "mm/dd/yyyy   000".getBytes();
				this.records.addRecord(data1, 0, data1.length);
				this.records.addRecord(data2, 0, data2.length);
				this.records.addRecord(data3, 0, data3.length);
				this.records.addRecord(data4, 0, data4.length);
				this.records.addRecord(data5, 0, data5.length);
				this.records.addRecord(data6, 0, data5.length);
				this.records.addRecord(data7, 0, data7.length);
				this.records.addRecord(data8, 0, data8.length);
				this.records.addRecord(data9, 0, data9.length);
				this.records.addRecord(data10, 0, data10.length);
				this.records.addRecord(data11, 0, data11.length);
				this.records.addRecord(data12, 0, data12.length);
			} catch (Exception ex) {
				System.out.println(" error in the first time open record " + ex);
				return false;
			}
		}
		// Records 1 to 6 must hold decimal digits; anything else throws and makes the method
		// return false.
		try {
			this.recordScores[0] = Integer.parseInt(new String(this.records
					.getRecord(1)));
			this.recordScores[1] = Integer.parseInt(new String(this.records
					.getRecord(2)));
			this.recordScores[2] = Integer.parseInt(new String(this.records
					.getRecord(3)));
			this.recordScores[3] = Integer.parseInt(new String(this.records
					.getRecord(4)));
			this.recordScores[4] = Integer.parseInt(new String(this.records
					.getRecord(5)));
			this.recordScores[5] = Integer.parseInt(new String(this.records
					.getRecord(6)));
			this.scoreLines[0] = new String(this.records.getRecord(7));
			this.scoreLines[1] = new String(this.records.getRecord(8));
			this.scoreLines[2] = new String(this.records.getRecord(9));
			this.scoreLines[3] = new String(this.records.getRecord(10));
			this.scoreLines[4] = new String(this.records.getRecord(11));
			this.scoreLines[5] = new String(this.records.getRecord(12));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Inserts finalScore into the six-slot table, best first, and rewrites all twelve records. A
	 * score equal to an entry goes above it. Example: with scores 200, 150, 100, 0, 0, 0 a new 120
	 * fails the first two tests, matches 100 <= 120 < 150, and the table becomes 200, 150, 120,
	 * 100, 0, 0 with the date line inserted at the same place. Returns false if any setRecord
	 * fails; earlier records may already be written then.
	 */
	private boolean saveScore() {
		int totalScore = this.finalScore;
		// Line format is month/day/year, five spaces, then the score; Calendar.MONTH counts from
		// 0, so 1 is added.
		String scoreLine = (Calendar.getInstance().get(Calendar.MONTH) + 1)
				+ "/" + Calendar.getInstance().get(Calendar.DATE) + "/"
				+ Calendar.getInstance().get(Calendar.YEAR) + "     "
				+ totalScore;
		// For slots 0 to 5 each branch finds the first slot whose score is not above the new one,
		// shifts that slot and all below it down by one, and drops the old sixth entry.
		if (this.recordScores[0] <= totalScore) {
			this.recordScores[5] = this.recordScores[4];
			this.recordScores[4] = this.recordScores[3];
			this.recordScores[3] = this.recordScores[2];
			this.recordScores[2] = this.recordScores[1];
			this.recordScores[1] = this.recordScores[0];
			this.recordScores[0] = totalScore;
			this.scoreLines[5] = this.scoreLines[4];
			this.scoreLines[4] = this.scoreLines[3];
			this.scoreLines[3] = this.scoreLines[2];
			this.scoreLines[2] = this.scoreLines[1];
			this.scoreLines[1] = this.scoreLines[0];
			this.scoreLines[0] = scoreLine;
		} else if (this.recordScores[1] <= totalScore
				&& totalScore < this.recordScores[0]) {
			this.recordScores[5] = this.recordScores[4];
			this.recordScores[4] = this.recordScores[3];
			this.recordScores[3] = this.recordScores[2];
			this.recordScores[2] = this.recordScores[1];
			this.recordScores[1] = totalScore;
			this.scoreLines[5] = this.scoreLines[4];
			this.scoreLines[4] = this.scoreLines[3];
			this.scoreLines[3] = this.scoreLines[2];
			this.scoreLines[2] = this.scoreLines[1];
			this.scoreLines[1] = scoreLine;
		} else if (this.recordScores[2] <= totalScore
				&& totalScore < this.recordScores[1]) {
			this.recordScores[5] = this.recordScores[4];
			this.recordScores[4] = this.recordScores[3];
			this.recordScores[3] = this.recordScores[2];
			this.recordScores[2] = totalScore;
			this.scoreLines[5] = this.scoreLines[4];
			this.scoreLines[4] = this.scoreLines[3];
			this.scoreLines[3] = this.scoreLines[2];
			this.scoreLines[2] = scoreLine;
		} else if (this.recordScores[3] <= totalScore
				&& totalScore < this.recordScores[2]) {
			this.recordScores[5] = this.recordScores[4];
			this.recordScores[4] = this.recordScores[3];
			this.recordScores[3] = totalScore;
			this.scoreLines[5] = this.scoreLines[4];
			this.scoreLines[4] = this.scoreLines[3];
			this.scoreLines[3] = scoreLine;
		} else if (this.recordScores[4] <= totalScore
				&& totalScore < this.recordScores[3]) {
			this.recordScores[5] = this.recordScores[4];
			this.recordScores[4] = totalScore;
			this.scoreLines[5] = this.scoreLines[4];
			this.scoreLines[4] = scoreLine;
		} else if (this.recordScores[5] <= totalScore
				&& totalScore < this.recordScores[4]) {
			this.recordScores[5] = totalScore;
			this.scoreLines[5] = scoreLine;
		} else if (this.recordScores[6] <= totalScore
				&& totalScore < this.recordScores[5]) {
			this.recordScores[9] = this.recordScores[8];
			this.recordScores[8] = this.recordScores[7];
			this.recordScores[7] = this.recordScores[6];
			this.recordScores[6] = totalScore;
		} else if (this.recordScores[7] <= totalScore
				&& totalScore < this.recordScores[6]) {
			this.recordScores[9] = this.recordScores[8];
			this.recordScores[8] = this.recordScores[7];
			this.recordScores[7] = totalScore;
		} else if (this.recordScores[8] <= totalScore
				&& totalScore < this.recordScores[7]) {
			this.recordScores[9] = this.recordScores[8];
			this.recordScores[8] = totalScore;
		} else if (this.recordScores[9] <= totalScore
				&& totalScore < this.recordScores[8]) {
			this.recordScores[9] = totalScore;
		}
		// Scores are stored as decimal text so loadScores can parse them back with
		// Integer.parseInt.
		byte updateRecord[] = String.valueOf(this.recordScores[0]).getBytes();
		byte u1[] = String.valueOf(this.recordScores[1]).getBytes();
		byte u2[] = String.valueOf(this.recordScores[2]).getBytes();
		byte u3[] = String.valueOf(this.recordScores[3]).getBytes();
		byte u4[] = String.valueOf(this.recordScores[4]).getBytes();
		byte u5[] = String.valueOf(this.recordScores[5]).getBytes();
		byte update[] = String.valueOf(this.scoreLines[0]).getBytes();
		byte up1[] = String.valueOf(this.scoreLines[1]).getBytes();
		byte up2[] = String.valueOf(this.scoreLines[2]).getBytes();
		byte up3[] = String.valueOf(this.scoreLines[3]).getBytes();
		byte up4[] = String.valueOf(this.scoreLines[4]).getBytes();
		byte up5[] = String.valueOf(this.scoreLines[5]).getBytes();
		try {
			this.records.setRecord(1, updateRecord, 0, updateRecord.length);
			this.records.setRecord(2, u1, 0, u1.length);
			this.records.setRecord(3, u2, 0, u2.length);
			this.records.setRecord(4, u3, 0, u3.length);
			this.records.setRecord(5, u4, 0, u4.length);
			this.records.setRecord(6, u5, 0, u5.length);
			this.records.setRecord(7, update, 0, update.length);
			this.records.setRecord(8, up1, 0, up1.length);
			this.records.setRecord(9, up2, 0, up2.length);
			this.records.setRecord(10, up3, 0, up3.length);
			this.records.setRecord(11, up4, 0, up4.length);
			this.records.setRecord(12, up5, 0, up5.length);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Runs a soft-key command; the id is the same number as the softLabels entry shown for that
	 * key: 0 OPTIONS, 1 SELECT, 2 PLAY, 3 OK, 4 BACK, 5 RETRY, 6 CLOSE, 7 CHANGE, 8 MORE. Other
	 * ids, including -1 from commandForKey, do nothing.
	 */
	public void handleCommand(int n) {
		if (n == 2) {
			setScreen(4);
		} else if (n == 0) {
			if (screen == 2) {
				setScreen(3);
			} else
				setScreen(10);
		} else if (n == 3) {
			// 11 is not a screen but the back request handled in setScreen.
			setScreen(11);
		} else if (n == 1) {
			// The pause menu lists HELP first, so its row is shifted by one to reuse the main-menu
			// numbers; e.g. pause row 0 runs case 1, help.
			flashCount = 0;
			if (screen == 3) {
				selectMenuItem(this.menuIndex);
			} else if (screen == 10) {
				selectMenuItem(this.pauseMenuIndex + 1);
			}
		} else if (n == 4) {
			setScreen(11);
		} else if (n == 5) {
			setScreen(4);
		} else if (n == 8) {
			if (this.screen == 5)
				repaint();
		}
		if (n == 6) {
			setScreen(2);
		} else if (n == 7) {
			toggleSound();
		}
	}

	/**
	 * Maps the soft-key codes to the command currently bound to that side: -6 gives softLeft, -7
	 * and -5 give softRight, any other code -1.
	 */
	public int commandForKey(int keyCode) {
		if (keyCode == -6)
			return this.softLeft;
		else if (keyCode == -7 || keyCode == -5)
			return this.softRight;
		return -1;
	}

	protected void setSoftKeys(int softLeft, int softRight) {
		this.softLeft = softLeft;
		this.softRight = softRight;
	}

	/**
	 * Flips the selected flag between 0 and 1; the repaint redraws the On/Off label on the
	 * settings screen.
	 */
	protected void toggleSound() {
		this.soundFlags[this.soundIndex] = (byte) ((this.soundFlags[this.soundIndex] + 1) % 2);
		repaint();
	}

	/**
	 * Opens the screen for a main-menu row: 0 game, 1 help, 2 scores, 3 settings, 4 about, 5 exit.
	 * Exit quits only from the main menu; from the pause menu it returns to the title and replays
	 * the opening tune.
	 */
	protected void selectMenuItem(int cmd) {
		switch (cmd) {
		case 3:
			setScreen(7);
			break;
		case 0:
			setScreen(4);
			break;
		case 1:
			setScreen(5);
			break;
		case 2:
			setScreen(6);
			break;
		case 5:
			if (this.screen == 3) {
				setScreen(9);
				break;
			} else {
				setScreen(2);
				playSound(soundOpen);
			}
			break;
		case 4:
			setScreen(8);
		}
	}

	/**
	 * Switches screens with two levels of history, binds the soft keys for the new screen and
	 * repaints. next 11 means back: from the pause menu it returns to the screen beneath and
	 * records 10 as lastScreen, which makes paint redraw the whole game scene; otherwise it pops
	 * one level. Example: game 4, OPTIONS to 10, BACK gives screen 4 with lastScreen 10. Screen 9
	 * ends the application through the application object.
	 */
	public void setScreen(int next) {
		if (next == 11) {
			if (this.screen == 10) {
				this.screen = this.lastScreen;
				this.lastScreen = 10;
			} else {
				System.out.println("Menu");
				this.screen = this.lastScreen;
				this.lastScreen = this.screenBeforeLast;
			}
			next = this.screen;
		} else {
			this.screenBeforeLast = this.lastScreen;
			this.lastScreen = this.screen;
			this.screen = next;
		}
		// Showing the title clears the menu row and sub-state; paint also resets the game on every
		// title repaint.
		if (next == 2) {
			this.menuIndex = 0;
			this.subState = 0;
			setSoftKeys(0, 2);
		} else if (next == 3 || next == 10)
			setSoftKeys(1, 4);
		else if (next == 4)
			setSoftKeys(-1, 0);
		else if (next == 5)
			setSoftKeys(-1, 4);
		else if (next == 6)
			setSoftKeys(-1, 4);
		else if (next == 7)
			setSoftKeys(7, 4);
		else if (next == 8)
			setSoftKeys(-1, 4);
		else if (this.screen == 13) {
			// screen and next hold the same value on both paths above; the end-of-game scores get
			// CLOSE on the left and RETRY on the right.
			setSoftKeys(6, 5);
		} else if (next == 9) {
			this.game.destroyApp(false);
			this.game.notifyDestroyed();
		}
		repaint();
	}

	/**
	 * Soft keys are handled first on every screen. Splash screens advance on any key, menus move
	 * with up/down or 2/8 and wrap, and the game screen goes straight to the game handling after
	 * the switch. Screens not listed ignore other keys.
	 */
	protected void keyPressed(int keyCode) {
		int gameKey = getGameAction(keyCode);
		if (keyCode == -6 || keyCode == -7 || keyCode == -5) {
			handleCommand(commandForKey(keyCode));
			return;
		}
		switch (this.screen) {
		case 2002:
			setScreen(1);
			return;
		case 2001:
			setScreen(2002);
			return;
		case 3:
			// Menu row wraps: down from 5 goes to 0, up from 0 goes to 5.
			if (gameKey == DOWN || keyCode == KEY_NUM8) {
				this.menuIndex++;
				if (this.menuIndex > 5)
					this.menuIndex = 0;
				repaint();
			} else if (gameKey == UP || keyCode == KEY_NUM2) {
				this.menuIndex--;
				if (this.menuIndex < 0)
					this.menuIndex = 5;
				repaint();
			}
			return;
		case 10:
			if (gameKey == DOWN || keyCode == KEY_NUM8) {
				this.pauseMenuIndex++;
				if (this.pauseMenuIndex > 4)
					this.pauseMenuIndex = 0;
				repaint();
			} else if (gameKey == UP || keyCode == KEY_NUM2) {
				this.pauseMenuIndex--;
				if (this.pauseMenuIndex < 0)
					this.pauseMenuIndex = 4;
				repaint();
			}
			// the pause menu also passes the key on to the game handling below
			break;
		case 4:
			break;
		case 5:
			if ((gameKey == UP || keyCode == KEY_NUM2) && this.levelSelect > 0) {
				this.levelSelect--;
			} else if ((gameKey == DOWN || keyCode == KEY_NUM8) && this.levelSelect < 5) {
				this.levelSelect++;
			}

			// Key code 8 or the 5 key confirms; the repaint below also flips the help page, since
			// paint toggles helpToggle on every help repaint.
			if (keyCode == 8 || keyCode == KEY_NUM5) {
				setScreen(3);
			}

			repaint();
			return;
		case 6:
			if (keyCode == 8 || keyCode == KEY_NUM5) {
				// After a finished game (subState 6) confirming returns to the title, otherwise to
				// the main menu.
				if (this.subState == 6) {
					setScreen(2);
				} else {
					setScreen(3);
				}
			}
			return;
		default:
			return;
		}
		// The 5 key drives aiming: the first press starts the spin bar, the second starts the
		// power meter, the third releases the ball once the meter has been drawn. On a result card
		// it closes the frame, and in other stages it requests a sweep skip.
		if (keyCode == 8 || keyCode == KEY_NUM5) {
			switch (this.subState) {
			case 1:
				if (this.stage == 3) {
					this.subState = 2;
					this.meterTick = 0;
					this.aimStage = 2;
					this.aimPhase = 2;
				}
				break;
			case 2:
				if (this.stage == 3)
					if (this.aimReady == 1) {
						this.subState = 0;
						this.stage = 4;
						this.aimStage = 0;
						this.aimPhase = 0;
					}
				break;
			case 0:
				if (this.stage == 3) {
					if (this.aimDone == 1) {
						this.subState = 1;
						this.meterTick = 0;
						this.meterLevel = 0;
						this.meterDelay = 240;
						this.tickA = 0;
						this.tickB = 0;
						this.powerValue = 0;
						this.spinValue = 0;
						// The spin marker starts at a random position from 1 to 8.
						this.spinLevel = Math.abs(this.random.nextInt()) % 8 + 1;
						this.aimStage = 1;
						this.aimPhase = 1;
					}
				} else if (this.stage == 4 || this.stage == 41 || this.stage == 5
						|| this.stage == 6) {
				} else {
					// No skip is requested while the ball is released, rolling or in pin action
					// (stages 4, 41, 5, 6); otherwise skipAnimation picks up subState 10 on the
					// next sweep repaint.
					this.subState = 10;
				}
				break;
			case 5:
				// Reset the pin state for the next frame; indices 0 to 10 cover all 11 slots of
				// each array.
				for (int i = 0; i <= 10; i++) {
					this.pinDown[i] = 0;
					this.pinRemoved[i] = 0;
					this.pinFlag[i] = 0;
					this.pinHint[i] = 0;
					this.pinDX[i] = 0;
					this.pinDY[i] = 0;
					this.pinDZ[i] = 0;
					this.pinFrame[i] = 4;
					this.pinFrameState[i] = 4;
				}
				// rollType 4 is only set in stage 55, reached in the tenth frame, so this branch
				// ends the game: save the score, show the scores screen with CLOSE and RETRY, and
				// clear the game.
				if (this.rollType == 4) {
					this.subState = 6;
					saveScore();
					playSound(soundEnding);
					setScreen(13);
					resetGame();
				} else {
					// frameIndex stops at 9; stage 100 redraws the lane and starts the next frame.
					if (this.frameIndex < 9)
						this.frameIndex++;
					this.subState = 0;
					this.stage = 100;
				}
			}
			repaint();
		} else if (gameKey == LEFT || keyCode == KEY_NUM4) {
			// The bowler moves only while being placed (aimStage 0) and stays within 24 to 114: a
			// move left needs aimX above 24, a move right needs it below 112.
			if (this.stage == 3) {
				if (this.subState != 1) {
					if (this.aimStage == 0)
						if (this.aimX > 24) {
							this.aimX = this.aimX - 6;
							repaint();
						}
				}
			}
		} else if (gameKey == RIGHT || keyCode == KEY_NUM6) {
			if (this.stage == 3) {
				if (this.subState != 1) {
					if (this.aimStage == 0)
						if (this.aimX < 112) {
							this.aimX = this.aimX + 6;
							repaint();
						}
				}
			}
		}
	}

	/**
	 * Loads the splash and logo images; either failure ends the application.
	 */
	protected void loadSplashImages() {
		try {
			if (this.splashImage == null)
				this.splashImage = Image.createImage("/1.png");
			this.logoImage = Image.createImage("/1.png");
		} catch (Exception e) {
			this.game.destroyApp(false);
			this.game.notifyDestroyed();
		}
	}

	/**
	 * Loads the game images and sounds in a set order. Screen 2002 is shown after the first group
	 * and the splash image is released, so the logo shows while the rest load. loadImage returns
	 * null on a missing resource instead of throwing, so only an IOException from creditImage
	 * reaches the catch and ends the application.
	 */
	private void loadImages() {
		try {
			this.titleImage = loadImage("/2.png");
			this.creditImage = Image.createImage("/logo2.png");
			this.background = loadImage("/bg.png");
			this.pinsImage = loadImage("/pins.png");
			this.spinBar = loadImage("/spinbar.png");
			this.pinStateImage = loadImage("/pinstate.png");
			this.smallPin = loadImage("/smpin.png");

			setScreen(2002);
			this.splashImage = null;

			this.pinPanImage = loadImage("/pinpan.png");
			this.pinBall = loadImage("/pinball.png");
			this.numImage = loadImage("/num.png");
			this.strikeImage = loadImage("/strike.png");
			this.spareImage = loadImage("/spare.png");
			this.ballsImage = loadImage("/balls.png");
			this.chaImage = loadImage("/cha.png");
			// Sprites pin0 to pin8 are the nine tilt frames indexed by pinFrame.
			for (int i = 0; i < 9; i++) {
				this.pinImages[i] = loadImage("/pin" + i + ".png");
			}
			loadSounds();
		} catch (IOException ioe) {
			this.game.destroyApp(false);
			this.game.notifyDestroyed();
		}
	}

	/**
	 * Repaints and waits for the paint before each load so the current loading screen keeps
	 * updating; returns null if the resource cannot be read.
	 */
	private Image loadImage(String resourcePath) {
		try {
			repaint();
			serviceRepaints();
			return Image.createImage(resourcePath);
		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * Reads up to fileSize bytes of a resource with a single read call into an array of that
	 * length; bytes not read stay 0. Returns null if the resource is missing or reading fails.
	 */
	private static byte[] readResource(String fileName, int fileSize) {
		byte data[] = new byte[fileSize];
		try {
			InputStream is = fileName.getClass().getResourceAsStream(fileName);
			is.read(data);
			is.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the four tone sounds from resource files of fixed byte counts; a failure is swallowed
	 * and leaves the remaining sounds null.
	 */
	static void loadSounds() {
		try {
			soundOpen = new Sound(readResource("/open.ott", 65), Sound.FORMAT_TONE);
			soundEnding = new Sound(readResource("/ending.ott", 78), Sound.FORMAT_TONE);
			soundStrike = new Sound(readResource("/strike.ott", 44), Sound.FORMAT_TONE);
			soundHitPin = new Sound(readResource("/hit_pin.ott", 34), Sound.FORMAT_TONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Stops whatever is playing, then plays the given sound once if sound is enabled; exceptions
	 * from play, including a null sound, are swallowed and nothing is recorded as playing.
	 */
	private void playSound(Sound sound) {
		stopSound();
		if (this.soundFlags[0] == 0) {
			try {
				sound.play(1);
				currentSound = sound;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Errors while stopping are ignored; currentSound is cleared only when stop succeeds.
	 */
	private void stopSound() {
		try {
			if (currentSound != null) {
				currentSound.stop();
				currentSound = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets the translation to the centring offsets, whatever translation an earlier call left,
	 * then draws by screen.
	 */
	protected void paint(Graphics g) {
		g.translate(this.offsetX - g.getTranslateX(), this.offsetY
				- g.getTranslateY());
		if (screen == 1 || screen == 2002 || screen == 2001) {
			paintSplash(g);
		} else if (screen == 2) {
			resetGame();
			paintTitle(g);
		} else if (screen == 3) {
			paintMainMenu(g);
		} else if (screen == 4) {
			// Back from the pause menu the game area was overwritten, so the background, pins and
			// current aim pose or score card are redrawn before paintGame adds its part;
			// lastScreen is then changed so this runs once.
			if (lastScreen == 10 || lastScreen == 11) {
				paintBackground(g);
				lastScreen = 3;
				if (subState != 5) {
					drawPins(g);
					if (stage == 3) {
						if (aimX == 6) {
							drawRegion(g, 0, rowY[0] - 3, ballsImage, 3, 0, 16, 19);
						} else {
							drawRegion(g, aimX - 9, rowY[0] - 3, ballsImage, 0, 0, 19, 19);
						}
						if (aimX == 6) {
							drawRegion(g, 50, rowY[0] - 20, chaImage, 37, 38, 28, 46);
						} else if (aimX == 12) {
							drawRegion(g, 0, rowY[0] - 20, chaImage, 28, 38, 14, 46);
						} else if (aimX == 18) {
							drawRegion(g, 0, rowY[0] - 20, chaImage, 22, 38, 20, 46);
						} else {
							drawRegion(g, aimX - 30, rowY[0] - 20,
									chaImage, 10, 38, 32, 46);
						}
					}
					if (aimStage == 2)
						drawSpinBar(g, false);
				} else
					paintScoreCard(g);
			}
			// paintGame draws only what changes in this stage and also advances the state machine.
			paintGame(g);
			// Paints the side margins white after the game drawing, over 176 rows.
			g.setClip(-offsetX, 0, getWidth(), 176);
			g.setColor(255, 255, 255);
			g.fillRect(-offsetX, 0, offsetX, 176);

			g.fillRect(176, 0, 30, 176);

		} else if (screen == 10) {
			paintPauseMenu(g);
		} else if (screen == 5 && helpToggle == false) {
			paintHelp(g);
			helpToggle = true;
		} else if (screen == 5 && helpToggle == true) {
			paintHints(g);
			helpToggle = false;
		} else if (screen == 6 || screen == 13) {
			paintScores(g);
		} else if (screen == 8) {
			paintAbout(g);
		} else if (screen == 7) {
			paintSettings(g);
		}
		// Soft-key labels are drawn on every screen except the game, splash and loading screens.
		if (screen != 1 && screen != 0 && screen != 4 && screen != 2001
				&& screen != 2002) {
			paintSoftKeys(g);
		}
	}

	/**
	 * Draws the splash image (2001), the logo (2002) or the loading text with a bar (1), centring
	 * images in the 176 by 144 area; splashTick counts calls.
	 */
	private void paintSplash(Graphics g) {
		try {
			int progress = (this.splashTick * 100) / 25;
			if (progress > 100)
				progress = 100;
			if (screen == 2001) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 176, 208);
				g.drawImage(this.splashImage, this.canvasWidth / 2, (this.canvasHeight - this.splashImage
						.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			} else if (screen == 2002) {
				// The splash image is released once the logo screen paints.
				this.splashImage = null;
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 176, 208);
				g.drawImage(this.logoImage, this.canvasWidth / 2, (this.canvasHeight - this.logoImage
						.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
				g.setColor(0, 0, 0);
				g.setFont(this.fontLarge);
				g.drawString("Nuke", 88, 35, Graphics.TOP | Graphics.HCENTER);
				g.drawString("Bowling", 88, 55, Graphics.TOP | Graphics.HCENTER);
				g.drawRect(14, 84, 101, 10);
				g.setColor(255, 0, 0);
				g.fillRect(15, 85, 24, 9);
			}
			this.splashTick++;
		} catch (Exception e) {
			System.out.println(" the error is " + e);
		}
	}

	/**
	 * Clears the label strip and draws both labels inside its clip.
	 */
	protected void paintSoftKeys(Graphics g) {
		g.setClip(0, this.softKeyY, canvasWidth, 15);
		g.setColor(0xFFFFFF);
		g.fillRect(0, this.softKeyY, canvasWidth, 15);
		paintSoftKey(g, this.softLeft, false);
		paintSoftKey(g, this.softRight, true);
	}

	/**
	 * label indexes softLabels; -1 leaves that side blank. Right labels are right-aligned at x
	 * 170.
	 */
	protected void paintSoftKey(Graphics g, int label, boolean isRight) {
		g.setColor(0, 0, 0);
		g.setFont(this.fontMedium);
		if (label != -1)
			g.drawString(softLabels[label], isRight ? 170 : 2, this.softKeyY,
					Graphics.TOP | (isRight ? Graphics.RIGHT : Graphics.LEFT));
	}

	/**
	 * Title screen: white fill, lane background, the full pin rack and the credit image below it.
	 */
	private void paintTitle(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.pinsImage, this.canvasWidth / 2, 32, Graphics.TOP
				| Graphics.HCENTER);
		g.drawImage(this.creditImage, this.canvasWidth / 2, 120,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Opens the pause menu only from the game screen.
	 */
	public void showPauseMenu() {
		if (this.screen == 4)
			setScreen(10);
	}

	/**
	 * Main menu lists all six entries with row menuIndex highlighted.
	 */
	private void paintMainMenu(Graphics g) {
		try {
			drawMenu(g, "START&HELP&SCORE&SETTING&ABOUT&EXIT", this.menuIndex, 0, 6,
					0xFFA200, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0xFFA200, 1);
		} catch (Exception e2) {

		}
	}

	/**
	 * Uses the same list with alignType 2, which makes drawMenuItems skip START, so the pause menu
	 * shows five rows starting at HELP.
	 */
	private void paintPauseMenu(Graphics g) {
		try {
			drawMenu(g, "START&HELP&SCORE&SETTING&ABOUT&EXIT", this.pauseMenuIndex, 0, 6,
					0xFFA200, 0x404040, 0x000000, 0xFFFFFF, 0x000000, 0xFFA200, 2);
		} catch (Exception e2) {

		}
	}

	// draws the '&'-separated entries of textContent, one per line
	protected void drawMenuItems(Graphics g, String textContent, int firstRow, int rows,
			int textX, int textY, int anchor, int lineHeight, int alignType) {
		try {
			int row = 0;
			int top = 0;
			int bottom = 0;
			// alignType 2 drops the first entry by moving top past its '&'.
			if (alignType == 2) {
				top = textContent.indexOf("&", top);
				top++;
			}
			// Walks the entries: rows before firstRow are skipped, the next rows are drawn one
			// lineHeight apart, and the loop ends after the last entry or once rows entries are
			// drawn. Example: "A&B&C" with firstRow 0 draws A at textY, B one line lower and C two
			// lines lower, then stops because no '&' follows C.
			do {
				if (firstRow > row) {
					top = textContent.indexOf("&", top);
					top++;
				} else if (row - firstRow < rows) {
					bottom = textContent.indexOf("&", top);
					// Only lines starting between y 0 and 127 are drawn.
					if (textY >= 0 && textY < 128) {
						g.drawSubstring(textContent, top,
								((bottom != -1) ? (bottom - top)
										: (textContent.length() - top)),
								textX, textY, anchor);
					}
					top = bottom + 1;
					textY += lineHeight;

				} else {
					bottom = -1;
				}
				row++;
			} while (bottom != -1);
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears the whole 176 by 208 area, then draws a shadow, a border and a fill box whose bottom
	 * edge lies near y bottom, plus the game title at the top.
	 */
	private void drawMenuBox(Graphics g, int bottom, int height, int accentColor,
			int shadowColor, int borderColor, int fillColor) {
		try {
			g.setClip(0, 0, 176, 208);
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 176, 208);
			g.setColor(shadowColor);
			g.fillRect(4, bottom - height + 4, 171, height - 5);
			g.setColor(borderColor);
			g.fillRect(2, bottom - height + 2, 171, height - 5);
			g.setColor(fillColor);
			g.fillRect(3, bottom - height + 3, 171, height - 7);
			g.setColor(0);
			g.drawString("Nuke Bowling", 45, 7, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	/**
	 * Sizes a box for rows - firstRow lines of the medium font ending at y 113, highlights row
	 * curChoice when alignType is above 0, and draws the entries. Example: with a 15-pixel font
	 * and 6 rows the box is 97 high and starts at y 16, and row 2's highlight starts at y 16 + 3 +
	 * 30 = 49.
	 */
	protected void drawMenu(Graphics g, String textContent, int curChoice, int firstRow, int rows,
			int accentColor, int shadowColor, int borderColor, int fillColor, int textColor,
			int highlightColor, int alignType) {
		try {
			int boxHeight = (rows - firstRow) * this.fontMedium.getHeight() + 7;
			drawMenuBox(g, 113, boxHeight, accentColor, shadowColor, borderColor, fillColor);
			g.setColor(highlightColor);
			if (alignType > 0) {
				g.fillRect(3, 113 - boxHeight + 3 + this.fontMedium.getHeight() * (curChoice - firstRow),
						176, this.fontMedium.getHeight());
			}
			g.setFont(this.fontMedium);
			g.setColor(textColor);
			drawMenuItems(g, textContent, firstRow, rows, 10, 113 - boxHeight + 3, Graphics.TOP | Graphics.LEFT,
					this.fontMedium.getHeight(), alignType);
		} catch (Exception ex) {
		}
	}

	// draws a part of an image; the clip starts 32 pixels right of x
	private void drawRegion(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
		g.setClip(x + 32, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
		// Restores the full-area clip so later drawing is not cut to this region.
		g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
	}

	/**
	 * Draws the five help lines centred, 15 pixels apart.
	 */
	private void paintHelp(Graphics g) {
		try {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			g.setFont(this.fontSmall);
			g.setColor(0, 0, 0);
			for (int i = 0; i < 5; i++) {
				g.drawString(helpLines[i], 88, 33 + i * 15, Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the four key-hint lines centred, 15 pixels apart.
	 */
	private void paintHints(Graphics g) {
		try {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			g.setFont(this.fontSmall);
			g.setColor(0, 0, 0);
			for (int i = 0; i < 4; i++) {
				g.drawString(hintLines[i], 88, 33 + i * 15, Graphics.TOP | Graphics.HCENTER);
			}
		} catch (Exception e) {
		}
	}

	protected void paintAbout(Graphics g) {
		try {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0);
			g.setFont(this.fontMedium);
			g.drawString("-------Nuke Bowling-------", 8, 25, Graphics.TOP
					| Graphics.LEFT);
			g.setFont(this.fontSmall);
			g.drawString("Sample Game Studio", 30, 55, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("Interactive House", 25, 70, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("www.gamestudio.example", 30, 95, Graphics.TOP
					| Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the first five date lines centred at x 83, 15 pixels apart. When highlightedRecord is
	 * 1 to 5 its rank label is drawn at the left and its line is drawn again one pixel to the
	 * right, which thickens it.
	 */
	private void paintScores(Graphics g) {
		try {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			g.setFont(this.fontMedium);
			g.setColor(0, 0, 0);
			g.drawString(this.scoreLines[0] + "", 83, 33,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(this.scoreLines[1] + "", 83, 48,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(this.scoreLines[2] + "", 83, 63,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(this.scoreLines[3] + "", 83, 78,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(this.scoreLines[4] + "", 83, 93,
					Graphics.TOP | Graphics.HCENTER);
			if (this.highlightedRecord != 0) {
				g.drawString(this.rankLabels[this.highlightedRecord - 1], 39, 25
						+ ((this.highlightedRecord - 1) * 15),
						Graphics.TOP | Graphics.HCENTER);
			}
			if (this.highlightedRecord == 1)
				g.drawString(this.scoreLines[0] + "", 84, 33,
						Graphics.TOP | Graphics.HCENTER);
			else if (this.highlightedRecord == 2)
				g.drawString(this.scoreLines[1] + "", 84, 48,
						Graphics.TOP | Graphics.HCENTER);
			else if (this.highlightedRecord == 3)
				g.drawString(this.scoreLines[2] + "", 84, 63,
						Graphics.TOP | Graphics.HCENTER);
			else if (this.highlightedRecord == 4)
				g.drawString(this.scoreLines[3] + "", 84, 78,
						Graphics.TOP | Graphics.HCENTER);
			else if (this.highlightedRecord == 5)
				g.drawString(this.scoreLines[4] + "", 84, 93,
						Graphics.TOP | Graphics.HCENTER);
		} catch (Exception e) {

		}
	}

	/**
	 * Draws an empty menu box with no highlight, then each setting's name and its On/Off choice
	 * from soundFlags, one row per entry spaced by a large plus a medium font height plus 7.
	 */
	protected void paintSettings(Graphics g) {
		int itemSpacing = this.fontLarge.getHeight()
				+ this.fontMedium.getHeight() + 7;
		drawMenu(g, "", this.menuIndex, 0, 6, 0xFFA200, 0x404040, 0x000000, 0xFFFFFF, 0x000000,
				0xFFA200, 0);

		for (int i = 0; i < soundNames.length; i++) {
			g.setFont(this.fontLarge);
			g.drawString(soundNames[i], 20, 42 + (itemSpacing * i),
					Graphics.TOP | Graphics.LEFT);
			g.setFont(this.fontLarge);
			g.drawString(soundChoices[this.soundFlags[i] % soundChoices.length],
					176 - 84, 43 + (itemSpacing * i), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * softLabels order matches the command ids used by handleCommand and setSoftKeys; soundChoices
	 * index 0 is On, matching the flag value that lets playSound play.
	 */
	protected static final String softLabels[] = { "OPTIONS", "SELECT", "PLAY",
			"OK", "BACK", "RETRY", "CLOSE", "CHANGE", "MORE" }, soundChoices[] = {
			"On", "Off" }, soundNames[] = { "Sound" },

			helpLines[] = {
					"Nuke Bowling is", "10 frames of 2 chances",
					"each.The Total Score is", "sum of Present Score",
					"and Previous Score" }, hintLines[] = { "4,6 Key : Move",
					"         Left/Right", "5Key : Accept", "       Spin, Speed " };

	/**
	 * Draws one step of the current game stage and moves to the next stage when that stage's steps
	 * are done; run chooses the time between steps. Most stages first restore the background patch
	 * at 43,30 so the next sweep or pin picture can be drawn over it.
	 */
	private void paintGame(Graphics g) {
		switch (this.stage) {
		case 1:
			g.setColor(0x00FFFF);
			// Stages 1 and 2 lower and raise the sweep bar before a roll: slideStep goes 0, 2,
			// ..., 12 down, then back by 2 until below 2, and stage 3 begins; the aiming hint
			// shows only the first time.
			paintIntroHint(g, true);
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			drawPinPanel(g);
			// A pending skip ends the sweep at once and jumps to stage 3.
			if (skipAnimation(g, 3))
				break;
			drawSweep(g, 0, this.slideStep);
			this.slideStep += 2;
			if (this.slideStep > 10) {
				drawRegion(g, 43, 30, this.background,
						43, 30, 34, 26);
				drawPins(g);
				drawSweep(g, 0, this.slideStep);
				this.stage = 2;
			}
			break;
		case 2:
			g.setColor(0, 255, 255);
			paintIntroHint(g, true);
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			drawPins(g);
			if (skipAnimation(g, 3))
				break;
			this.slideStep -= 2;
			drawSweep(g, 0, this.slideStep);
			if (this.slideStep < 2) {
				drawRegion(g, 43, 30, this.background,
						43, 30, 34, 26);
				drawPins(g);
				this.slideStep = 0;
				this.stage = 3;
				repaint();
				// rollState 2 (frame finished) returns to 0 so the next ball counts as a first
				// roll.
				if (this.rollState == 2)
					this.rollState = 0;
			}
			break;
		case 3:
			// Bowler placement: redraw the approach strip, then the ball and a bowler pose for
			// aimX; for aimX 6 to 18 a narrower slice of each sprite is drawn at x 0.
			if (this.aimStage == 0) {
				drawRegion(g, 0, this.rowY[0] - 20, this.background,
						0, this.rowY[0] - 20, 120, 46);
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] - 3, this.ballsImage,
							3, 0, 16, 19);
				} else {
					drawRegion(g, this.aimX - 9, this.rowY[0] - 3, this.ballsImage,
							0, 0, 19, 19);
				}
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							24, 38, 8, 46);
				} else if (this.aimX == 12) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							18, 38, 14, 46);
				} else if (this.aimX == 18) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							12, 38, 20, 46);
				} else {
					drawRegion(g, this.aimX - 30, this.rowY[0] - 20,
							this.chaImage, 0, 38, 32, 46);
					// aimDone 1 lets the first 5 press start the spin bar; it is set only for aimX
					// other than 6, 12 and 18.
					this.aimDone = 1;
				}
			} else {
				// Once aiming has started the strip is not redrawn; the spin bar or power meter is
				// drawn over it each step.
				if (this.aimStage == 1) {
					if (this.aimPhase != 2)
						drawSpinBar(g, true);
				} else if (this.aimStage == 2) {
					if (this.aimPhase != 0)
						drawPowerMeter(g);
				}
			}
			break;
		// Release animation: each repaint shows the pose for aimDone 1 to 4 (1 and 2 share a
		// pose), and aimDone 5 moves on to stage 40.
		case 4:
			drawRegion(g, 0, this.rowY[0] - 29, this.background,
					0, this.rowY[0] - 29, 120, 55);
			if (this.aimDone == 1 || this.aimDone == 2) {
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] + 16, this.ballsImage,
							3, 0, 16, 9);
				} else {
					drawRegion(g, this.aimX - 9, this.rowY[0] + 16,
							this.ballsImage, 0, 0, 19, 9);
				}
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							56, 38, 8, 46);
				} else if (this.aimX == 12) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							50, 38, 14, 46);
				} else if (this.aimX == 18) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							44, 38, 20, 46);
				} else {
					drawRegion(g, this.aimX - 30, this.rowY[0] - 20,
							this.chaImage, 0, 38, 32, 46);
				}
			} else if (this.aimDone == 3) {
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							88, 38, 8, 46);
				} else if (this.aimX == 12) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							82, 38, 14, 46);
				} else if (this.aimX == 18) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							76, 38, 12, 46);
				} else {
					drawRegion(g, this.aimX - 30, this.rowY[0] - 20,
							this.chaImage, 96, 38, 32, 46);
				}
			} else if (this.aimDone == 4) {
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] + 10, this.ballsImage,
							3, 0, 16, 15);
				} else {
					drawRegion(g, this.aimX - 9, this.rowY[0] + 10,
							this.ballsImage, 0, 0, 19, 15);
				}
				if (this.aimX == 6) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							120, 38, 8, 46);
				} else if (this.aimX == 12) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							114, 38, 14, 46);
				} else if (this.aimX == 18) {
					drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
							108, 38, 12, 46);
				} else {
					drawRegion(g, this.aimX - 30, this.rowY[0] - 20,
							this.chaImage, 96, 38, 32, 46);
				}
			}
			this.aimDone = this.aimDone + 1;
			if (this.aimDone == 5)
				this.stage = 40;
			break;
		// After a non-strike first roll: repaint the full background once, blink the roll message
		// and lower the sweep until slideStep passes 6; stages 12 and 13 then move it one step
		// each and hand over to stage 2, which raises it and opens stage 3 for the second ball.
		case 11:
			if(this.needRedraw)
			{
				paintBackground(g);
				this.needRedraw = false;
			}
			showRollMessage(g, true);
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			drawPins(g);
			if (skipAnimation(g, 3))
				break;
			drawSweep(g, 0, this.slideStep);
			this.slideStep += 2;
			if (this.slideStep > 6) {
				drawRegion(g, 43, 30, this.background,
						43, 30, 34, 26);
				drawPins(g);
				drawSweep(g, 0, this.slideStep);
				this.stage = 12;
			}
			break;
		case 12:
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			drawPins(g);
			if (skipAnimation(g, 3))
				break;
			this.slideStep -= 2;
			drawSweep(g, 0, this.slideStep);
			this.stage = 13;
			break;
		case 13:
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			drawPins(g);
			if (skipAnimation(g, 3))
				break;
			this.slideStep += 2;
			drawSweep(g, 0, this.slideStep);
			this.stage = 2;
			break;
		// After the frame's last roll: lower the sweep to slideStep 12, then stage 16 raises it
		// and opens the result card in stage 7; a skip jumps straight to stage 7.
		case 15:
			if (this.needRedraw) {
				paintBackground(g);
				this.needRedraw = false;
			}
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			drawPins(g);
			if (skipAnimation(g, 7))
				break;
			drawSweep(g, 0, this.slideStep);
			this.slideStep += 2;
			if (this.slideStep > 10) {
				drawRegion(g, 43, 30, this.background,
						43, 30, 34, 26);
				drawPins(g);
				drawSweep(g, 0, this.slideStep);
				this.stage = 16;
			}
			break;
		case 16:
			drawRegion(g, 43, 30, this.background,
					43, 30, 34, 26);
			g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (skipAnimation(g, 7))
				break;
			this.slideStep -= 2;
			drawSweep(g, 0, this.slideStep);
			if (this.slideStep < 2) {
				drawRegion(g, 43, 13, this.background,
						43, 13, 34, 26);
				drawPins(g);
				this.slideStep = 0;
				this.stage = 7;
			}
			break;
		// Draws the score card once, arms the 5 key to close the frame (subState 5) and plays the
		// strike tune for a strike.
		case 7:
			drawStandingPinPanel(g);
			paintScoreCard(g);
			this.blinkPhase = 0;
			this.subState = 5;
			this.blinkStep = 0;
			this.stage = 8;
			if (this.strikeFlag[this.frameIndex] == 1)
				playSound(soundStrike);
			break;
		// Result animation: strike, spare and no-pins frames show a banner or pose while blinkStep
		// goes 0, 1, 2 and then holds at 2; other frames show only the pin panel.
		case 8:
			drawStandingPinPanel(g);
			if (this.strikeFlag[this.frameIndex] == 1) {
				this.blinkPhase++;
				if (this.blinkPhase == 2)
					this.blinkPhase = 0;
				paintScoreCard(g);
				paintResult(g, 0, this.blinkStep);
				this.blinkStep++;
				if (this.blinkStep == 3) {
					this.blinkStep = 2;
				}
			} else if (this.spareFlag[this.frameIndex] == 1) {
				this.blinkPhase++;
				if (this.blinkPhase == 2)
					this.blinkPhase = 0;
				paintScoreCard(g);
				paintResult(g, 1, this.blinkStep);
				this.blinkStep++;
				if (this.blinkStep == 3) {
					this.blinkStep = 2;
				}

			} else if (this.firstRoll[this.frameIndex] == 0
					&& this.secondRoll[this.frameIndex] == 0) {
				this.blinkPhase++;
				if (this.blinkPhase == 2)
					this.blinkPhase = 0;
				paintScoreCard(g);
				paintResult(g, 2, this.blinkStep);
				this.blinkStep++;
				if (this.blinkStep == 3) {
					this.blinkStep = 2;
				}
			}
			break;
		// The ball path is set up here once per throw, right after the release animation.
		case 40:
			g.setColor(0x00FFFF);
			if (flashCount < 20) {
				flashCount++;
			} else {

				flashCount = 1;
			}
			computeAim(g);
			this.stage = 41;
			break;
		// Ball run: one row per repaint at the meter delay. After row 9 the roll moves to pin
		// action, stage 5 for the first ball, 6 for the second and 55 in the tenth frame, and the
		// bowler returns to x 60.
		case 41:
			drawBall(g);
			drawPins(g);
			if (this.aimX == 6) {
				drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
						120, 38, 8, 46);
			} else if (this.aimX == 12) {
				drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
						114, 38, 14, 46);
			} else if (this.aimX == 18) {
				drawRegion(g, 0, this.rowY[0] - 20, this.chaImage,
						108, 38, 12, 46);
			} else {
				drawRegion(g, this.aimX - 30, this.rowY[0] - 20,
						this.chaImage, 96, 38, 32, 46);
			}
			// rowY falls from 120 to 66, so only tickIndex 9 meets rowY[9]; setting -1 lets the
			// increment below leave tickIndex at 0 for the next throw.
			if (this.rowY[this.tickIndex] <= this.rowY[9]) {
				if (this.rollState == 0) {
					this.tickIndex = -1;
					this.rollState = 1;
					if (this.frameIndex < 9) {
						this.stage = 5;
					} else {
						this.stage = 55;
					}
				} else if (this.rollState == 1) {
					this.tickIndex = -1;
					this.rollState = 2;
					if (this.frameIndex < 9) {
						this.stage = 6;
					} else {
						this.stage = 55;
					}
				}
				this.aimX = 60;
				this.ballHit = 0;
			}
			this.pocketHit = 0;
			this.tickIndex = this.tickIndex + 1;
			break;
		// First ball in frames 1 to 9: six ticks (rollTick 0 to 5), each drawing the deck through
		// drawPinState and playing the hit sound when a pin moved; when rollTick reaches 6 the
		// pins are counted and the sprites reset upright.
		case 5:
			drawPinState(g);
			if (this.ballHit == 1) {
				playSound(soundHitPin);
			}
			this.rollTick = this.rollTick + 1;
			if (this.rollTick == 6) {
				this.rollTick = 0;
			} else {
				break;
			}
			countFirstRoll();
			for (int i = 0; i <= 10; i++) {
				this.pinDX[i] = 0;
				this.pinDY[i] = 0;
				this.pinDZ[i] = 0;
				this.pinFrame[i] = 4;
				this.pinFrameState[i] = 4;
			}
			this.needRedraw = true;
			// A strike skips the second ball: rollState 2 marks the frame done and stage 15 leads
			// to the result card.
			if (this.strikeFlag[this.frameIndex] == 1) {
				this.rollState = 2;
				this.stage = 15;
			} else {
				this.stage = 11;
			}
			break;
		// Second ball: the same six ticks, after which the frame ends through stage 15.
		case 6:
			drawPinState(g);
			if (this.ballHit == 1) {
				playSound(soundHitPin);
			}
			this.rollTick = this.rollTick + 1;
			if (this.rollTick == 6) {
				this.rollTick = 0;
			} else {
				break;
			}
			countSecondRoll();
			for (int i = 0; i <= 10; i++) {
				this.pinDX[i] = 0;
				this.pinDY[i] = 0;
				this.pinDZ[i] = 0;
				this.pinFrame[i] = 4;
				this.pinFrameState[i] = 4;
			}
			this.needRedraw = true;
			this.rollState = 2;
			this.stage = 15;
			break;
		// Tenth-frame pin action: after six ticks the pins down are counted and stored for the
		// ball named by rollType. For 12 and 13 the increase over the previous ball is stored,
		// e.g. 7 pins down after a first ball of 4 stores 3.
		case 55 :

			drawPinState(g);
			if (this.ballHit == 1) {
				playSound(soundHitPin);
			}
			this.rollTick = this.rollTick + 1;
			if (this.rollTick == 6) {
				this.rollTick = 0;
			} else {
				break;
			}
			int subtotal = 0;
			for (int i = 10; i >= 1; i--) {
				if (this.pinDown[i] > 0)
					subtotal = subtotal + 1;
			}
			if (this.rollType == 1)
				this.firstRoll[this.frameIndex] = subtotal;
			else if (this.rollType == 2)
				this.secondRoll[this.frameIndex] = subtotal;
			else if (this.rollType == 12)
				this.secondRoll[this.frameIndex] = (subtotal - this.firstRoll[this.frameIndex]);
			else if (this.rollType == 3)
				this.thirdRoll[this.frameIndex] = subtotal;
			else if (this.rollType == 13)
				this.thirdRoll[this.frameIndex] = (subtotal - this.secondRoll[this.frameIndex]);
			this.frameScores[this.frameIndex * 2] = this.firstRoll[this.frameIndex];
			this.frameScores[this.frameIndex * 2 + 1] = this.secondRoll[this.frameIndex];
			// A first-ball 10, or first and second balls totalling 10, sets rollType 4 and ends
			// the frame here, before the recount and switch below.
			if (this.firstRoll[this.frameIndex] == 10) {
				this.rollType = 4;
				this.rollState = 2;
				this.stage = 15;
				break;
			} else if ((this.firstRoll[this.frameIndex] + this.secondRoll[this.frameIndex]) == 10) {
				this.rollType = 4;
				this.rollState = 2;
				this.stage = 15;
				break;
			}
			countSecondRoll();
			for (int i = 0; i <= 10; i++) {
				this.pinDX[i] = 0;
				this.pinDY[i] = 0;
				this.pinDZ[i] = 0;
				this.pinFrame[i] = 4;
				this.pinFrameState[i] = 4;
			}
			this.needRedraw = true;
			// Otherwise rollType picks the next ball and stage, updating the frame's strike and
			// spare flags; a value of 4 makes the next close of the result card end the game.
			switch (this.rollType) {
			case 1:
				if (this.firstRoll[this.frameIndex] == 10) {
					this.strikeFlag[this.frameIndex] = 1;
					this.rollType = 2;
					this.rollState = 2;
					this.stage = 15;
				} else {
					this.rollType = 12;
					this.stage = 11;
				}
				break;
			case 2:
				if (this.secondRoll[this.frameIndex] == 10) {
					this.strikeFlag[this.frameIndex] = 1;
					this.rollType = 3;
					this.rollState = 2;
					this.stage = 15;
				} else {
					this.strikeFlag[this.frameIndex] = 0;
					this.rollType = 13;
					this.stage = 11;
				}
				break;
			case 3:
				if (this.thirdRoll[this.frameIndex] == 10)
					this.strikeFlag[this.frameIndex] = 1;
				else {
					this.strikeFlag[this.frameIndex] = 0;
					this.spareFlag[this.frameIndex] = 0;
				}
				this.rollType = 4;
				this.rollState = 2;
				this.stage = 15;
				break;
			case 12:
				if ((this.firstRoll[this.frameIndex] + this.secondRoll[this.frameIndex]) == 10) {
					this.spareFlag[this.frameIndex] = 1;
					this.rollType = 3;
					this.rollState = 2;
					this.stage = 15;
				} else {
					this.spareFlag[this.frameIndex] = 0;
					this.rollType = 4;
					this.rollState = 2;
					this.stage = 15;
				}
				break;
			case 13:
				if ((this.secondRoll[this.frameIndex] + this.thirdRoll[this.frameIndex]) == 10)
					this.spareFlag[this.frameIndex] = 1;
				else
					this.spareFlag[this.frameIndex] = 0;
				this.rollType = 4;
				this.rollState = 2;
				this.stage = 15;
				break;
			}
			break;
		// Start of a frame: full background and pin panel, then the sweep in stage 1.
		case 100:
			paintBackground(g);
			drawPinPanel(g);
			this.stage = 1;
			break;
		// Fresh game: clear every counter and go to stage 100.
		case 0:
			resetGame();
			this.stage = 100;
			break;
		}
	}

	/**
	 * Returns all game state to the start of frame 1: stage 0, bowler at 60, pins upright at frame
	 * 4, rolls and flags cleared, tenth-frame rollType 1. The high-score table, screen and sound
	 * settings are kept.
	 */
	private void resetGame() {
		this.stage = 0;
		this.subState = 0;
		this.rollState = 0;
		this.slideStep = 0;
		this.aimStage = 0;
		this.aimReady = 0;
		this.meterTick = 0;
		this.meterLevel = 0;
		this.meterDelay = 240;
		this.tickA = 0;
		this.tickB = 0;
		this.powerValue = 0;
		this.spinValue = 0;
		// Per-row arrays have rowY.length (10) entries; the per-pin and per-frame arrays below
		// have 11.
		for (int i = 0; i < this.rowY.length; i++) {
			this.straightX[i] = 0;
			this.curveX[i] = 0;
			this.minX[i] = 0;
			this.maxX[i] = 0;
		}
		this.aimSlope = 0;
		this.aimBase = 0;
		this.ballOffset = 0;
		this.tickIndex = 0;
		this.aimPos = 60;
		for (int i = 0; i < 11; i++) {
			this.pinDown[i] = 0;
			this.pinRemoved[i] = 0;
			this.pinFlag[i] = 0;
			this.pinHint[i] = 0;
			this.pinDX[i] = 0;
			this.pinDY[i] = 0;
			this.pinDZ[i] = 0;
			this.pinFrame[i] = 4;
			this.pinFrameState[i] = 4;
			this.firstRoll[i] = 0;
			this.secondRoll[i] = 0;
			this.thirdRoll[i] = 0;
			this.frameAuxA[i] = 0;
			this.frameAuxB[i] = 0;
			this.frameAuxC[i] = 0;
			this.strikeFlag[i] = 0;
			this.spareFlag[i] = 0;
			this.frameAuxD[i] = 0;
		}
		this.needRedraw = false;
		this.rollTick = 0;
		this.frameIndex = 0;
		this.aimX = 60;
		this.pocketHit = 0;
		this.rollType = 1;
		this.blinkPhase = 0;
		this.blinkStep = 0;
		this.aimDone = 0;
		this.ballHit = 0;
	}

	/**
	 * Clears the whole canvas to white and draws the lane background at the origin.
	 */
	private void paintBackground(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// ends the sweep animation when the player pressed 5 during it
	private boolean skipAnimation(Graphics g, int nextStage) {
		// subState 10 is set by the 5 key during sweeps; the sweep is dropped, slideStep returns
		// to 0 and stage jumps to nextStage (3 before a roll, 7 after a frame). Returning true
		// tells the caller to stop drawing this step.
		if (this.subState == 10) {
			if (this.stage == 1 || this.stage == 2) {
				drawPins(g);
				if (this.rollState == 2) {
					this.rollState = 0;
				}
			} else if (this.stage == 12 || this.stage == 13) {
				this.stage = 15;
				drawPins(g);
			}
			this.subState = 0;
			this.slideStep = 0;
			this.stage = nextStage;
			// Whites out everything from y 176 down.
			g.setColor(0xFFFFFF);
			g.fillRect(0, this.canvasHeight + 32, this.getWidth(),
					this.getHeight());
			return true;
		}
		return false;
	}

	/**
	 * Draws the sweep bar as a white shallow curve across x 75 to 100 whose middle sits 3 pixels
	 * lower, placed y pixels below the lane top at 31, with grey lines down each side from 31.
	 */
	private void drawSweep(Graphics g, int x, int y) {
		g.setColor(0xFFFFFF);
		g.drawLine(75, 31+y, 76, 31+y);
		g.drawLine(77, 31+1+y, 79, 31+1+y);
		g.drawLine(80, 31+2+y, 81, 31+2+y);
		g.drawLine(82, 31+3+y, 92, 31+3+y);
		g.drawLine(93, 31+2+y, 95, 31+2+y);
		g.drawLine(96, 31+1+y, 98, 31+1+y);
		g.drawLine(99, 31+y, 100, 31+y);
		g.setColor(0xC0C0C0);
		g.drawLine(75, 31, 75, 31+y);
		g.drawLine(100, 31, 100, 31+y);

	}

	/**
	 * Draws the pin-position panel with a marker for each of the ten pins.
	 */
	private void drawPinPanel(Graphics g) {
		g.drawImage(this.pinPanImage, 127, 28, Graphics.TOP | Graphics.LEFT);
		for (int i = 10; i >= 1; i--) {
			g.drawImage(this.pinBall, this.ballX[i], this.ballY[i], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Same panel, but with markers only for pins still standing (pinDown 0).
	 */
	private void drawStandingPinPanel(Graphics g) {
		g.drawImage(this.pinPanImage, 127, 28, Graphics.TOP | Graphics.LEFT);
		for (int i = 10; i >= 1; i--) {
			if (this.pinDown[i] == 0) {
				g.drawImage(this.pinBall, this.ballX[i], this.ballY[i], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Chooses the lane pin picture by stage: the full rack image when no pin is down, in stage 1,
	 * or in pre-roll stages while rollState is 0 or 2; otherwise one small sprite per standing
	 * pin, raised 3 pixels in stage 12, and in stage 16 only the panel.
	 */
	private void drawPins(Graphics g) {

		boolean b = false;
		for (int i = 10; i >= 1; i--) {
			if (this.pinDown[i] > 0)
				b = true;
		}
		if (b == false) {
			g.drawImage(this.pinsImage, this.canvasWidth / 2, 32, Graphics.TOP
					| Graphics.HCENTER);
			drawPinPanel(g);
		} else if (this.stage == 1) {
			g.drawImage(this.pinsImage, this.canvasWidth / 2, 32, Graphics.TOP
					| Graphics.HCENTER);
			drawPinPanel(g);
		} else if (this.stage == 2 || this.stage == 3 || this.stage == 4
				|| this.stage == 41 || this.stage == 11) {
			if (this.rollState == 0 || this.rollState == 2) {
				g.drawImage(this.pinsImage, this.canvasWidth / 2, 32, Graphics.TOP
						| Graphics.HCENTER);
				drawPinPanel(g);
			} else {
				for (int i = 10; i >= 1; i--) {
					if (this.pinDown[i] == 0) {
						g.drawImage(this.smallPin, this.smallPinX[i],
								this.smallPinY[i], Graphics.TOP | Graphics.LEFT);
					}
				}
				drawStandingPinPanel(g);
			}
		} else {
			if (this.stage == 12) {
				for (int i = 10; i >= 1; i--) {
					if (this.pinDown[i] == 0) {
						g.drawImage(this.smallPin, this.smallPinX[i],
								this.smallPinY[i] - 3, Graphics.TOP | Graphics.LEFT);
					}
				}
				drawStandingPinPanel(g);
			} else if (this.stage == 13 || this.stage == 15) {
				for (int i = 10; i >= 1; i--) {
					if (this.pinDown[i] == 0) {
						g.drawImage(this.smallPin, this.smallPinX[i],
								this.smallPinY[i], Graphics.TOP | Graphics.LEFT);
					}
				}
				drawStandingPinPanel(g);
			} else {
				if (this.stage == 16) {
					drawStandingPinPanel(g);
				}
			}
		}
	}

	/**
	 * Draws the spin bar over the bowler and, when animate is true, moves the marker one step,
	 * then maps the marker to spinValue. The rectangles use case fall-through so the bar fills
	 * from the marker toward the middle: level 2 fills segments 2, 3 and 4, level 6 fills segment
	 * 6 and both of segment 5's. The table value is negated, so level 0 or 1 gives 3, level 4
	 * gives 0 and level 7 or 8 gives -3.
	 */
	private void drawSpinBar(Graphics g, boolean animate) {
		paintIntroHint(g, false);
		int barShift = 12;
		int barY = 7;
		if (animate) {
			// swing the spin marker back and forth between 0 and 8
			if (this.spinReverse == 0) {
				this.spinLevel++;
			} else {
				this.spinLevel--;
			}
			if (this.spinLevel < 0)
				this.spinLevel = 0;
			else if (this.spinLevel > 8)
				this.spinLevel = 8;
			if (this.spinLevel == 0)
				this.spinReverse = 0;
			else if (this.spinLevel == 8)
				this.spinReverse = 1;
		}
		// Every spin-bar draw clears aimReady, so the ball cannot be released before the power
		// meter has been drawn.
		this.aimReady = 0;
		// At the outer aim positions the bar is shifted toward the lane centre.
		if (this.aimX == 108)
			barShift = 15;
		else if (this.aimX == 114)
			barShift = 21;
		else if (this.aimX == 12)
			barShift = 11;
		else if (this.aimX == 6)
			barShift = 5;
		g.drawImage(this.spinBar, this.aimX - barShift - 4 + 15, this.rowY[0]
				+ barY - 30, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 0);
		switch (this.spinLevel) {
		case 0:
			g.fillRect(this.aimX - barShift - 2 + 15, this.rowY[0] + barY + 2 - 30, 5, 4);
		case 1:
			g.fillRect(this.aimX - barShift + 2 + 15, this.rowY[0] + barY + 4 - 30, 2, 3);
		case 2:
			g.fillRect(this.aimX - barShift + 4 + 15, this.rowY[0] + barY + 5 - 30, 3, 3);
		case 3:
			g.fillRect(this.aimX - barShift + 7 + 15, this.rowY[0] + barY + 6 - 30, 3, 3);
		case 4:
			g.fillRect(this.aimX - barShift + 10 + 15, this.rowY[0] + barY + 7 - 30, 5, 3);
			break;
		case 8:
			g.fillRect(this.aimX - barShift + 22 + 15, this.rowY[0] + barY + 2 - 30, 5, 4);
		case 7:
			g.fillRect(this.aimX - barShift + 21 + 15, this.rowY[0] + barY + 4 - 30, 2, 3);
		case 6:
			g.fillRect(this.aimX - barShift + 18 + 15, this.rowY[0] + barY + 5 - 30, 3, 3);
		case 5:
			g.fillRect(this.aimX - barShift + 15 + 15, this.rowY[0] + barY + 6 - 30, 3, 3);
			g.fillRect(this.aimX - barShift + 10 + 15, this.rowY[0] + barY + 7 - 30, 5, 3);
			break;
		}
		if (this.spinLevel == 0) {
			this.spinValue = -3;
		} else if (this.spinLevel == 1) {
			this.spinValue = -3;
		} else if (this.spinLevel == 2) {
			this.spinValue = -2;
		} else if (this.spinLevel == 3) {
			this.spinValue = -1;
		} else if (this.spinLevel == 4) {
			this.spinValue = 0;
		} else if (this.spinLevel == 5) {
			this.spinValue = 1;
		} else if (this.spinLevel == 6) {
			this.spinValue = 2;
		} else if (this.spinLevel == 7) {
			this.spinValue = 3;
		} else if (this.spinLevel == 8) {
			this.spinValue = 3;
		}
		this.spinValue *= -1;
	}

	/**
	 * Draws the power meter beside the bowler and moves it one step: up from level 1 to 14,
	 * shortening meterDelay by 10 each time, then down to 0, lengthening it by 10, where it
	 * restarts with delay 240. powerValue follows the level in pairs: 1-2 gives -3, 7-8 gives 0,
	 * 13-14 gives 3; level 0 keeps the previous value.
	 */
	private void drawPowerMeter(Graphics g) {
		this.aimReady = 1;
		this.meterX = this.aimX - 9 + 28;
		// Near the right edge the meter sits left of the bowler, near the left edge further right.
		if (this.aimX == 96)
			this.meterX = this.aimX - 27;
		else if (this.aimX == 102)
			this.meterX = this.aimX - 26;
		else if (this.aimX == 108)
			this.meterX = this.aimX - 32;
		else if (this.aimX == 114)
			this.meterX = this.aimX - 38;
		else if (this.aimX == 12)
			this.meterX = this.aimX + 22;
		else if (this.aimX == 6)
			this.meterX = this.aimX + 28;
		g.setColor(0);
		g.fillRect(this.meterX, 94, 8, 35);
		g.setColor(0xFFFFFF);
		g.drawRect(this.meterX, 94, 8, 35);
		g.setColor(255, 255, 0);
		if (this.meterTick != 14) {
			this.meterTick++;
			this.meterLevel++;
			// The fill rises from y 128, two pixels per level; e.g. level 10 fills y 108 to 127.
			g.fillRect(this.meterX + 2, 128 - this.meterLevel * 2, 5, this.meterLevel * 2);
			this.meterDelay -= 10;
		} else {
			this.meterLevel--;
			g.fillRect(this.meterX + 2, 128 - this.meterLevel * 2, 5, this.meterLevel * 2);
			this.meterDelay += 10;
			if (this.meterLevel == 0) {
				this.meterTick = 0;
				this.meterDelay = 240;
			}
		}
		if (this.meterLevel == 1 || this.meterLevel == 2)
			this.powerValue = -3;
		else if (this.meterLevel == 3 || this.meterLevel == 4)
			this.powerValue = -2;
		else if (this.meterLevel == 5 || this.meterLevel == 6)
			this.powerValue = -1;
		else if (this.meterLevel == 7 || this.meterLevel == 8)
			this.powerValue = 0;
		else if (this.meterLevel == 9 || this.meterLevel == 10)
			this.powerValue = 1;
		else if (this.meterLevel == 11 || this.meterLevel == 12)
			this.powerValue = 2;
		else if (this.meterLevel == 13 || this.meterLevel == 14)
			this.powerValue = 3;
	}

	/**
	 * Chooses aimSlope and aimBase for the bowler position and passes the step counts to
	 * setAimPose. The slope is (aimX - 60) / 2, e.g. aimX 84 gives 12; rightSteps counts positions
	 * from the right end (1 at 114) and leftSteps from the left end (1 at 6), the two summing to
	 * 20 in every case.
	 */
	private void computeAim(Graphics g) {
		switch (this.aimX) {
		case 6:
			this.aimSlope = -27;
			this.aimBase = 101;
			setAimPose(19, 1);
			break;
		case 12:
			this.aimSlope = -24;
			this.aimBase = 101;
			setAimPose(18, 2);
			break;
		case 18:
			this.aimSlope = -21;
			this.aimBase = 101;
			setAimPose(17, 3);
			break;
		case 24:
			this.aimSlope = -18;
			this.aimBase = 109;
			setAimPose(16, 4);
			break;
		case 30:
			this.aimSlope = -15;
			this.aimBase = 109;
			setAimPose(15, 5);
			break;
		case 36:
			this.aimSlope = -12;
			this.aimBase = 109;
			setAimPose(14, 6);
			break;
		case 42:
			this.aimSlope = -9;
			this.aimBase = 125;
			setAimPose(13, 7);
			break;
		case 48:
			this.aimSlope = -6;
			this.aimBase = 125;
			setAimPose(12, 8);
			break;
		case 54:
			this.aimSlope = -3;
			this.aimBase = 125;
			setAimPose(11, 9);
			break;
		case 60:
			this.aimSlope = 0;
			this.aimBase = 125;
			setAimPose(10, 10);
			break;
		case 66:
			this.aimSlope = 3;
			this.aimBase = 125;
			setAimPose(9, 11);
			break;
		case 72:
			this.aimSlope = 6;
			this.aimBase = 125;
			setAimPose(8, 12);
			break;
		case 78:
			this.aimSlope = 9;
			this.aimBase = 125;
			setAimPose(7, 13);
			break;
		case 84:
			this.aimSlope = 12;
			this.aimBase = 109;
			setAimPose(6, 14);
			break;
		case 90:
			this.aimSlope = 15;
			this.aimBase = 109;
			setAimPose(5, 15);
			break;
		case 96:
			this.aimSlope = 18;
			this.aimBase = 109;
			setAimPose(4, 16);
			break;
		case 102:
			this.aimSlope = 21;
			this.aimBase = 101;
			setAimPose(3, 17);
			break;
		case 108:
			this.aimSlope = 24;
			this.aimBase = 101;
			setAimPose(2, 18);
			break;
		case 114:
			this.aimSlope = 27;
			this.aimBase = 101;
			setAimPose(1, 19);
			break;
		}
	}

	// computes the ball path over the lane rows for the chosen aim, spin and power
	private void setAimPose(int rightSteps, int leftSteps) {
		int targetX = 0;
		int x1 = 60;
		int depth = 48;
		// x0 is where the straight path reaches row aimBase and starts the curve; e.g. aimX 114
		// gives 101 * 27 / 48 + 60 = 116.
		int x0 = this.aimBase * this.aimSlope / depth + x1;
		// Without spin aimBase becomes 0 (45 at the outer positions with low power), so every row
		// lies below it on screen and drawBall uses the straight path; targetX then only sets
		// where the ball meets the pins. Example: aimX 84 gives 84 * 4 / 15 + 44 = 66, and with
		// power -3 it becomes 72.
		if (this.spinValue == 0) {
			this.aimBase = 0;
			if ((this.aimX == 114 || this.aimX == 6) && this.powerValue < 1)
				this.aimBase = 45;
			targetX = this.aimX * 4 / 15 + 44;
			if (this.aimX > 60) {
				if (this.powerValue < 1)
					targetX = this.aimX * 4 / 15 + 44 - 2 * this.powerValue;
			} else if (this.aimX == 60) {
				targetX = 60;
			} else if (this.aimX < 60 && this.powerValue < 1) {
				targetX = this.aimX * 4 / 15 + 44 + 2 * this.powerValue;
			}
		} else if (this.spinValue == 1) {
			targetX = 68 - rightSteps * 2 + this.powerValue;
		} else if (this.spinValue == 2) {
			targetX = 62 - rightSteps * 2 + this.powerValue;
		} else if (this.spinValue == 3) {
			targetX = 56 - rightSteps * 2 + this.powerValue;
		} else if (this.spinValue == -3) {
			targetX = 88 + leftSteps * 2 - this.powerValue;
		} else if (this.spinValue == -2) {
			targetX = 58 + leftSteps * 2 - this.powerValue;
		} else if (this.spinValue == -1) {
			targetX = 52 + leftSteps * 2 - this.powerValue;
		}
		// For each row: the straight x, the curve x interpolated from x0 at row aimBase toward
		// targetX at row 42, and the lane limits, with the curve clamped into the limits. Example:
		// rowY 120 gives limits 60 - 62 - 9 = -11 and 60 + 62 - 9 = 113, since 2800 / 48 truncates
		// to 58 and 58 * 108 / 100 to 62.
		for (int i = 0; i < this.rowY.length; i++) {
			if (i == 0 || i == 1) {
				this.ballOffset = 9;
			} else if (i == 2 || i == 3) {
				this.ballOffset = 8;
			} else if (i == 4 || i == 5) {
				this.ballOffset = 7;
			} else if (i == 6 || i == 7) {
				this.ballOffset = 6;
			} else if (i == 8) {
				this.ballOffset = 5;
			} else if (i == 9) {
				this.ballOffset = 4;
			}
			this.straightX[i] = x1 + (this.rowY[i] - 12) * this.aimSlope / depth - this.ballOffset;
			this.curveX[i] = (this.rowY[i] - this.aimBase) * (targetX - x0)
					/ (42 - this.aimBase) + x0 - this.ballOffset;
			this.minX[i] = x1 + -2800 / depth * (this.rowY[i] - 12) / 100 - this.ballOffset;
			this.maxX[i] = x1 + 2800 / depth * (this.rowY[i] - 12) / 100 - this.ballOffset;
			if (this.curveX[i] > this.maxX[i])
				this.curveX[i] = this.maxX[i];
			if (this.curveX[i] < this.minX[i])
				this.curveX[i] = this.minX[i];
		}
		// aimPos converts targetX to pin-deck x, e.g. targetX 60 gives 126 - 66 = 60; below 28 or
		// above 91 the ball is drawn on an edge track (aimZone 1 or 2).
		this.aimPos = 21 * targetX / 10 - 66;
		this.aimZone = 0;
		if (this.aimPos < 28) {
			this.aimZone = 1;
		} else if (this.aimPos > 91) {
			this.aimZone = 2;
		}
	}

	/**
	 * Draws the ball at row tickIndex after restoring the background over the previous row's ball.
	 * The sprite shrinks from 19 to 9 pixels across the rows, taken from different cells of
	 * ballsImage. Rows lower on screen than aimBase (larger y) use the straight path, the others
	 * the curve.
	 */
	private void drawBall(Graphics g) {
		int size = 0;
		int srcX = 0;
		int srcY = 0;
		if (this.tickIndex == 0) {
			return;
		}
		if (this.tickIndex == 1) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 45);
			size = 19;
			srcX = 0;
			srcY = 0;
		} else if (this.tickIndex == 2) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 19);
			size = 17;
			srcX = 0;
			srcY = 19;
		} else if (this.tickIndex == 3) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 19);
			size = 17;
			srcX = 0;
			srcY = 19;
		} else if (this.tickIndex == 4) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 17);
			size = 15;
			srcX = 22;
			srcY = 0;
		} else if (this.tickIndex == 5) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 17);
			size = 15;
			srcX = 22;
			srcY = 0;
		} else if (this.tickIndex == 6) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 15);
			size = 13;
			srcX = 24;
			srcY = 15;
		} else if (this.tickIndex == 7) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 15);
			size = 13;
			srcX = 24;
			srcY = 15;
		} else if (this.tickIndex == 8) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 13);
			size = 11;
			srcX = 26;
			srcY = 28;
		} else if (this.tickIndex == 9) {
			drawRegion(g, 0, this.rowY[this.tickIndex - 1], this.background,
					0, this.rowY[this.tickIndex - 1], 120, 11);
			size = 9;
			srcX = 17;
			srcY = 30;
		}
		g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
		if (this.rowY[this.tickIndex] > this.aimBase) {
			drawRegion(g, this.straightX[this.tickIndex], this.rowY[this.tickIndex],
					this.ballsImage, srcX, srcY,
					size, size);
		} else {
			drawRegion(g, this.curveX[this.tickIndex], this.rowY[this.tickIndex],
					this.ballsImage, srcX, srcY,
					size, size);
		}
	}

	/**
	 * Draws the pin-deck header band and image, then runs one pin-action tick through hitPins.
	 */
	private void drawPinState(Graphics g) {

		g.setColor(0x000000);
		g.fillRect(0, 0, this.canvasWidth, 21);
		g.setColor(0xC0C0C0);
		g.drawLine(0, 8, this.canvasWidth, 8);
		g.setColor(0x404040);
		g.drawLine(0, 9, this.canvasWidth, 9);
		g.drawLine(24, 11, 96, 11);
		g.drawImage(this.pinStateImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		hitPins(g);
	}

	/**
	 * Moves aimPos by minus spinValue, e.g. spin 2 moves it 2 left per tick, then checks the deck
	 * edges for the current rollTick, which narrow from 11..108 at tick 0 to 26..91 at tick 4;
	 * going beyond them sets aimZone 1 for the left or 2 for the right. Returns the new aimPos.
	 */
	private int advanceBall() {
		if (this.spinValue == 4)
			this.aimPos = (this.aimPos - 4);
		else if (this.spinValue == 3)
			this.aimPos = (this.aimPos - 3);
		else if (this.spinValue == 2)
			this.aimPos = (this.aimPos - 2);
		else if (this.spinValue == 1)
			this.aimPos = (this.aimPos - 1);
		else if (this.spinValue == 0)
			this.aimPos = (this.aimPos - 0);
		else if (this.spinValue == -1)
			this.aimPos = (this.aimPos + 1);
		else if (this.spinValue == -2)
			this.aimPos = (this.aimPos + 2);
		else if (this.spinValue == -3)
			this.aimPos = (this.aimPos + 3);
		else if (this.spinValue == -4)
			this.aimPos = (this.aimPos + 4);
		if (this.rollTick == 0) {
			if (this.aimPos < 11) {
				this.aimZone = 1;
			} else if (this.aimPos > 108) {
				this.aimZone = 2;
			}
		} else if (this.rollTick == 1) {
			if (this.aimPos < 15) {
				this.aimZone = 1;
			} else if (this.aimPos > 104) {
				this.aimZone = 2;
			}
		} else if (this.rollTick == 2) {
			if (this.aimPos < 16) {
				this.aimZone = 1;
			} else if (this.aimPos > 99) {
				this.aimZone = 2;
			}
		} else if (this.rollTick == 3) {
			if (this.aimPos < 22) {
				this.aimZone = 1;
			} else if (this.aimPos > 95) {
				this.aimZone = 2;
			}
		} else if (this.rollTick == 4) {
			if (this.aimPos < 26) {
				this.aimZone = 1;
			} else if (this.aimPos > 91) {
				this.aimZone = 2;
			}
		}
		return this.aimPos;
	}

	/**
	 * Draws pins and ball for one tick. Pins are drawn from 10 down to 1 so front pins, lower on
	 * screen, cover the back ones; in the second roll pins removed in the first are left out. With
	 * aimZone 1 or 2 the ball follows a fixed track along that edge; otherwise it is drawn at
	 * aimPos, rising 4 pixels per tick from y 45.
	 */
	private void drawPinsAndBall(Graphics g) {
		int i = 45;
		if (this.aimZone == 1) {
			if (this.rollState == 1) {
				for (int a = 10; a >= 1; a--) {
					g.drawImage(this.pinImages[this.pinFrame[a]], this.pinX[a]
							+ this.pinDX[a], this.pinY[a] + this.pinDY[a], Graphics.TOP | Graphics.LEFT);
				}
			} else if (this.rollState == 2) {
				for (int a = 10; a >= 1; a--) {
					if (this.pinRemoved[a] == 0) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			if (this.rollTick == 0) {
				drawRegion(g, 8, i - this.rollTick * 4, this.ballsImage,
						22, 0, 15, 15);
			} else if (this.rollTick == 1) {
				drawRegion(g, 12, i - this.rollTick * 4, this.ballsImage,
						22, 0, 15, 15);
			} else if (this.rollTick == 2) {
				drawRegion(g, 16, i - this.rollTick * 4, this.ballsImage,
						24, 15, 13, 13);
			} else if (this.rollTick == 3) {
				drawRegion(g, 20, i - this.rollTick * 4, this.ballsImage,
						24, 15, 13, 13);
			} else if (this.rollTick == 4) {
				drawRegion(g, 24, i - this.rollTick * 4, this.ballsImage,
						24, 15, 13, 13);
			}
		} else if (this.aimZone == 2) {
			if (this.rollState == 1) {
				for (int a = 10; a >= 1; a--) {
					g.drawImage(this.pinImages[this.pinFrame[a]], this.pinX[a]
							+ this.pinDX[a], this.pinY[a] + this.pinDY[a], Graphics.TOP | Graphics.LEFT);
				}
			} else if (this.rollState == 2) {
				for (int a = 10; a >= 1; a--) {
					if (this.pinRemoved[a] == 0) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			if (this.rollTick == 0) {
				drawRegion(g, 106, i - this.rollTick * 4, this.ballsImage,
						22, 0, 15, 15);
			} else if (this.rollTick == 1) {
				drawRegion(g, 102, i - this.rollTick * 4, this.ballsImage,
						22, 0, 15, 15);
			} else if (this.rollTick == 2) {
				drawRegion(g, 98, i - this.rollTick * 4, this.ballsImage,
						24, 15, 13, 13);
			} else if (this.rollTick == 3) {
				drawRegion(g, 94, i - this.rollTick * 4, this.ballsImage,
						24, 15, 13, 13);
			} else if (this.rollTick == 4) {
				drawRegion(g, 90, i - this.rollTick * 4, this.ballsImage,
						24, 15, 13, 13);
			}
		} else {
			if (this.rollState == 1) {
				if (this.rollTick == 0 || this.rollTick == 1) {
					for (int a = 10; a >= 1; a--) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
					drawRegion(g, this.aimPos - 7, 45 - this.rollTick * 4, this.ballsImage,
							22, 0, 15, 15);
				} else if (this.rollTick == 2 || this.rollTick == 3) {
					// At ticks 2 and 3 the ball is drawn between the back pins 4 to 10 and the
					// front pins 1 to 3, so it appears inside the rack.
					for (int a = 10; a >= 4; a--) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
					drawRegion(g, this.aimPos - 6, 45 - this.rollTick * 4, this.ballsImage,
							24, 15, 13, 13);
					for (int b = 3; b >= 1; b--) {
						g.drawImage(this.pinImages[this.pinFrame[b]],
								this.pinX[b] + this.pinDX[b], this.pinY[b]
										+ this.pinDY[b], Graphics.TOP | Graphics.LEFT);
					}
				} else if (this.rollTick == 4) {

					// At tick 4 the ball is drawn first, so every pin covers it.
					drawRegion(g, this.aimPos - 6, 45 - this.rollTick * 4, this.ballsImage,
							24, 15, 13, 13);
					for (int a = 10; a >= 1; a--) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// At tick 5 only the pins are drawn.
					for (int a = 10; a >= 1; a--) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
				}
			} else if (this.rollState == 2) {
				for (int a = 10; a >= 1; a--) {
					if (this.pinRemoved[a] == 0) {
						g.drawImage(this.pinImages[this.pinFrame[a]],
								this.pinX[a] + this.pinDX[a], this.pinY[a]
										+ this.pinDY[a], Graphics.TOP | Graphics.LEFT);
					}
				}
				if (this.rollTick == 0) {
					drawRegion(g, this.aimPos - 7, 45 - this.rollTick * 4, this.ballsImage,
							22, 0, 15, 15);
				} else if (1 <= this.rollTick && this.rollTick <= 4) {
					drawRegion(g, this.aimPos - 7, 45 - this.rollTick * 4, this.ballsImage,
							24, 15, 13, 13);
				}
			}
		}
	}

	// marks the pins of the row the ball is passing as hit
	private void hitPins(Graphics g) {
		int ballPos = 0;
		// Tick 0 is the head-pin row at the starting aimPos; ticks 1 to 3 first advance the ball.
		// Each row's ball x is kept in aimRow0..3, queued chain hits are applied, the row's own
		// hits are marked, and knockPins moves every marked pin.
		if (this.rollTick == 0) {
			ballPos = this.aimPos;
			this.aimRow0 = this.aimPos;
			applyPendingHits();

			// Pin 1 is hit for ball x 49 to 69; the pocket windows 53..56 and 63..66 set
			// pocketHit, e.g. 55 is a pocket hit and 60 a plain hit.
			if (49 <= ballPos && ballPos <= 69) {
				this.pinDown[1] = 1;
				if (53 <= ballPos && ballPos < 57 || 63 <= ballPos
						&& ballPos < 67) {
					this.pocketHit = 1;
				} else {
					this.pocketHit = 0;
				}
			}
			knockPins(g);

		} else if (this.rollTick == 1) {
			ballPos = advanceBall();
			this.aimRow1 = ballPos;
			applyPendingHits();
			// Each row splits x into bands: a band over one pin hits it, the narrow band between
			// two pins hits both; e.g. ball x 60 in row 1 hits pins 2 and 3.
			if (42 <= ballPos && ballPos <= 56) {
				this.pinDown[2] = 2;
			} else if (56 < ballPos && ballPos < 63) {
				this.pinDown[2] = 2;
				this.pinDown[3] = 3;
			} else if (63 <= ballPos && ballPos <= 76) {
				this.pinDown[3] = 3;
			}
			knockPins(g);

		} else if (this.rollTick == 2) {
			ballPos = advanceBall();
			this.aimRow2 = ballPos;
			applyPendingHits();
			if (35 <= ballPos && ballPos <= 49) {
				this.pinDown[4] = 4;
			} else if (49 < ballPos && ballPos < 56) {
				this.pinDown[4] = 4;
				this.pinDown[5] = 5;
			} else if (56 <= ballPos && ballPos <= 63) {
				this.pinDown[5] = 5;
			} else if (63 < ballPos && ballPos < 70) {
				this.pinDown[5] = 5;
				this.pinDown[6] = 6;
			} else if (70 <= ballPos && ballPos <= 83) {
				this.pinDown[6] = 6;
			}
			knockPins(g);

		} else if (this.rollTick == 3) {
			ballPos = advanceBall();
			this.aimRow3 = ballPos;
			applyPendingHits();
			if (28 <= ballPos && ballPos <= 42) {
				this.pinDown[7] = 7;
			} else if (42 < ballPos && ballPos < 49) {
				this.pinDown[7] = 7;
				this.pinDown[8] = 8;
			} else if (49 <= ballPos && ballPos <= 56) {
				this.pinDown[8] = 8;
			} else if (56 < ballPos && ballPos < 63) {
				this.pinDown[8] = 8;
				this.pinDown[9] = 9;
			} else if (63 <= ballPos && ballPos <= 70) {
				this.pinDown[9] = 9;
			} else if (70 < ballPos && ballPos < 77) {
				this.pinDown[9] = 9;
				this.pinDown[10] = 10;
			} else if (77 <= ballPos && ballPos <= 91) {
				this.pinDown[10] = 10;
			}
			// Queued chain hits are copied in again after the back row is marked.
			applyPendingHits();
			knockPins(g);

		} else if (this.rollTick == 4 || this.rollTick == 5) {
			advanceBall();
			knockPins(g);
		}
	}

	/**
	 * Copies queued chain hits into pinDown: pinFlag while rollState is 1, pinHint otherwise. The
	 * queues are cleared only when a frame closes or the game resets.
	 */
	private void applyPendingHits() {
		if (this.rollState == 1) {
			for (int a = 0; a <= 10; a++) {
				if (this.pinFlag[a] != 0) {
					this.pinDown[a] = this.pinFlag[a];
				}
			}

		} else {
			for (int a = 0; a <= 10; a++) {
				if (this.pinHint[a] != 0) {
					this.pinDown[a] = this.pinHint[a];
				}
			}
		}
	}

	/**
	 * Moves each marked pin another step and sets ballHit if any moved. While rollState is 1 every
	 * marked pin is knocked and, on tick 5, recorded in pinRemoved; otherwise pins already removed
	 * are skipped. Then draws the scene.
	 */
	private void knockPins(Graphics g) {
		int a;
		this.ballHit = 0;
		for (a = 0; a <= 10; a++) {
			if (this.rollState == 1) {
				if (this.pinDown[a] != 0) {
					knockPin(this.pinDown[a]);
					this.ballHit = 1;
					if (this.rollTick == 5) {
						this.pinRemoved[a] = a;
					}
				}
			} else {
				if (this.pinRemoved[a] == 0 && this.pinDown[a] > 0) {
					knockPin(this.pinDown[a]);
					this.ballHit = 1;
				}
			}
		}
		drawPinsAndBall(g);
	}

	/**
	 * Random downward shift for a pin that has just tipped, larger the further its new frame is
	 * from its last state: e.g. from upright (state 4) to frame 3 or 5 adds nothing, to 1 or 7
	 * adds 10 to 13 pixels, and to 0 or 8 adds 15 to 18.
	 */
	private int pinFallDrop(int a) {
		int drop = 0;
		if (this.pinFrameState[a] == 4) {
			if (this.pinFrame[a] == 3 || this.pinFrame[a] == 5) {
				drop = 0;
			} else if (this.pinFrame[a] == 2 || this.pinFrame[a] == 6) {
				drop = Math.abs(this.random.nextInt()) % 4 + 2;
			} else if (this.pinFrame[a] == 1 || this.pinFrame[a] == 7) {
				drop = Math.abs(this.random.nextInt()) % 4 + 10;
			} else if (this.pinFrame[a] == 0 || this.pinFrame[a] == 8) {
				drop = Math.abs(this.random.nextInt()) % 4 + 15;
			}
		} else if (this.pinFrameState[a] == 3 || this.pinFrameState[a] == 5) {
			if (this.pinFrame[a] == 2 || this.pinFrame[a] == 6) {
				drop = Math.abs(this.random.nextInt()) % 4 + 2;
			} else if (this.pinFrame[a] == 1 || this.pinFrame[a] == 7) {
				drop = Math.abs(this.random.nextInt()) % 4 + 10;
			} else if (this.pinFrame[a] == 0 || this.pinFrame[a] == 8) {
				drop = Math.abs(this.random.nextInt()) % 4 + 15;
			}
		} else if (this.pinFrameState[a] == 2 || this.pinFrameState[a] == 6) {
			if (this.pinFrame[a] == 1 || this.pinFrame[a] == 7) {
				drop = Math.abs(this.random.nextInt()) % 4 + 5;
			} else if (this.pinFrame[a] == 0 || this.pinFrame[a] == 8) {
				drop = Math.abs(this.random.nextInt()) % 4 + 10;
			}
		} else if (this.pinFrameState[a] == 1 || this.pinFrameState[a] == 7) {
			if (this.pinFrame[a] == 0 || this.pinFrame[a] == 8) {
				drop = Math.abs(this.random.nextInt()) % 4 + 2;
			}
		} else if (this.pinFrameState[a] == 0) {
			drop = 0;
		}
		return drop;
	}

	/**
	 * Tips pin a away from the ball, adds random drift and depth, then passes the totals to
	 * spreadHit. The side comes from the ball x on the pin's row, copied into aimPos: a ball left
	 * of pinX + 4 tips the pin toward frames 0..3 and moves it right, otherwise toward 5..8 and
	 * left. Example: state 4 with the ball left gives frame rand % 3 + 2, so 2, 3 or 4; picking 4
	 * still moves the state to 3, so the next hit lands on 2 or 3.
	 */
	private void knockPin(int a) {
		int fX = Math.abs(this.random.nextInt()) % 7 + 1;
		int fZ = Math.abs(this.random.nextInt()) % 7 + 1;

		if (this.pocketHit == 1)
			this.randOffset = 0;
		else
			this.randOffset = -(Math.abs(this.random.nextInt()) % 5);
		// After strikes in both of the two previous frames the drift ranges become 1 to 6 and the
		// depth offset 0 down to -5.
		if (this.frameIndex > 2)
			if (this.strikeFlag[this.frameIndex - 2] == 1)
				if (this.strikeFlag[this.frameIndex - 1] == 1) {

					fX = Math.abs(this.random.nextInt()) % 6 + 1;
					fZ = Math.abs(this.random.nextInt()) % 6 + 1;

					this.randOffset = -(Math.abs(this.random.nextInt()) % 6);

				}

		if (a == 1)
			this.aimPos = this.aimRow0;
		else if (2 <= a && a <= 3)
			this.aimPos = this.aimRow1;
		else if (4 <= a && a <= 6)
			this.aimPos = this.aimRow2;
		else if (7 <= a && a <= 10)
			this.aimPos = this.aimRow3;
		if (this.aimPos < this.pinX[a] + 4) {
			if (this.pinFrameState[a] == 4 || this.pinFrameState[a] == 3) {
				this.pinFrame[a] = Math.abs(this.random.nextInt())
						% (this.pinFrameState[a] - 1)
						+ 2;
				this.pinDY[a] = this.pinDY[a] + pinFallDrop(a);
				if (this.pinFrame[a] == this.pinFrameState[a])
					this.pinFrameState[a] = this.pinFrameState[a] - 1;
				else
					this.pinFrameState[a] = this.pinFrame[a];
			} else if (this.pinFrameState[a] == 0) {
				this.pinFrame[a] = 0;
				this.pinDY[a] = this.pinDY[a] + pinFallDrop(a);
				this.pinFrameState[a] = this.pinFrame[a];
			} else {
				this.pinFrame[a] = Math.abs(this.random.nextInt())
						% this.pinFrameState[a];
				this.pinDY[a] = this.pinDY[a] + pinFallDrop(a);
				this.pinFrameState[a] = this.pinFrame[a];
			}
			this.pinDX[a] = this.pinDX[a] + (Math.abs(this.random.nextInt())
					% fX);

		} else {
			if (this.pinFrameState[a] == 4 || this.pinFrameState[a] == 5) {
				this.pinFrame[a] = Math.abs(this.random.nextInt())
						% (7 - this.pinFrameState[a])
						+ this.pinFrameState[a];
				this.pinDY[a] = this.pinDY[a] + pinFallDrop(a);
				if (this.pinFrame[a] == this.pinFrameState[a])
					this.pinFrameState[a] = this.pinFrameState[a] + 1;
				else
					this.pinFrameState[a] = this.pinFrame[a];
			} else if (this.pinFrameState[a] == 8) {
				this.pinFrame[a] = 8;
				this.pinDY[a] = this.pinDY[a] + pinFallDrop(a);
				this.pinFrameState[a] = this.pinFrame[a];
			} else {
				this.pinFrame[a] = Math.abs(this.random.nextInt())
						% (8 - this.pinFrameState[a])
						+ (this.pinFrameState[a] + 1);
				this.pinDY[a] = this.pinDY[a] + pinFallDrop(a);
				this.pinFrameState[a] = this.pinFrame[a];
			}
			this.pinDX[a] = this.pinDX[a] - (Math.abs(this.random.nextInt())
					% fX);

		}
		// pinDZ only decreases, so the depth push grows with each knock and is compared with
		// randOffset in spreadHit.
		this.pinDZ[a] = this.pinDZ[a] - Math.abs(this.random.nextInt()) % fZ;
		spreadHit(a, this.pinDX[a], this.pinDZ[a]);
	}

	// a falling pin may take its neighbours down with it
	private void spreadHit(int a, int fX, int fZ) {
		// fX is the pin's total sideways drift and fZ its depth push, zero or below. Hits found
		// while rollState is 1 go to pinFlag, later ones to pinHint, and applyPendingHits turns
		// them into hits on later ticks. Example: the head pin drifting right during the first
		// roll queues pin 3, drifting left queues pin 2.
		if (a == 1) {
			if (this.rollState == 1) {
				if (fX > 0) {
					this.pinFlag[3] = 3;
				} else {
					this.pinFlag[2] = 2;
				}
			} else {
				if (fX > 0) {
					this.pinHint[3] = 3;
					if (fZ > 15)
						this.pinHint[6] = 6;
				} else {
					this.pinHint[2] = 2;
					if (fZ > 15)
						this.pinHint[4] = 4;
				}
			}
		} else if (a == 2) {
			if (this.rollState == 1) {
				// A push at or past randOffset also takes down the pin behind; with randOffset 0
				// after a pocket hit every knock qualifies.
				if (fZ <= this.randOffset) {
					if (fX > 0) {
						this.pinFlag[3] = 3;
						this.pinFlag[5] = 5;
					} else {
						this.pinFlag[4] = 4;
					}
				} else {
					if (fX > 0) {
						this.pinFlag[3] = 3;
					}
				}
			} else {
				if (fZ <= this.randOffset) {
					if (fX > 0) {
						this.pinHint[3] = 3;
						this.pinHint[5] = 5;
						if (10 < fZ && fZ <= 15) {
							if (fX > 10)
								this.pinHint[6] = 6;
						} else if (fZ > 15) {
							if (fX > 10)
								this.pinHint[9] = 9;
							if (fX > 15)
								this.pinHint[10] = 10;
						}
					} else {
						this.pinHint[4] = 4;
						if (fZ > 15)
							this.pinHint[7] = 7;
					}
				} else {
					if (fX > 0) {
						this.pinHint[3] = 3;
					}
				}
			}
		} else if (a == 3) {
			if (this.rollState == 1) {
				if (fZ <= this.randOffset) {
					if (fX >= 0) {
						this.pinFlag[6] = 6;
					} else {
						this.pinFlag[2] = 2;
						this.pinFlag[5] = 5;
					}
				} else {
					if (fX < 0)
						this.pinFlag[2] = 2;
				}
			} else {

				if (fZ <= this.randOffset) {
					if (fX >= 0) {
						this.pinHint[6] = 6;
						if (fZ > 15)
							this.pinHint[10] = 10;
					} else {
						this.pinHint[2] = 2;
						this.pinHint[5] = 5;
						if (10 < fZ && fZ <= 15) {
							if (fX > 10)
								this.pinHint[4] = 4;
						} else if (fZ > 15) {
							if (fX > 10)
								this.pinHint[8] = 8;
							if (fX > 15)
								this.pinHint[7] = 7;
						}
					}
				} else {
					if (fX < 0)
						this.pinHint[2] = 2;
				}
			}
		} else if (a == 4) {
			if (this.rollState == 1) {
				if (fZ <= this.randOffset) {
					if (fX > 0) {
						this.pinFlag[8] = 8;
					} else {
						this.pinFlag[7] = 7;
					}
				} else {
					if (fX > 5) {
						this.pinFlag[8] = 8;
						this.pinFlag[5] = 5;
					}
				}
			} else {
				if (fZ <= this.randOffset) {
					if (fX > 0) {
						this.pinHint[8] = 8;
						if (fZ > 10) {
							if (fX > 10)
								this.pinHint[9] = 9;
							if (fX > 15)
								this.pinHint[10] = 10;
						}
					} else {
						this.pinHint[7] = 7;
					}
				} else {
					if (fX > 5) {
						this.pinHint[8] = 8;
						this.pinHint[5] = 5;
					}
				}
			}
		} else if (a == 5) {
			if (fX > 0) {
				this.pinFlag[9] = 9;
				if (fX > 5) {
					this.pinFlag[6] = 6;
				}
			} else {
				this.pinFlag[8] = 8;
				if (fX < -5) {
					this.pinFlag[4] = 4;
				}
			}
		} else if (a == 6) {
			if (this.rollState == 1) {
				if (fZ < this.randOffset) {
					if (fX >= 0) {
						this.pinFlag[10] = 10;
					} else {
						this.pinFlag[9] = 9;
					}
				} else {
					if (fX < -5) {
						this.pinFlag[5] = 5;
						this.pinFlag[9] = 9;
					}
				}
			} else {
				if (fZ < this.randOffset) {
					if (fX >= 0) {
						this.pinHint[10] = 10;
					} else {
						this.pinHint[9] = 9;
						if (fZ > 10) {
							if (fX > 10)
								this.pinHint[8] = 8;
							if (fX > 15)
								this.pinHint[7] = 7;
						}
					}
				} else {
					if (fX < -5) {
						this.pinHint[5] = 5;
						this.pinHint[9] = 9;
					}
				}
			}
		} else if (a == 7) {
			// Back-row pins pass the hit to a neighbour only when they drift more than 7 pixels
			// sideways.
			if (this.rollState == 1) {
				if (fX > 7) {
					this.pinFlag[8] = 8;
				}
			} else {
				if (fX > 7) {
					this.pinHint[8] = 8;
				}
			}
		} else if (a == 8) {
			if (this.rollState == 1) {
				if (fX > 7) {
					this.pinFlag[9] = 9;
				} else if (fX < -7) {
					this.pinFlag[7] = 7;
				}
			} else {
				if (fX > 7) {
					this.pinHint[9] = 9;
				} else if (fX < -7) {
					this.pinHint[7] = 7;
				}
			}
		} else if (a == 9) {
			if (this.rollState == 1) {
				if (fX > 7) {
					this.pinFlag[10] = 10;
				} else if (fX < -7) {
					this.pinFlag[8] = 8;
				}
			} else {
				if (fX > 7) {
					this.pinHint[10] = 10;
				} else if (fX < -7) {
					this.pinHint[8] = 8;
				}
			}
		} else if (a == 10) {
			if (this.rollState == 1) {
				if (fX < -7) {
					this.pinFlag[9] = 9;
				}
			} else {
				if (fX < -7) {
					this.pinHint[9] = 9;
				}
			}
		}
	}

	/**
	 * Recounts both rolls from pinDown, which rewrites firstRoll, secondRoll and their frameScores
	 * slots, then, when b is true, blinks a message chosen by the first-roll count: 0, 1 to 5, or
	 * 6 to 10 pins, drawn in cyan and white on alternate repaints.
	 */
	private void showRollMessage(Graphics g, boolean b) {
		int knocked = countFirstRoll();
		countSecondRoll();
		if (b) {
			if (knocked == 0) {
				if (this.blinkOn == true) {
					g.setFont(this.fontSmall);
					g.setColor(0x00FFFF);
					g.drawString("Bad Luck try Harder!", 30, 56,
							Graphics.TOP | Graphics.LEFT);
					this.blinkOn = false;
				} else if (this.blinkOn == false) {
					g.setFont(this.fontSmall);
					g.setColor(0xFFFFFF);
					g.drawString("Bad Luck try Harder!", 30, 56,
							Graphics.TOP | Graphics.LEFT);
					this.blinkOn = true;
				}
			} else if (1 <= knocked && knocked <= 5) {
				if (this.blinkOn == true) {
					g.setFont(this.fontSmall);
					g.setColor(0x00FFFF);
					g.drawString("Better Luck Next Time!", 35, 56,
							Graphics.TOP | Graphics.LEFT);
					this.blinkOn = false;
				} else if (this.blinkOn == false) {
					g.setFont(this.fontSmall);
					g.setColor(0xFFFFFF);
					g.drawString("Better Luck Next Time!", 35, 56,
							Graphics.TOP | Graphics.LEFT);
					this.blinkOn = true;
				}
			} else if (5 <= knocked && knocked <= 10) {
				if (this.blinkOn == true) {
					g.setFont(this.fontSmall);
					g.setColor(0x00FFFF);
					g.drawString("Great Strike!!", 50, 56, Graphics.TOP
							| Graphics.LEFT);
					this.blinkOn = false;
				} else if (this.blinkOn == false) {
					g.setFont(this.fontSmall);
					g.setColor(0xFFFFFF);
					g.drawString("Great Strike!!", 50, 56, Graphics.TOP
							| Graphics.LEFT);
					this.blinkOn = true;
				}
			}

		}
	}

	/**
	 * Counts pins marked down, stores the count as the frame's first roll in firstRoll and
	 * frameScores[2f], and sets strikeFlag when all ten fell. Exceptions are printed and the
	 * stored value is returned.
	 */
	private int countFirstRoll() {
		try {
			int a = 0;
			for (int b = 10; b >= 1; b--) {
				if (this.pinDown[b] > 0) {
					a = a + 1;
				}
			}
			if (a == 10)
				this.strikeFlag[this.frameIndex] = 1;
			this.firstRoll[this.frameIndex] = a;
			frameScores[this.frameIndex * 2] = firstRoll[this.frameIndex];

		} catch (Exception ex) {
			System.out.println("Error in firstScore=" + ex);
		}
		return this.firstRoll[this.frameIndex];
	}

	/**
	 * Stores the pins added since the first count as the second roll, e.g. 9 down after a first
	 * roll of 6 gives 3, and sets spareFlag when all ten are down.
	 */
	private int countSecondRoll() {
		try {
			int b = 0;
			for (int a = 10; a >= 1; a--) {

				if (this.pinDown[a] > 0)
					b = b + 1;

			}
			if (b == 10)
				this.spareFlag[this.frameIndex] = 1;
			if (this.frameIndex == 9) {
				this.secondRoll[this.frameIndex] = b
						- this.firstRoll[this.frameIndex];
				frameScores[this.frameIndex * 2 + 1] = this.secondRoll[9];
			} else {

				this.secondRoll[this.frameIndex] = b
						- this.firstRoll[this.frameIndex];
				frameScores[this.frameIndex * 2 + 1] = this.secondRoll[this.frameIndex];
			}
		} catch (Exception ex1) {
			System.out.println("Error in SecondScore=" + ex1);
		}
		return this.secondRoll[this.frameIndex];
	}

	/**
	 * Recomputes totalScore over frames 0 to frameIndex from frameScores and draws the current
	 * frame's two counts and the total. Frame index 9 and ordinary frames add both counts, a
	 * strike frame adds its first count only, and a spare frame with a first count of 0 adds its
	 * second count only. Example: 7 + 2 followed by a strike gives 9 + 10 = 19. In frame index 9
	 * the total is also kept as finalScore for saveScore.
	 */
	private void paintScoreCard(Graphics g) {
		g.setColor(0xFFFFFF);
		g.setFont(this.fontSmall);
		try {
			this.totalScore = 0;
			for (int k = 0; k <= this.frameIndex; k++) {
				if (k == 9) {
					this.totalScore = this.totalScore + frameScores[k * 2]
							+ frameScores[k * 2 + 1];
					g.drawString(
							"First Score =  "
									+ frameScores[this.frameIndex * 2], 40,
							46, Graphics.TOP | Graphics.LEFT);
					g.drawString("Second Score ="
							+ frameScores[this.frameIndex * 2 + 1], 40, 66,
							Graphics.TOP | Graphics.LEFT);
				} else if (this.strikeFlag[k] == 1) {
					this.totalScore = this.totalScore + frameScores[k * 2];
				} else if (this.spareFlag[k] == 1 && frameScores[k * 2] == 0) {
					g.drawString(
							"First Score =  "
									+ frameScores[this.frameIndex * 2],
							40, 46, Graphics.TOP | Graphics.LEFT);
					g.drawString(
							"Second Score ="
									+ frameScores[this.frameIndex * 2
											+ 1], 40, 66,
							Graphics.TOP | Graphics.LEFT);
					this.totalScore = this.totalScore + frameScores[k * 2 + 1];
				} else {
					g.drawString(
							"First Score =  "
									+ frameScores[this.frameIndex * 2], 40,
							46, Graphics.TOP | Graphics.LEFT);
					g.drawString("Second Score ="
							+ frameScores[this.frameIndex * 2 + 1], 40, 66,
							Graphics.TOP | Graphics.LEFT);
					this.totalScore = this.totalScore + frameScores[k * 2]
							+ frameScores[k * 2 + 1];
				}
			}
			g.drawString("TOTAL SCORE = " + this.totalScore, 40, 86,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(0x63060B);
			g.drawString("Press 5 to continue...", 40, 130, Graphics.TOP
					| Graphics.LEFT);
			if (this.frameIndex == 9)
				this.finalScore = this.totalScore;
		}

		catch (Exception e) {

		}
		// The frame number is drawn after the try, so it shows even if drawing the card fails.
		g.setColor(0xFFFFFF);
		g.drawString("Frames Played=" + (this.frameIndex + 1), 40, 16,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the aiming hint only while introShown is set and b is true; every call clears
	 * introShown, so the hint appears at most once after the thread starts.
	 */
	private void paintIntroHint(Graphics g, boolean b) {
		if (introShown == true) {
			if (b) {

				g.setColor(0xFFFF00);
				g.setFont(this.fontSmall);
				g.drawString("      Press 5 to select    ", 20, 58,
						Graphics.TOP | Graphics.LEFT);
				g.drawString("         Spin and Speed", 20, 68,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		introShown = false;
	}

	/**
	 * Draws the strike (type 0) or spare (type 1) banner and the bowler pose for step 0 to 2; type
	 * 2, a frame with no pins down, shows the pose only.
	 */
	private void paintResult(Graphics g, int type, int step) {
		if (type == 0) {
			g.drawImage(this.strikeImage, 60, 30, Graphics.TOP | Graphics.HCENTER);
			if (step == 0) {
				drawRegion(g, 48, 96, this.chaImage,
						0, 3, 12 * 2, 18 * 2 - 1);
			} else if (step == 1) {
				drawRegion(g, 46, 95, this.chaImage,
						12 * 2, 2, 14 * 2, 18 * 2);
			} else if (step == 2) {
				drawRegion(g, 45, 96, this.chaImage,
						58 * 2, 3, 15 * 2, 17 * 2);
			}
		} else if (type == 1) {
			g.drawImage(this.spareImage, 60, 30, Graphics.TOP | Graphics.HCENTER);
			if (step == 0) {
				drawRegion(g, 48, 96, this.chaImage,
						0, 3, 12 * 2, 18 * 2 - 1);
			} else if (step == 1) {
				drawRegion(g, 46, 95, this.chaImage,
						12 * 2, 2, 14 * 2, 18 * 2);
			} else if (step == 2) {
				drawRegion(g, 45, 95, this.chaImage,
						87, 2, 15 * 2, 18 * 2);
			}
		} else if (type == 2) {
			if (step == 0) {
				drawRegion(g, 48, 96, this.chaImage,
						0, 3, 12 * 2, 18 * 2 - 1);
			} else if (step == 1) {
				drawRegion(g, 46, 95, this.chaImage,
						12 * 2, 2, 14 * 2, 18 * 2);
			} else if (step == 2) {
				drawRegion(g, 43, 98, this.chaImage,
						26 * 2, 5, 17 * 2, 16 * 2);
			}
		}
	}

	/**
	 * Sets up the fixed coordinate tables, sizes the per-pin and per-frame arrays at 11 (pin
	 * numbers 1 to 10 with slot 0 unused), creates the fonts and random source and computes the
	 * centring offsets. No images or sounds are loaded here; run does that on the game thread.
	 */
	public GameCanvas(NukeBowling application) {
		this.pinX = new int[] { 0, 84, 77, 91, 70, 84, 98, 63, 77, 91, 103 };
		this.pinY = new int[] { 0, 30, 27, 27, 24, 24, 24, 21, 21, 21, 21 };
		this.smallPinX = new int[] { 0, 86, 82, 90, 79, 86, 93, 76, 82, 90, 96 };
		this.smallPinY = new int[] { 0, 35, 34, 34, 33, 33, 33, 32, 32, 32, 32 };
		this.ballX = new int[] { 0, 139, 137, 144, 132, 139, 146, 130, 137, 144, 151 };
		this.ballY = new int[] { 0, 47, 42, 42, 37, 37, 37, 32, 32, 32, 32 };
		this.rowY = new int[] { 120, 114, 108, 102, 98, 90, 84, 78, 72, 66 };
		rankLabels = new String[] { "1 :", "2 :", "3 :", "4 :", "5 :" };

		this.totalScore = 0;
		this.frameIndex = 0;
		this.blinkOn = false;
		this.idleCount = 0;
		this.helpToggle = false;
		this.reservedValue = 0;
		this.screen = 0;
		this.lastScreen = 0;
		this.screenBeforeLast = 0;
		this.menuIndex = 0;
		this.levelSelect = 0;
		this.reservedState = 0;
		this.stage = 0;
		this.sleepMs = 100;
		this.subState = 0;
		this.rollState = 0;
		this.aimStage = 0;
		this.aimReady = 0;
		this.meterTick = 0;
		this.meterLevel = 0;
		this.meterDelay = 240;
		this.tickA = 0;
		this.tickB = 0;
		this.powerValue = 0;
		this.spinValue = 0;
		this.straightX = new int[10];
		this.curveX = new int[10];
		this.minX = new int[10];
		this.maxX = new int[10];
		this.aimSlope = 0;
		this.aimBase = 0;
		this.ballOffset = 0;
		this.tickIndex = 0;
		this.aimPos = 0;
		this.aimZone = 0;
		this.pauseMenuIndex = 0;
		this.pinDown = new int[11];
		this.pinRemoved = new int[11];
		this.pinFlag = new int[11];
		this.pinHint = new int[11];
		this.rollTick = 0;
		this.pinDX = new int[11];
		this.pinDY = new int[11];
		this.pinDZ = new int[11];
		this.pinFrame = new int[11];
		this.pinFrameState = new int[11];
		this.needRedraw = false;
		this.frameIndex = 0;
		this.firstRoll = new int[11];
		this.secondRoll = new int[11];
		this.thirdRoll = new int[11];
		this.frameAuxA = new int[11];
		this.frameAuxB = new int[11];
		this.frameAuxC = new int[11];
		this.strikeFlag = new int[11];
		this.spareFlag = new int[11];
		this.frameAuxD = new int[11];
		this.meterX = 0;
		this.spinReverse = 0;
		this.spinLevel = 4;
		this.aimX = 60;
		this.pocketHit = 0;
		this.rollType = 1;
		this.blinkPhase = 0;
		this.blinkStep = 0;
		this.aimDone = 0;
		this.ballHit = 0;
		this.aimPhase = 0;
		this.records = null;
		this.recordScores = new int[20];
		this.scoreLines = new String[20];
		this.highlightedRecord = 0;
		this.soundFlags = new byte[2];
		this.flagA = false;
		this.flagB = false;

		this.pinImages = new Image[9];
		this.splashImage = null;
		this.splashTick = 0;
		this.aimRow0 = 0;
		this.aimRow1 = 0;
		this.aimRow2 = 0;
		this.aimRow3 = 0;
		this.randOffset = 0;

		this.game = application;
		this.random = new Random();
		this.fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		this.fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		this.fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		// Centres the 176 by 144 area using the canvas size at construction; e.g. a 176 by 208
		// canvas gives offsetX 0 and offsetY 32.
		this.offsetX = (getWidth() - canvasWidth) / 2;
		this.offsetY = (getHeight() - canvasHeight) / 2;

		this.screen = 0;
		// Two slots for each frame, indexed 2f and 2f+1.
		this.frameScores = new int[40];
		for (int i = 0; i < this.frameScores.length; i++) {
			this.frameScores[i] = 0;
		}
		flashCount = 0;
		this.bufA = new int[20];
		this.introShown = false;
		this.bufB = new int[20];
		this.flagC = false;
		this.flagD = false;
	}
}
