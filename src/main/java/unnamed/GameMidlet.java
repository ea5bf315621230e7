/*
 * Creates the game canvas once, shows it whenever the MIDlet starts, and passes fee requests from
 * the canvas on to the SMS send call.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;
import com.cv.sms.SmsFeeStandIn;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. It makes the one game canvas on its first start and hands the canvas's fee
 * requests to the SMS billing service.
 */
public final class GameMidlet extends MIDlet implements SmsFeeApi {
	public static ScoreStore scoreStore;
	/**
	 * The running MIDlet, set when it is made.
	 */
	public static GameMidlet instance;
	private GameCanvasMain canvas;

	public GameMidlet() {
		instance = this;
	}

	protected void startApp() {
		// A restart after a pause shows the same canvas again, keeping its state.
		if (this.canvas == null)
			this.canvas = new GameCanvasMain(this);
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Ends the running MIDlet.
	 */
	public static void quit() {
		// notifyDestroyed does not call destroyApp itself, so destroyApp is run first.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	public void a(String code, int price) {
		SmsFeeStandIn.send(code, price);
	}
}
