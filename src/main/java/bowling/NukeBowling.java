/*
 * Runs the game as a MIDlet: startApp creates the game canvas once, shows it and starts it, and
 * pauseApp opens its pause menu.
 */
package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NukeBowling extends MIDlet
{

	private GameCanvas canvas;

	protected void startApp() {
		// The null check means a later startApp, after a pause, reuses the same canvas.
		if (this.canvas == null) {
			this.canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
		this.canvas.start();
	}

	protected void pauseApp() {
		this.canvas.showPauseMenu();
	}

	protected void destroyApp(boolean unconditional) {
	}
}
