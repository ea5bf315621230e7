/*
 * Shows the latest and best scores from ScoreStore in a timed alert, then returns to the game
 * canvas.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * The score board: an alert over the game canvas with the latest and the best score.
 */
public final class ScoreManager {
	private static ScoreManager board;
	private GameMidlet owner;
	private GameCanvasMain canvas;

	public ScoreManager(GameMidlet owner, ScoreStore store, GameCanvasMain canvas) {
		this.owner = owner;
		this.canvas = canvas;
		// show reads the board from here, so a ScoreManager must be made before show is called.
		board = this;
	}

	/**
	 * The canvas is current again once the alert is dismissed or times out.
	 */
	public static void show() {
		StringBuffer text = new StringBuffer("最新积分:").append(ScoreStore.latestScore())
				.append("\n最高积分:").append(ScoreStore.currentScore());
		Alert alert = new Alert("积分榜", text.toString(), null, AlertType.INFO);
		// Three seconds, in milliseconds.
		alert.setTimeout(3000);
		Display.getDisplay(board.owner).setCurrent(alert, board.canvas);
	}
}
