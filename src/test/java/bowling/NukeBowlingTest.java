/*
 * Drives the game in a headless emulator by sending key codes straight to the canvas, then polling
 * its public screen, soft-key and menu fields until the expected value shows. startMidlet launches
 * the MIDlet and finds its canvas, and most tests build their key sequences from press,
 * openMenuItem, leaveGame and playToScoreTable on the shared static midlet and canvas. Results are
 * checked against the file-backed RecordStore, so tests run in name order and later ones read the
 * records that earlier games left.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Plays NukeBowling in MicroEmulator, one test a job; each starts and ends on the title screen, EXIT runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NukeBowlingTest
{

	private static NukeBowling midlet;

	private static GameCanvas canvas;

	// the RecordStore is kept in files, in a new folder for the whole class
	@BeforeClass
	public static void startMidlet() throws Exception {
		// Only the first call moves user.home, so the restart in test9 finds the same store files
		// and their high scores.
		if (canvas == null)
			System.setProperty("user.home", Files.createTempDirectory("nukebowling").toString());
		// Cleared so the loop below waits for the new MIDlet's canvas instead of ending at once on
		// the old one.
		canvas = null;
		Headless.main(new String[] { "--rms", "file", "--usesystemclassloader", "bowling.NukeBowling" });
		long end = System.currentTimeMillis() + 15000;
		while (canvas == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			if (MIDletBridge.getCurrentMIDlet() instanceof NukeBowling) {
				midlet = (NukeBowling) MIDletBridge.getCurrentMIDlet();
				if (Display.getDisplay(midlet).getCurrent() instanceof GameCanvas)
					canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
			}
		}
		// the scores are loaded just after the title comes up
		waitFor(2, 15000);
		Thread.sleep(1000);
	}

	/**
	 * Polls every 50 ms until the screen matches or time runs out, then asserts, so a timeout
	 * reports the screen actually reached.
	 */
	private static void waitFor(int screen, int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (canvas.screen != screen && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(screen, canvas.screen);
	}

	private static void press(int keyCode, int screen) throws Exception {
		canvas.keyPressed(keyCode);
		waitFor(screen, 2000);
	}

	/**
	 * Menu entries are counted down from the top, so entry 2 takes two presses of 56 before -6
	 * opens screen 6.
	 */
	private static void openMenuItem(int entry, int screen) throws Exception {
		waitFor(2, 15000);
		press(-6, 3);
		for (int i = 0; i < entry; i++) {
			press(56, 3);
		}
		press(-6, screen);
	}

	// opens the pause menu and selects its EXIT
	private static void leaveGame() throws Exception {
		press(-7, 10);
		// At most five upward steps reach index 4 from any of the five positions the menu wraps
		// through.
		for (int i = 0; i < 5 && canvas.pauseMenuIndex != 4; i++) {
			press(50, 10);
		}
		press(-6, 2);
	}

	// presses 5 until the last score card has given way to the high-score table
	private static void playToScoreTable() throws Exception {
		// Presses 5 every 300 ms while screen 4 shows, for at most five minutes; whatever the
		// score, play must end on screen 13.
		long end = System.currentTimeMillis() + 300000;
		while (canvas.screen == 4 && System.currentTimeMillis() < end) {
			canvas.keyPressed(53);
			Thread.sleep(300);
		}
		assertEquals(13, canvas.screen);
		assertEquals(6, canvas.softLeft);
		assertEquals(5, canvas.softRight);
	}

	private static String record(int id) throws Exception {
		// Record ids start at 1, and the store is opened by name without being created.
		return new String(RecordStore.openRecordStore("NukeBowling", false).getRecord(id));
	}

	private static String today() {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1, so March gives 3; five spaces follow, the
		// prefix a dated table line has before its score.
		return (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DATE) + "/"
				+ today.get(Calendar.YEAR) + "     ";
	}

	@Test
	public void test1StartReachesTitleWithScoreTable() throws Exception {
		waitFor(2, 15000);
		assertEquals(0, canvas.softLeft);
		assertEquals(2, canvas.softRight);
		// Tests read records 1 to 5 as scores and 7 to 11 as their dated lines; record 12 keeps
		// the undated form.
		assertEquals(12, RecordStore.openRecordStore("NukeBowling", false).getNumRecords());
		assertEquals("000", record(1));
		assertEquals("mm/dd/yyyy   000", record(12));
	}

	@Test
	public void test2MainMenuMovesWrapsSelectsAndGoesBack() throws Exception {
		waitFor(2, 15000);
		press(-6, 3);
		assertEquals(1, canvas.softLeft);
		assertEquals(4, canvas.softRight);
		// up from START wraps to EXIT, down from EXIT wraps to START, then on to SETTING
		press(50, 3);
		for (int i = 0; i < 4; i++) {
			press(56, 3);
		}
		// Four moves down from EXIT land on SETTING, whose screen is 7 as in test7.
		press(-6, 7);
		press(-7, 3);
		press(-7, 2);
	}

	@Test
	public void test3PlayRanksScoresOnHighScoreTable() throws Exception {
		waitFor(2, 15000);
		press(-7, 4);
		playToScoreTable();
		String first = record(1);
		assertEquals(today() + first, record(7));
		press(-7, 4);
		playToScoreTable();
		int best = Integer.parseInt(record(1));
		int next = Integer.parseInt(record(2));
		// The second game may outrank the first, so only order, the 300 cap and the first score's
		// presence are checked.
		assertTrue(next <= best && best <= 300);
		assertTrue(first.equals("" + best) || first.equals("" + next));
		assertEquals(today() + best, record(7));
		assertEquals(today() + next, record(8));
		// five games fill the five lines of the table
		for (int i = 0; i < 3; i++) {
			press(-7, 4);
			playToScoreTable();
		}
		for (int i = 1; i <= 5; i++) {
			// Each score has its dated line six records later.
			assertEquals(today() + record(i), record(i + 6));
		}
		press(-6, 2);
	}

	@Test
	public void test4PauseMenuMovesSelectsAndResumes() throws Exception {
		waitFor(2, 15000);
		press(-7, 4);
		press(-7, 10);
		for (int i = 0; i < 5; i++) {
			int selected = canvas.pauseMenuIndex;
			press(56, 10);
			assertEquals((selected + 1) % 5, canvas.pauseMenuIndex);
		}
		for (int i = 0; i < 5; i++) {
			int selected = canvas.pauseMenuIndex;
			press(50, 10);
			// Adding 4 mod 5 is the upward wrap, so index 0 becomes 4.
			assertEquals((selected + 4) % 5, canvas.pauseMenuIndex);
		}
		for (int i = 0; i < 5 && canvas.pauseMenuIndex != 2; i++) {
			press(56, 10);
		}
		// Pause entry 2 opens settings; two backs return through the pause menu to the game.
		press(-6, 7);
		press(-7, 10);
		press(-7, 4);
		leaveGame();
	}

	@Test
	public void test5HelpReturnsToMenu() throws Exception {
		openMenuItem(1, 5);
		press(53, 3);
		press(50, 3);
		press(-6, 4);
		leaveGame();
	}

	@Test
	public void test6ScoresReturnToMenu() throws Exception {
		openMenuItem(2, 6);
		press(53, 3);
		press(50, 3);
		press(50, 3);
		press(-6, 4);
		leaveGame();
	}

	@Test
	public void test7SettingsToggleSound() throws Exception {
		openMenuItem(3, 7);
		// Each -6 flips flag 0, so two presses leave sound as later tests expect.
		assertEquals(0, canvas.soundFlags[0]);
		press(-6, 7);
		assertEquals(1, canvas.soundFlags[0]);
		press(-6, 7);
		assertEquals(0, canvas.soundFlags[0]);
		press(-7, 3);
		press(-7, 2);
	}

	@Test
	public void test8AboutGoesBackToMenu() throws Exception {
		openMenuItem(4, 8);
		press(-7, 3);
		press(-7, 2);
	}

	@Test
	public void test9ExitEndsMidlet() throws Exception {
		waitFor(2, 15000);
		String best = record(1);
		String line = record(7);
		press(-6, 3);
		// Up from START wraps to EXIT, whose key is sent directly since no screen follows.
		press(50, 3);
		canvas.keyPressed(-6);
		long end = System.currentTimeMillis() + 5000;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// a new start keeps the high-score table
		startMidlet();
		// Records are compared after a restart and a visit to the scores screen, so neither has
		// rewritten them.
		openMenuItem(2, 6);
		assertEquals(best, record(1));
		assertEquals(line, record(7));
	}
}
