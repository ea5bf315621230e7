/*
 * Runs a grid puzzle game on a fixed 128 by 160 canvas, along with its menus, item shop and paid
 * coin top-up. The constructor loads saved data and starts one thread. While the canvas is shown,
 * that thread calls logicProcess and then paints about once per frameDelay milliseconds, and both
 * dispatch on the byte state. keyPressed latches keys into keyStates, each handler reads and
 * clears them through consumeKey, and setState clears every latch on each screen change. In play,
 * moveSpritesSlide moves the sprites listed before the first roamer and updateSpriteMovement moves
 * roaming types 9 and 10, cell by cell, with checkCollision and tileCheck deciding what blocks.
 * Coins, item counts and play chances persist through RecordStore.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvasMain extends Canvas implements Runnable {
	/**
	 * One latch per index returned by mapKeyCode, 0 to 19. keyPressed sets a latch and keyReleased
	 * does nothing, so a press stays pending until consumeKey reads it or setState clears every
	 * latch.
	 */
	private boolean[] keyStates = new boolean[20];
	/**
	 * Set once by setScreenSize(128, 160) in the constructor rather than read from the canvas, so
	 * every layout in this class assumes that size.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public GameMidlet gameMidlet;
	public GameMap gameMap;
	public RecordStore recordStore;
	public Sprite[] sprites;
	public Sprite[] otherSprites;
	public String[] spriteNames;
	public static Image[] dialogImages;
	public static final String[] windowImageNames = { "newwindow1", "newwindow2", "newwindow3" };
	/**
	 * Each row is a dialog style: entry 0 indexes the header image, entry 1 the footer and entry 2
	 * the body tile in dialogImages. The only style, 0, maps the header to newwindow1, the footer
	 * to newwindow3 and the body to newwindow2.
	 */
	public static final byte[][] windowIndexTable;
	/**
	 * When not null, paint draws these lines in a dialog over whatever the state draws, and in
	 * play a confirm press clears them and reloads the level.
	 */
	public String[] messages;
	/**
	 * Null until initMenuResources runs, and set back to null by releaseMenuResources when a level
	 * loads.
	 */
	public int[] menuOrder;
	public int menuIndex;
	/**
	 * Soft key labels for the play and checkpoint screens, set through setMessage. paint draws a
	 * white strip along the bottom only while at least one of them is not null.
	 */
	public String leftText;
	public String rightText;
	public boolean paused;
	/**
	 * One row per level sprite, read by readSpriteData. Field 0 is the type, 1 the start row, 2
	 * the start column and 3 the kind, which for types 9 and 10 is also the starting direction.
	 */
	public byte[][] spriteData;
	public Image[] spriteImages;
	public Image[] tileImages;
	public Image[] menuImages;
	public int frameCounter;
	/**
	 * Zero-based level. It names the map and sprite files, so level 4 loads newmap4 and
	 * newsprite4, and it picks the background tune.
	 */
	public byte level;
	/**
	 * Checkpoint counter. The loading state shows the score screen when level equals levelStep
	 * times 5, and each pass through that screen raises levelStep so the check fires once per
	 * multiple of five.
	 */
	public byte levelStep;
	/**
	 * The last playable level is maxLevel - 1, that is 30, and winning it leads to the final win
	 * screen.
	 */
	public byte maxLevel;
	public byte girlCount;
	public byte savedCount;
	/**
	 * Target frame length in milliseconds for run: 80 in menus and loading, 60 during play.
	 */
	public long frameDelay;
	public Image logoImage;
	/**
	 * Running total of frame delays added by drawLogo. The splash ends once this total nears 1200
	 * ms.
	 */
	public long elapsedTime;
	/**
	 * Screen selector for both logicProcess and paint: 0 splash, 1 main menu, 2 play chances, 3
	 * shop, 4 help text, 9 level loading, 10 play, 11 exit dialog, 12 checkpoint score, 13 sending
	 * payment, 14 sound, 15 about, 16 coin top-up, 19 payment result, 20 final win.
	 */
	public byte state;
	public Font font;
	public byte fontHeight;
	public byte charWidth;
	/**
	 * Set by updateMovingFlag when any sprite before the first type 9 or 10 has a direction of 0
	 * or more. While it is true, moveSpritesGuarded ignores direction keys and moveSpritesSlide
	 * keeps moving those sprites.
	 */
	public boolean movingActive;
	public boolean gameFailed;
	public boolean gameWon;
	public boolean bonusEnabled;
	/**
	 * Wrapped help text and its layout, set by loadScrollText, advanced by updateScrollText and
	 * drawn by drawScrollText.
	 */
	public String[] scrollLines;
	public int lineHeight;
	public int lineSpacing;
	public int scrollX;
	public int scrollWidth;
	public int scrollHeight;
	public int scrollStartY;
	public int scrollY;
	public int scrollTargetY;
	public int scrollTopIndex;
	public int visibleLines;
	public int scrollStep;
	public int scrollDirection;
	public int scrollPauseDelay;
	public int scrollTimer;
	public int scrollDelay;
	public int scrollIdleTimer;
	public Graphics graphicsContext;
	public Image mapBackground;
	public String[] timerNames;
	/**
	 * The x and y offset of the fill image barImages[0] inside the timer bar frame barImages[1].
	 */
	public byte[] barOffsets;
	public Image[] barImages;
	public int animFrame;
	public int passFrame;
	/**
	 * Level timer from 0 to 30000, raised by autoSpeed each play frame, and reaching 30000 fails
	 * the level. With autoSpeed 60 that takes 500 frames, about 30 s at the 60 ms play frame.
	 */
	public int progress;
	public boolean timeUp;
	public static boolean soundEnabled;
	public MusicPlayer music;
	/**
	 * Set to true by the constructor. It routes score handling to ScoreStore and ScoreManager and
	 * makes requestSmsFee send the payment on a background thread.
	 */
	public boolean debugMode;
	/**
	 * Fee code and amount passed to the midlet's fee call. updateSending sets them from the chosen
	 * top-up before each request.
	 */
	public static String priceCode;
	public static int priceAmount;
	/**
	 * Chooses the reward that updateResult grants on success: 1 gives 1000 coins, 2 gives 2200, 3
	 * gives 3500, and 4 gives 1500 coins plus three chances.
	 */
	public int priceTier;
	/**
	 * Cleared by hideNotify and set by showNotify. run skips logic and painting while it is false.
	 */
	public static boolean visible;
	public Image settingsImage;
	public int aboutPage;
	/**
	 * Play chances, kept in the TryTimes record. One is spent on entering a level from the chances
	 * screen, on a retry after failure, and when a bought bundle starts a level.
	 */
	public int tryTimes;
	/**
	 * Current page of infoLines, at six lines per page, out of pageCount pages.
	 */
	public int infoPage;
	public String[] shopDescriptions;
	/**
	 * While purchasePending is set, the shop shows a result box whose text depends on purchaseOk.
	 * The next left or right soft key press closes the box.
	 */
	public boolean purchasePending;
	public boolean purchaseOk;
	/**
	 * Coin price per shop row, indexed by menuCursor. Row 0 opens the top-up screen and costs
	 * nothing.
	 */
	public int[] itemPrices;
	/**
	 * Shared by drawMarquee, which advances it, and drawTextBox, which shifts its text up by it.
	 * Screens reset it to 0 before showing a box so the box text is not offset.
	 */
	public static int scrollOffset;
	public String[] priceDescriptions;
	/**
	 * Top-up choice, 0 to 2, on the recharge screen. updateSending turns it into a fee code.
	 */
	public static int menuSelect;
	public boolean purchaseRequested;
	public Image itemImage;
	public int itemWidth;
	public int itemHeight;
	public Image numberImage;
	public String[] menuImageNames;
	public Image buttonBgImage;
	public Image buttonImage;
	public static int buttonHeight;
	public static int buttonWidth;
	public int menuAnimFrame;
	/**
	 * purchaseSucceeded and pendingResult are set by updateResult once a payment outcome arrives.
	 * The result box shows while pendingResult holds, and resultTimer counts frames until the
	 * screen moves on.
	 */
	public boolean purchaseSucceeded;
	public boolean pendingResult;
	public static int resultTimer;
	/**
	 * Timer increment per play frame. The clock item sets it to 0, which stops the timer until a
	 * win, a failure or a pause sets it back to 60.
	 */
	public int autoSpeed;
	public Image passImage;
	public Image failImage;
	/**
	 * Flags that show a coin gain text. They share gainTimer, so each one shows for about 11
	 * frames after the pickup.
	 */
	public boolean showGain10;
	public boolean showGain5;
	public boolean showGain1;
	public static int gainTimer;
	/**
	 * Set by the shoe item. The next direction key goes through moveSprites, which does not wait
	 * for current moves to end, and then clears the flag; while it is set, moveSpritesSlide is
	 * skipped.
	 */
	public boolean pushMode;
	/**
	 * Set by the freeze item and cleared on a win or failure. While it holds, moveSpritesGuarded
	 * stops handing out directions at the first type 1 sprite.
	 */
	public boolean stopSpriteMoves;
	private int freezeItems;
	public Image winImage;
	/**
	 * Set when the shop is opened from play, so leaving the shop returns to play and restarts the
	 * music instead of going to the menu.
	 */
	public boolean shopFromPlay;
	/**
	 * While true, play draws tipLines in a box and handles only tip paging and the shop key.
	 */
	public boolean hasTip;
	public Image[] arrowImages;
	public String[] arrowImageNames;
	public int tipScroll;
	public String[] tipLines;
	public String tipText;
	public int tickCounter;
	public int tipIndex;
	public String[] tips;
	public String[] resultTexts;
	/**
	 * Index into resultTexts: 0 to 2 for the three top-ups, 3 for failure and 4 for the chances
	 * bundle.
	 */
	public int resultIndex;
	/**
	 * Set by the chances screen when no chances remain, so that updateSending requests the tier 4
	 * bundle.
	 */
	public boolean buyRequested;
	public int pageCount;
	/**
	 * After a bundle bought from the chances screen, the result screen goes straight to loading a
	 * level on success or to the menu on failure, instead of back to the shop.
	 */
	public boolean closeAfterBuy;
	/**
	 * Payment progress. requestSmsFee sets -1, sendSmsFee sets 1 on success and 13 on an
	 * exception, and updateResult sets it back to 0 once the outcome is applied, so only values
	 * above 0 mean a finished request.
	 */
	private byte payState;
	private static final String[] promoText;
	private String[] infoLines;
	private int score;
	/**
	 * Coins and the four item counts are loaded from and saved through recordStore in the order
	 * coins, clock, alarm, shoe, freeze.
	 */
	private int coins;
	private int clockItems;
	private int alarmItems;
	private int shoeItems;
	/**
	 * Selected shop row, 0 to 5, wrapping in both directions.
	 */
	private static int menuCursor;

	static {
		// Static defaults: sound on, canvas visible, and the first top-up fee code until
		// updateSending picks one.
		windowIndexTable = new byte[][] { { 0, 2, 1 } };
		soundEnabled = true;
		// Centred lines drawn over the exit dialog in state 11.
		promoText = new String[] { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\u8bf7", "\u8bbf\u95ee\u6e38\u620f\u7f51\u7ad9\uff1a",
				"wap.game-site.example", "WEB\u8bf7\u8bbf\u95ee\uff1a", "www.game-site.example" };
		priceCode = "0001";
		priceAmount = 1;
		visible = true;
		scrollOffset = 0;
		menuSelect = 0;
		buttonHeight = 0;
		buttonWidth = 0;
		resultTimer = 0;
		gainTimer = 0;
		menuCursor = 0;
	}

	/**
	 * Only in debug mode, builds the score store and a ScoreManager bound to this canvas and the
	 * midlet.
	 */
	private void initScoreBoard() {
		if (this.debugMode) {
			GameMidlet.scoreStore = new ScoreStore(this.gameMidlet);
			ScoreStore.setup(1, 1);
			new ScoreManager(GameMidlet.instance, GameMidlet.scoreStore, this);
		}
	}

	/**
	 * Reads the current score, submits value, then keeps the score reported back, so score holds
	 * the stored result rather than value itself.
	 */
	private void submitScore(int value) {
		this.score = ScoreStore.currentScore();
		ScoreStore.submit(value);
		this.score = ScoreStore.latestScore();
	}

	private void showScoreBoard() {
		this.score = ScoreStore.latestScore();
		ScoreManager.show();
	}

	/**
	 * Debug mode submits to the score store. Otherwise the score is capped at 5000 and written as
	 * text to record 1 of the GameBean store, so a score of 5200 is saved as 5000; any exception
	 * ends the method with nothing more done.
	 */
	private void saveScore(int value) {
		if (this.debugMode) {
			submitScore(value);
			System.out.println("3333score =" + this.score);
		} else {
			try {
				if (this.score > 5000)
					this.score = 5000;
				this.recordStore.open("GameBean");
				this.recordStore.set(1, String.valueOf(this.score));
				this.recordStore.close();
			} catch (Exception exception) {
				return;
			}
		}
	}

	/**
	 * Debug mode always yields 0. Otherwise record 1 of GameBean is created as "0" on first use
	 * and then parsed, and any store or number error also yields 0.
	 */
	private int loadScore() {
		if (this.debugMode)
			return 0;
		try {
			this.recordStore.open("GameBean");
			if (!this.recordStore.exists(1))
				this.recordStore.set(1, "0");
			String s = this.recordStore.get(1);
			this.recordStore.close();
			return Integer.parseInt(s);
		} catch (Exception exception) {
			return 0;
		}
	}

	/**
	 * Runs on the payment thread in debug mode. Success or failure is reported only through
	 * payState, which updateSending checks each frame.
	 */
	public final void sendSmsFee() {
		try {
			System.out.println(
					"strtext== " + priceCode + " intprice==" + priceAmount);
			((SmsFeeApi) this.gameMidlet).a(priceCode, priceAmount);
			this.payState = (byte) 1;
		} catch (Exception exception) {
			this.payState = (byte) 13;
		}
	}

	/**
	 * Marks the request as waiting with -1, so updateSending, which acts only on values above 0,
	 * keeps waiting until sendSmsFee finishes. In debug mode the fee call runs on its own thread,
	 * so the frame loop keeps painting the sending screen meanwhile.
	 */
	private void requestSmsFee() {
		this.payState = (byte) -1;
		if (this.debugMode)
			new Thread() {
				public final void run() {
					GameCanvasMain.this.sendSmsFee();
				}
			}.start();
		else
			try {
				Thread.sleep(100L);
			} catch (Exception exception) {
			}
	}

	/**
	 * Sets every default first, then loads storage and resources inside one try. An exception
	 * there is printed and skips the remaining steps, including the start of the frame thread.
	 */
	public GameCanvasMain(GameMidlet midlet) {
		this.spriteNames = new String[] { "girl1", "man", "mother" };
		this.menuIndex = 0;
		this.leftText = null;
		this.rightText = null;
		this.paused = false;
		this.level = 0;
		this.levelStep = 1;
		this.maxLevel = 31;
		this.frameDelay = 80L;
		this.elapsedTime = 0L;
		this.fontHeight = 0;
		this.charWidth = 0;
		this.movingActive = false;
		this.gameFailed = false;
		this.gameWon = false;
		this.bonusEnabled = false;
		this.scrollTopIndex = 0;
		this.visibleLines = -1;
		this.scrollStep = 1;
		this.scrollDirection = 1;
		this.scrollPauseDelay = 0;
		this.scrollTimer = 0;
		this.scrollDelay = 10;
		this.scrollIdleTimer = 0;
		this.graphicsContext = null;
		this.timerNames = new String[] { "time", "timebar" };
		this.barOffsets = new byte[] { 12, 5 };
		this.animFrame = 0;
		this.passFrame = 0;
		this.progress = 0;
		this.timeUp = false;
		this.debugMode = true;
		this.priceTier = 1;
		this.settingsImage = null;
		this.aboutPage = 0;
		this.infoLines = null;
		this.tryTimes = 0;
		this.score = 0;
		this.coins = 0;
		this.clockItems = 0;
		this.alarmItems = 0;
		this.shoeItems = 0;
		this.freezeItems = 0;
		this.infoPage = 0;
		this.shopDescriptions = new String[] { "您可以充值购买金币来进行道具的购买",
				"每次游戏消耗一次游戏机会,花费1500金币可购买三次游戏机会.", "让时间停止,按数字键1使用.",
				"赶走所有色狼,按数字键3使用.", "可让你在行走时随时停下,按数字键9使用.", "让色狼不能移动,按数字键7使用." };
		this.purchasePending = false;
		this.purchaseOk = false;
		this.itemPrices = new int[] { 0, 1500, 200, 300, 500, 500 };
		this.priceDescriptions = new String[] { "发送短信可获得1000个金币,消费1元",
				"发送短信可获得2200个金币,消费2元", "发送短信可获得3500个金币,消费3元" };
		this.purchaseRequested = false;
		this.itemImage = null;
		this.itemWidth = 0;
		this.itemHeight = 0;
		this.numberImage = null;
		this.menuImageNames = new String[] { "titlebg", "menufont1", "leftside",
				"rightside" };
		this.buttonBgImage = null;
		this.menuAnimFrame = 0;
		this.purchaseSucceeded = false;
		this.pendingResult = false;
		this.autoSpeed = 60;
		this.pushMode = false;
		this.stopSpriteMoves = false;
		this.winImage = null;
		this.shopFromPlay = false;
		this.hasTip = false;
		this.arrowImageNames = new String[] { "au", "ad" };
		this.tickCounter = 0;
		this.tipIndex = 0;
		this.tips = new String[] { "好玩吧,更多精彩在防狼协会中哦,按#键可进入哦",
				"感到时间紧张吗?按数字键1使用道具时钟,增加无限时间.",
				"小恶男真烦!让他见识下美女的智慧吧!按数字键3报警,让警察把小恶男全部抓走.",
				"小恶男跑来跑去真讨厌,看我美女的威力,按数字键7使用定身，让你小子变成木偶.",
				"赤脚跑步不但疼还不能拐弯!按数字键9使用跑鞋,可让你随时拐弯去捡那些金灿灿的金币." };
		this.resultTexts = new String[] { "购买成功!用户当前金币增加1000",
				"购买成功!用户当前金币增加2200", "购买成功!用户当前金币增加3500",
				"购买失败，按右键返回重新购买.",
				"购买成功，你当前的游戏机会增加了3次,同时获得1500金币,祝您游戏快乐." };
		this.resultIndex = 3;
		this.buyRequested = false;
		this.pageCount = 0;
		this.closeAfterBuy = false;
		try {
			setFullScreenMode(true);
			this.gameMidlet = midlet;
			ResourceLoader.midlet = midlet;
			// Fixed logical size that all layout code uses in place of the canvas size.
			setScreenSize(128, 160);
			this.recordStore = new RecordStore();
			this.tryTimes = loadTryTimes();
			this.score = loadScore();
			// loadItems returns the counts in the same order saveItems takes them: coins, clock,
			// alarm, shoe, freeze.
			int[] items = this.recordStore.loadItems();
			this.coins = items[0];
			this.clockItems = items[1];
			this.alarmItems = items[2];
			this.shoeItems = items[3];
			this.freezeItems = items[4];
			initScoreBoard();
			this.font = ResourceLoader.font;
			// Width of one wide character, used to size text boxes, list highlights and menu arrow
			// spacing.
			this.charWidth = (byte) this.font.stringWidth("我");
			this.fontHeight = (byte) this.font.getHeight();
			ResourceLoader.init();
			this.logoImage = ResourceLoader.loadImage("logo1.png");
			setState((byte) 0);
			// The frame thread starts last, after state 0 is set, so its first logic pass sees a
			// fully set-up canvas.
			new Thread(this).start();
		} catch (Exception exception) {
			System.out.println("GameCanvas init err:" + exception);
		}
	}

	/**
	 * Acts only after a hide, so repeated show events do not restart the music.
	 */
	public final void showNotify() {
		if (!visible) {
			if (soundEnabled && this.music != null)
				this.music.play(true);
			visible = true;
		}
	}

	/**
	 * Pauses the music and clears visible, which halts the frame loop's work until showNotify.
	 */
	public final void hideNotify() {
		try {
			if (soundEnabled && this.music != null)
				this.music.pause();
		} catch (Exception exception) {
			System.out.println(" err:" + exception);
			exception.printStackTrace();
		}
		visible = false;
	}

	/**
	 * Each frame runs the logic before painting, then sleeps for whatever remains of frameDelay.
	 * With 60 ms and a frame that takes 25 ms it sleeps 35 ms, and a frame longer than frameDelay
	 * starts the next one at once; the loop has no exit condition.
	 */
	public final void run() {
		while (true) {
			long start = System.currentTimeMillis();
			if (visible) {
				logicProcess();
				repaint();
				serviceRepaints();
			}
			int elapsed = (int) (System.currentTimeMillis() - start);
			try {
				if (elapsed < this.frameDelay)
					Thread.sleep(this.frameDelay - elapsed);
			} catch (InterruptedException exception) {
				exception.printStackTrace();
			}
		}
	}

	private static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Map files are named by level, so index 7 loads newmap7, and init and setLevel run after the
	 * load.
	 */
	private void loadMap(int index) {
		this.gameMap.load(new StringBuffer("newmap").append(index).toString());
		this.gameMap.init();
		this.gameMap.setLevel(index);
	}

	/**
	 * Order matters: images are chosen from the sprite rows, and createSprites needs both the rows
	 * and the images.
	 */
	private void loadSprites(int index) {
		readSpriteData(new StringBuffer("newsprite").append(index).toString());
		loadSpriteImages();
		createSprites();
	}

	/**
	 * Clearing the latches keeps the key that caused a screen change from acting again on the new
	 * screen.
	 */
	private void setState(byte newState) {
		this.state = newState;
		clearKeys();
	}

	private void clearKeys() {
		for (int i = 0; i < this.keyStates.length; i++)
			this.keyStates[i] = false;
	}

	/**
	 * File layout: a count byte, a field count byte, then count rows of fieldCount bytes each. An
	 * exception is printed and leaves the rows read so far.
	 */
	private void readSpriteData(String fileName) {
		try {
			DataInputStream stream = ResourceLoader.openStream(fileName);
			byte count = stream.readByte();
			byte fieldCount = stream.readByte();
			this.spriteData = new byte[count][fieldCount];
			this.girlCount = 0;
			this.savedCount = 0;
			for (byte row = 0; row < count; row++) {
				for (byte field = 0; field < fieldCount; field++)
					this.spriteData[row][field] = stream.readByte();
				// Type 0 rows are the girls. girlCount is the target that savedCount is compared
				// against.
				if (this.spriteData[row][0] == 0)
					this.girlCount++;
				// Kinds 5 and 7 are stored as 1 and 3, so a type 9 or 10 sprite with kind 5 starts
				// in direction 1 and one with kind 7 starts in direction 3.
				if (this.spriteData[row][3] == 5)
					this.spriteData[row][3] = 1;
				if (this.spriteData[row][3] == 7)
					this.spriteData[row][3] = 3;
			}
			stream.close();
		} catch (Exception exception) {
			System.out.println("loadSprite err:" + exception + ",fileName="
					+ fileName);
		}
	}

	/**
	 * Uses three image slots. Types 9 and 1 share slot 1 with the man image, types 10 and 2 share
	 * slot 2 with the mother image, and type 0 uses slot 0; each slot is loaded at most once per
	 * level.
	 */
	private void loadSpriteImages() {
		if (this.spriteData != null) {
			this.spriteImages = null;
			this.spriteImages = new Image[3];
			for (byte i = 0; i < this.spriteData.length; i++)
				if (this.spriteImages[1] == null
						&& this.spriteData[i][0] == 9)
					this.spriteImages[1] = ResourceLoader.loadImage(this.spriteNames[1] + ".png");
				else if (this.spriteImages[2] == null
						&& this.spriteData[i][0] == 10)
					this.spriteImages[2] = ResourceLoader.loadImage(this.spriteNames[2] + ".png");
				else if (this.spriteData[i][0] != 9
						&& this.spriteData[i][0] != 10
						&& this.spriteImages[this.spriteData[i][0]] == null)
					this.spriteImages[this.spriteData[i][0]] = ResourceLoader.loadImage(this.spriteNames[this.spriteData[i][0]] + ".png");
		}
	}

	/**
	 * Builds one Sprite per data row. The pixel position is the map origin plus cell size times
	 * the cell index plus the map offset, so origin 0, cell width 16, offset 4 and column 2 give x
	 * = 36; types 9 and 10 start moving in their kind's direction, and every other type starts
	 * still with -1.
	 */
	private void createSprites() {
		if (this.spriteData != null) {
			this.sprites = null;
			this.sprites = new Sprite[this.spriteData.length];
			for (byte i = 0; i < this.spriteData.length; i++) {
				byte type = this.spriteData[i][0];
				if (type == 9)
					this.sprites[i] = new Sprite(this.spriteImages, type, this.spriteNames[1] + ".bin");
				else if (type == 10)
					this.sprites[i] = new Sprite(this.spriteImages, type, this.spriteNames[2] + ".bin");
				else
					this.sprites[i] = new Sprite(this.spriteImages, type, this.spriteNames[type] + ".bin");
				this.sprites[i].setPosition(this.spriteData[i][1],
						this.spriteData[i][2]);
				this.sprites[i].x = (this.gameMap.originX + this.gameMap.cellWidth
						* this.spriteData[i][2] + this.gameMap.offsetX);
				this.sprites[i].y = (this.gameMap.originY + this.gameMap.cellHeight
						* this.spriteData[i][1] + this.gameMap.offsetY);
				this.sprites[i].kind = this.spriteData[i][3];
				if (type == 9 || type == 10)
					this.sprites[i].setDirection(this.spriteData[i][3]);
				else
					this.sprites[i].setDirection((byte) -1);
				this.sprites[i].animSpeed = 3;
				// com.bin is read once into a static field and then shared by every sprite on
				// every level.
				if (Sprite.commonData == null)
					Sprite.commonData = this.sprites[i].loadData("com.bin");
				this.sprites[i].sharedData = Sprite.commonData;
			}
		}
	}

	/**
	 * Creates the 19 item sprites, each with kind equal to its index, and hands them to the map.
	 * other.png and gold.png are loaded only while tileImages is null, which releaseGame resets.
	 */
	private void createOtherSprites() {
		if (this.tileImages == null) {
			this.tileImages = new Image[2];
			this.tileImages[0] = ResourceLoader.loadImage("other.png");
			this.tileImages[1] = ResourceLoader.loadImage("gold.png");
		}
		this.otherSprites = new Sprite[19];
		for (byte i = 0; i < this.otherSprites.length; i++) {
			this.otherSprites[i] = new Sprite(this.tileImages, (byte) -1,
					"other.bin");
			this.otherSprites[i].kind = i;
			this.otherSprites[i].animSpeed = 3;
			if (Sprite.otherCommonData == null)
				Sprite.otherCommonData = this.otherSprites[i].loadData("othercom.bin");
			this.otherSprites[i].sharedData = Sprite.otherCommonData;
		}
		this.gameMap.setItems(this.otherSprites);
	}

	/**
	 * menuImages[1] is a vertical strip of labels, each height pixels high. The clip shows one
	 * label and the image is shifted up by frame times height, so frame 3 at height 13 is drawn 39
	 * px above the label slot.
	 */
	private void drawMenuItem(Graphics graphics, int centerX, int centerY, int frame, int width,
			int height) {
		int halfWidth = width >> 1;
		int halfHeight = height >> 1;
		graphics.setClip(centerX - halfWidth, centerY - halfHeight, width, height);
		graphics.drawImage(this.menuImages[1], centerX - halfWidth, centerY - frame
				* height - halfHeight, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The splash advances by frameDelay per paint, and the test fires once, on the paint where one
	 * more step would reach 1200. At 80 ms that is the 14th paint, with elapsedTime at 1120; the
	 * state then becomes the menu, so the test is not met again.
	 */
	private void drawLogo(Graphics graphics) {
		this.elapsedTime += frameDelayMs();
		if (this.elapsedTime + frameDelayMs() >= 1200L
				&& this.elapsedTime < 1200L) {
			setState((byte) 1);
			initMenuResources();
		}
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(this.logoImage, screenWidth >> 1,
				screenHeight >> 1, 3);
	}

	/**
	 * The selection marker sits at y 50 when sound is on and at y 85 when it is off, beside the
	 * two option labels.
	 */
	private void drawSoundSettings(Graphics graphics) {
		graphics.setFont(this.font);
		graphics.setColor(255, 255, 255);
		graphics.drawString("声音设置", 45, 20, 20);
		if (this.settingsImage == null)
			this.settingsImage = ResourceLoader.loadImage("set.png");
		graphics.drawImage(this.settingsImage, 40,
				40 + (soundEnabled ? 10 : 45), 20);
		graphics.drawString("开", 60, 50, 20);
		graphics.drawString("关", 60, 90, 20);
	}

	/**
	 * Draws at most visibleLines lines starting at scrollTopIndex, shifted by scrollY. The clip
	 * cuts partial lines at the window edges.
	 */
	private void drawScrollText(Graphics graphics) {
		graphics.setFont(this.font);
		graphics.setColor(255, 255, 255);
		graphics.setClip(this.scrollX, this.scrollStartY - 1,
				this.scrollWidth, this.scrollHeight + 1);
		for (int i = 0; i < this.visibleLines
				&& i + this.scrollTopIndex < this.scrollLines.length; i++)
			if (this.scrollLines[i + this.scrollTopIndex] != null)
				graphics.drawString(this.scrollLines[i + this.scrollTopIndex],
						this.scrollX, this.scrollY + (this.lineHeight + this.lineSpacing) * i,
						20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Paints one of three pages, starting y so that six lines are centred and then moved up 12 px.
	 */
	private void drawAbout(Graphics graphics) {
		graphics.setColor(255, 255, 255);
		graphics.setFont(this.font);
		byte lineHeight = this.fontHeight;
		int y = (screenHeight - lineHeight * 6) / 2 - 12;
		if (this.aboutPage == 0) {
			graphics.drawString("游戏名称: ", 25, y, 0);
			y += lineHeight;
			graphics.drawString("逃命比基尼", 25, y, 0);
			y += lineHeight;
			graphics.drawString("发行商: ", 25, y, 0);
			y += lineHeight;
			graphics.drawString("示例网络科", 25, y, 0);
			y += lineHeight;
			graphics.drawString("技发展", 25, y, 0);
			y += lineHeight;
			graphics.drawString("有限公司", 25, y, 0);
		} else if (this.aboutPage == 1) {
			graphics.drawString("提供商:", 25, y, 0);
			y += lineHeight;
			graphics.drawString("示例提供商", 25, y, 0);
			y += lineHeight;
			graphics.drawString("客服电话: ", 25, y, 0);
			y += lineHeight;
			graphics.drawString("010-55550100", 25, y, 0);
			y += lineHeight;
			graphics.drawString("客服邮箱: ", 25, y, 0);
			y += lineHeight;
			graphics.drawString("support.demo", 25, y, 0);
		} else if (this.aboutPage == 2) {
			graphics.drawString("@mail.example", 25, y, 0);
			y += lineHeight;
			graphics.drawString("容量:", 25, y, 0);
			y += lineHeight;
			graphics.drawString("75KB", 25, y, 0);
			y += lineHeight;
			graphics.drawString("版本号:", 25, y, 0);
			y += lineHeight;
			graphics.drawString("1.0", 25, y, 0);
		}
		// Keys are read here inside paint, once per painted frame. Back returns to the menu and
		// resets the page, and the two paging keys cycle through pages 0 to 2.
		if (consumeKey(2)) {
			setState((byte) 1);
			this.aboutPage = 0;
		} else if (consumeKey(16))
			this.aboutPage = (--this.aboutPage + 3) % 3;
		else if (consumeKey(15))
			this.aboutPage = ++this.aboutPage % 3;
	}

	/**
	 * Stacks the header, the tiled body and the footer, centred on screen, and returns the body
	 * top. The body holds the lines plus two blank rows, so a 12 px font with one line gives 13
	 * times 3, which is 39 px.
	 */
	private int drawDialog(Graphics graphics, int style, String[] lines,
			String title) {
		if (dialogImages == null)
			dialogImages = ResourceLoader.loadImages(windowImageNames);
		graphics.setFont(this.font);
		byte textHeight;
		int bodyHeight = ((textHeight = (byte) this.font.getHeight()) + 1) * (lines.length + 2);
		// The shift binds after the subtractions, so the whole free height is halved before the
		// frame moves down 5 px.
		int top = screenHeight - dialogImages[windowIndexTable[style][0]].getHeight()
				- dialogImages[windowIndexTable[style][1]].getHeight() - bodyHeight >> 1;
		top += 5;
		int headerX = screenWidth
				- dialogImages[windowIndexTable[style][0]].getWidth() >> 1;
		graphics.drawImage(dialogImages[windowIndexTable[style][0]], headerX, top,
				20);
		if (title != null && title.length() > 0) {
			int titleX = screenWidth - this.font.stringWidth(title) >> 1;
			graphics.setColor(35, 84, 163);
			graphics.drawString(title, titleX, top
					+ (dialogImages[windowIndexTable[style][0]].getHeight() - textHeight)
					/ 2, 20);
		}
		int bodyTop;
		int rowY = bodyTop = top + dialogImages[windowIndexTable[style][0]].getHeight();
		int bodyX = screenWidth
				- dialogImages[windowIndexTable[style][2]].getWidth() >> 1;
		graphics.setClip(0, bodyTop, screenWidth, bodyHeight);
		// tile the body image down to the full body height
		for (; rowY - bodyTop < bodyHeight; rowY += dialogImages[windowIndexTable[style][2]]
				.getHeight())
			graphics.drawImage(dialogImages[windowIndexTable[style][2]], bodyX,
					rowY, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(dialogImages[windowIndexTable[style][1]], screenWidth >> 1,
				bodyTop + bodyHeight - 5, 17);
		graphics.setColor(255, 0, 0);
		// The exit dialog state covers the frame with a solid fill, yes and no labels and the
		// promo lines.
		if (this.state == 11) {
			graphics.setColor(109, 207, 246);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			graphics.drawString("是", 10, screenHeight - 20, 17);
			graphics.drawString("否", screenWidth - 10, screenHeight - 20,
					17);
			graphics.setColor(0);
			drawMenuText(graphics, promoText);
		}
		// Text starts 15 px right of the body image and one body tile below the body top.
		bodyX += 15;
		int textY = bodyTop + dialogImages[windowIndexTable[style][2]].getHeight();
		for (int i = 0; lines != null && i < lines.length; i++) {
			graphics.drawString(lines[i], bodyX, textY, 20);
			textY += textHeight + 1;
		}
		return bodyTop;
	}

	/**
	 * Asks the platform to open the game site. Whether or not that request succeeds, the midlet
	 * then quits and the game resources are dropped.
	 */
	private void openWapSite() {
		try {
			if (this.gameMidlet.platformRequest("http://wap.game-site.example")) {
				exitGame();
				System.out.println("dddddddddddddd");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			GameMidlet.quit();
			this.menuImages = null;
			releaseGame();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * A missing record is created as "1", so a first run starts with one chance, and any store or
	 * parse error gives 0.
	 */
	private int loadTryTimes() {
		try {
			this.recordStore.open("TryTimes");
			if (!this.recordStore.exists(1))
				this.recordStore.set(1, "1");
			String s = this.recordStore.get(1);
			this.recordStore.close();
			return Integer.parseInt(s);
		} catch (Exception exception) {
			return 0;
		}
	}

	private void saveTryTimes(int times) {
		try {
			this.recordStore.open("TryTimes");
			this.recordStore.set(1, String.valueOf(times));
			this.recordStore.close();
		} catch (Exception exception) {
			return;
		}
	}

	private void drawMenuText(Graphics graphics, String[] lines) {
		if (this.state == 11) {
			if (lines == null)
				return;
			graphics.setFont(this.font);
			int y = screenHeight - (this.font.getHeight() + 1) * lines.length - 10 >> 1;
			graphics.setColor(0);
			for (int i = 0; i < lines.length; i++) {
				graphics.drawString(lines[i], screenWidth / 2, y, 17);
				y += this.font.getHeight() + 1;
			}
		} else if (lines == null)
			return;
		else {
			graphics.setFont(this.font);
			int y = 10;
			graphics.setColor(0);
			if (this.pageCount == 1) {
				for (int i = 0; i < lines.length; i++) {
					graphics.drawString(
							lines[this.infoPage * 6 + i], screenWidth / 2,
							y + 20, 17);
					y += this.fontHeight;
				}
			} else if (this.pageCount > 1) {
				if (this.infoPage != this.pageCount - 1) {
					for (int i = 0; i < 6; i++) {
						graphics.drawString(
								(lines[this.infoPage * 6 + i]),
								screenWidth / 2, y, 17);
						y += this.fontHeight;
					}
				} else if (this.infoPage == this.pageCount - 1) {
					for (int i = 0; i < lines.length
							- 6 * this.infoPage; i++) {
						graphics.drawString(
								(lines[this.infoPage * 6 + i]),
								screenWidth / 2, y, 17);
						y += this.fontHeight;
					}
				}
			}
		}
	}

	private void updateShop() {
		// A pending result box takes the first soft key press, saves stock and chances, and resets
		// the cursor. consumeKey clears that key, so the same press is not reused by the checks
		// below.
		if (this.purchasePending && (consumeKey(0) || consumeKey(2))) {
			this.purchasePending = false;
			this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
					this.shoeItems, this.freezeItems);
			saveTryTimes(this.tryTimes);
			menuCursor = 0;
		}
		// The paging keys move the cursor with wraparound and restart the description marquee from
		// the beginning.
		if (consumeKey(16)) {
			scrollOffset = 0;
			menuCursor = --menuCursor < 0 ? 5 : menuCursor;
		} else if (consumeKey(15)) {
			scrollOffset = 0;
			menuCursor = ++menuCursor > 5 ? 0 : menuCursor;
		} else if (consumeKey(2)) {
			this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
					this.shoeItems, this.freezeItems);
			saveTryTimes(this.tryTimes);
			if (this.shopFromPlay) {
				if (soundEnabled && this.music != null) {
					playBgMusic();
					this.music.play(true);
				} else if (soundEnabled && this.music == null)
					playBgMusic();
				setState((byte) 10);
				this.shopFromPlay = false;
			} else
				setState((byte) 1);
			menuCursor = 0;
		} else if (consumeKey(0))
			switch (menuCursor) {
			// Row 0 opens the coin top-up. Rows 1 to 5 spend itemPrices[menuCursor] coins when
			// affordable and show the result box either way, so with 1600 coins, row 1 leaves 100
			// coins and adds three chances.
			case 0:
				setState((byte) 16);
				break;
			case 1:
				this.purchasePending = true;
				// Chances bought here are saved when the result box or the shop closes, while the
				// item rows below save at once.
				if (this.coins >= this.itemPrices[menuCursor]) {
					this.coins -= this.itemPrices[menuCursor];
					this.tryTimes += 3;
					this.purchaseOk = true;
				} else
					this.purchaseOk = false;
				break;
			case 2:
				this.purchasePending = true;
				if (this.coins >= this.itemPrices[menuCursor]) {
					this.coins -= this.itemPrices[menuCursor];
					this.clockItems++;
					this.purchaseOk = true;
					this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
							this.shoeItems, this.freezeItems);
				} else
					this.purchaseOk = false;
				break;
			case 3:
				this.purchasePending = true;
				if (this.coins >= this.itemPrices[menuCursor]) {
					this.coins -= this.itemPrices[menuCursor];
					this.alarmItems++;
					this.purchaseOk = true;
					this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
							this.shoeItems, this.freezeItems);
				} else
					this.purchaseOk = false;
				break;
			case 4:
				this.purchasePending = true;
				if (this.coins >= this.itemPrices[menuCursor]) {
					this.coins -= this.itemPrices[menuCursor];
					this.shoeItems++;
					this.purchaseOk = true;
					this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
							this.shoeItems, this.freezeItems);
				} else
					this.purchaseOk = false;
				break;
			case 5:
				this.purchasePending = true;
				if (this.coins >= this.itemPrices[menuCursor]) {
					this.coins -= this.itemPrices[menuCursor];
					this.freezeItems++;
					this.purchaseOk = true;
					this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
							this.shoeItems, this.freezeItems);
				} else
					this.purchaseOk = false;
			}
	}

	/**
	 * labels is a strip of four labels, and frame picks one, clipped to the button height and
	 * drawn 10 px inside the button. Screens use frame 1 on the left button, 2 on the right and 3
	 * on the dark screen.
	 */
	private static void drawButton(Graphics graphics, Image image, Image labels,
			int frame, int x, int y) {
		int labelHeight = labels.getHeight() / 4;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(image, x, y, 20);
		graphics.setClip(x + 10, y, labels.getWidth(), buttonHeight);
		graphics.drawImage(labels, x + 10, y - frame * labelHeight, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws a filled triangle of six lines with its tip 12 px from (x, y): direction 4 points
	 * left, 8 right, 16 up and 32 down. Since i * 3 / 3 equals i, each line is 2i + 1 px long.
	 */
	private static void drawArrow(Graphics graphics, int x, int y, int color, int direction) {
		graphics.setColor(color);
		for (int i = 0; i < 6; i++)
			switch (direction) {
			case 4:
				graphics
						.drawLine(x - 12 + i, y - i * 3 / 3,
								x - 12 + i, y + i * 3 / 3);
				break;
			case 8:
				graphics
						.drawLine(x + 12 - i, y - i * 3 / 3,
								x + 12 - i, y + i * 3 / 3);
				break;
			case 16:
				graphics
						.drawLine(x - i * 3 / 3, y - 12 + i, x + i
								* 3 / 3, y - 12 + i);
				break;
			case 32:
				graphics
						.drawLine(x - i * 3 / 3, y + 12 - i, x + i
								* 3 / 3, y + 12 - i);
			}
	}

	/**
	 * Adds 5 to the shared offset on each call and wraps it once it passes three screen widths,
	 * 384 px here. Text starts at x minus the offset, so with x equal to screenWidth it enters
	 * from the right edge; in play the band is not filled, which leaves the map visible behind it.
	 */
	private final void drawMarquee(Graphics graphics, String text, int x, int y) {
		graphics.setClip(30, y, screenWidth - 60, this.fontHeight);
		if (this.state != 10) {
			graphics.setColor(109, 207, 246);
			graphics.fillRect(30, y, screenWidth - 60, this.fontHeight);
		}
		scrollOffset = (scrollOffset += 5) > screenWidth * 3 ? 0 : scrollOffset;
		int textX = x - scrollOffset;
		graphics.setColor(0);
		graphics.drawString(text, textX, y, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Wraps by a fixed count of width / charWidth characters per line and frames the text with
	 * four rectangles. A width of 88 and charWidth of 12 give 7 characters per line, so 30
	 * characters make 4 full lines and a fifth line with 2.
	 */
	private final void drawTextBox(Graphics graphics, String text, int color, int width, int x, int y) {
		int charsPerLine = width / this.charWidth;
		int fullLines = text.length() / charsPerLine;
		int rest = text.length() % charsPerLine;
		int extraLine = 0;
		if (rest != 0)
			extraLine = 1;
		graphics.setColor(109, 207, 246);
		graphics.fillRect(x - 10, y - 10, width + 20, this.fontHeight
				* (fullLines + extraLine) + 20);
		graphics.setColor(156, 30, 155);
		graphics.drawRect(x - 20, y - 20, 10, this.fontHeight
				* (fullLines + extraLine) + 40);
		graphics.drawRect(x + width + 10, y - 20, 10, this.fontHeight
				* (fullLines + extraLine) + 40);
		graphics.drawRect(x - 20, y - 20, width + 40, 10);
		graphics.drawRect(x - 20, (y + this.fontHeight * (fullLines + extraLine) + 10), width + 40, 10);
		graphics.setColor(color);
		graphics.setFont(this.font);
		for (int i = 0; i < fullLines * charsPerLine; i += charsPerLine)
			graphics.drawSubstring(text, i, charsPerLine, x, (y - scrollOffset
					+ (i / charsPerLine) * this.fontHeight), 20);
		if (rest != 0)
			graphics.drawSubstring(text, fullLines * charsPerLine, rest, x, (y - scrollOffset
					+ fullLines * this.fontHeight), 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The paging keys cycle the three top-up options, and back saves stock and returns to the
	 * shop. The left soft key raises purchaseRequested and moves to the sending screen, which acts
	 * on that flag.
	 */
	private void updateRecharge() {
		if (consumeKey(16)) {
			menuSelect = --menuSelect < 0 ? 2 : menuSelect;
		} else if (consumeKey(15)) {
			menuSelect = ++menuSelect > 2 ? 0 : menuSelect;
		} else if (consumeKey(2)) {
			setState((byte) 3);
			this.recordStore.saveItems(this.coins, this.clockItems, this.alarmItems,
					this.shoeItems, this.freezeItems);
			menuSelect = 0;
		} else if (consumeKey(0)) {
			this.purchaseRequested = true;
			setState((byte) 13);
		}
	}

	private static void drawDarkBackground(Graphics graphics) {
		graphics.setColor(56, 45, 23);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * daoju.png shows five item icons stacked in equal fifths. Each count is drawn beside its row
	 * in the order clock, freeze, alarm, shoe, chances.
	 */
	private void drawItems(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		try {
			if (this.itemImage == null)
				this.itemImage = ResourceLoader.loadImage("daoju.png");
			this.itemWidth = this.itemImage.getWidth();
			this.itemHeight = this.itemImage.getHeight();
			graphics.drawImage(this.itemImage, 5, 10, 20);
			drawNumber(graphics, 5 + this.itemWidth + 5, 10, this.clockItems);
			drawNumber(graphics, 5 + this.itemWidth + 5, 10
					+ this.itemHeight / 5, this.freezeItems);
			drawNumber(graphics, 5 + this.itemWidth + 5, 10
					+ this.itemHeight / 5 * 2, this.alarmItems);
			drawNumber(graphics, 5 + this.itemWidth + 5, 10
					+ this.itemHeight / 5 * 3, this.shoeItems);
			drawNumber(graphics, 5 + this.itemWidth + 5, 10
					+ this.itemHeight / 5 * 4, this.tryTimes);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * num.png holds the digits 0 to 9 side by side, and each digit is shown by clipping to one
	 * cell and shifting the image left by digit times the cell width. With 7 px digits, 27 draws
	 * '2' shifted 14 px and '7' shifted 49 px; a minus sign makes parseInt throw, and the catch
	 * prints it.
	 */
	private void drawNumber(Graphics graphics, int x, int y, int value) {
		try {
			if (this.numberImage == null)
				this.numberImage = ResourceLoader.loadImage("num.png");
			String digits = String.valueOf(value);
			int digitWidth = this.numberImage.getWidth() / 10;
			int digitHeight = this.numberImage.getHeight();
			for (int i = 0; i < digits.length(); i++) {
				drawImageClip(graphics, this.numberImage, x, y - 1, digitWidth,
						digitHeight, -digitWidth
								* Integer.parseInt(digits.substring(i,
										i + 1)), 0);
				x += digitWidth;
			}
		} catch (Exception exception) {
			System.out.println("drawNumberLevel err:" + exception);
		}
	}

	private static void drawImageClip(Graphics graphics, Image image, int x, int y, int width, int height, int offsetX, int offsetY) {
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x + offsetX, y + offsetY, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Loads the button and menu images only when absent and refreshes the static button size that
	 * every screen's button layout uses.
	 */
	private void initMenuResources() {
		try {
			if (this.buttonBgImage == null)
				this.buttonBgImage = ResourceLoader.loadImage("buttonzi.png");
			if (this.buttonImage == null)
				this.buttonImage = ResourceLoader.loadImage("button2.png");
			buttonWidth = this.buttonImage.getWidth();
			buttonHeight = this.buttonImage.getHeight();
			if (this.menuImages == null)
				this.menuImages = ResourceLoader.loadImages(this.menuImageNames);
			// Each menuOrder value is both the label frame in menuImages[1] and the action code
			// handled in updateMenu.
			this.menuOrder = new int[] { 0, 9, 1, 4, 3, 5, 6 };
			this.menuIndex = 0;
		} catch (Exception exception) {
			System.out.println("initMenuResource err:" + exception + ",sin = "
					+ 1);
			exception.printStackTrace();
		}
	}

	/**
	 * Keeps the first Graphics it receives for the line wrapping done by loadScrollText.
	 */
	private void drawMenu(Graphics graphics) {
		try {
			if (this.graphicsContext == null)
				this.graphicsContext = graphics;
			if (this.menuImages == null)
				initMenuResources();
			int centerX = screenWidth / 2;
			int itemY = screenHeight - 20;
			graphics.drawImage(this.menuImages[0], screenWidth / 2,
					screenHeight / 2, 3);
			drawMenuItem(graphics, centerX, itemY, this.menuOrder[this.menuIndex], 52, 13);
			// The side arrows pulse: menuAnimFrame runs 0 to 3, and on 3 they sit 5 px nearer the
			// centre, at plus or minus 34 instead of 39 with a 12 px character width.
			this.menuAnimFrame = ++this.menuAnimFrame > 3 ? 0
					: this.menuAnimFrame;
			if (this.menuAnimFrame == 3) {
				graphics.drawImage(this.menuImages[2], centerX - 2 * this.charWidth
						- 10, itemY, 3);
				graphics.drawImage(this.menuImages[3], centerX + 2 * this.charWidth
						+ 10, itemY, 3);
			} else {
				graphics.drawImage(this.menuImages[2], centerX - 2 * this.charWidth
						- 15, itemY, 3);
				graphics.drawImage(this.menuImages[3], centerX + 2 * this.charWidth
						+ 15, itemY, 3);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Applies a finished payment once. payState 1 grants the reward for priceTier and any other
	 * positive value records failure; setting payState back to 0 keeps the reward from repeating,
	 * and after more than 20 frames the screen moves on.
	 */
	private void updateResult() {
		scrollOffset = 0;
		if (this.payState > 0) {
			if (this.payState == 1) {
				if (this.priceTier == 1) {
					this.coins += 1000;
					this.resultIndex = 0;
				} else if (this.priceTier == 2) {
					this.coins += 2200;
					this.resultIndex = 1;
				} else if (this.priceTier == 3) {
					this.coins += 3500;
					this.resultIndex = 2;
				} else if (this.priceTier == 4) {
					this.coins += 1500;
					this.tryTimes += 3;
					this.resultIndex = 4;
				}
				this.purchaseSucceeded = true;
			} else if (this.payState > 0) {
				this.purchaseSucceeded = false;
				this.resultIndex = 3;
			}
			this.pendingResult = true;
			this.payState = (byte) 0;
		}
		if (this.pendingResult && ++resultTimer > 20) {
			// A bundle bought from the chances screen leads straight back into play. Success
			// spends one of the new chances and loads the current level, while failure resets
			// progress and goes to the menu.
			if (this.closeAfterBuy) {
				this.closeAfterBuy = false;
				if (!this.purchaseSucceeded) {
					this.level = (byte) 0;
					this.levelStep = (byte) 1;
					setState((byte) 1);
				} else {
					this.frameCounter = 0;
					setState((byte) 9);
					this.tryTimes--;
					// Raises levelStep past the current checkpoint so loading does not stop at the
					// score screen again. Level 10 with levelStep 2 moves it to 3, and 10 no
					// longer equals 15.
					if (this.levelStep < this.level / 5 + 1
							&& this.level <= 30)
						this.levelStep++;
				}
			} else
				setState((byte) 3);
			resultTimer = 0;
			this.pendingResult = false;
		}
	}

	/**
	 * Moves only the roaming types 9 and 10, 2 px per frame toward the pixel centre of their
	 * current cell. Within 3 px of it, the cell, exit and contact rules apply and the sprite tries
	 * the next cell; when the edge, a wall or checkCollision blocks, it turns around, so roamers
	 * pace back and forth.
	 */
	private void updateSpriteMovement() {
		if (this.sprites != null && !this.timeUp && !this.gameFailed
				&& !this.gameWon) {
			for (byte i = 0; i < this.sprites.length; i++) {
				if (this.sprites[i].type == 9 || this.sprites[i].type == 10) {
					int targetX = (this.gameMap.originX + this.gameMap.cellWidth
							* this.sprites[i].col + this.gameMap.offsetX);
					int targetY = (this.gameMap.originY + this.gameMap.cellHeight
							* this.sprites[i].row + this.gameMap.offsetY);
					// Direction 0 moves down with growing y, 1 up, 2 left and 3 right, and
					// negative values mean standing still. Each step is clamped so it never passes
					// the target.
					if (this.sprites[i].active && this.sprites[i].direction >= 0)
						switch (this.sprites[i].direction) {
						case 0:
							this.sprites[i].y += 2;
							if (this.sprites[i].y > targetY)
								this.sprites[i].y = targetY;
							break;
						case 1:
							this.sprites[i].y -= 2;
							if (this.sprites[i].y < targetY)
								this.sprites[i].y = targetY;
							break;
						case 2:
							this.sprites[i].x -= 2;
							if (this.sprites[i].x < targetX)
								this.sprites[i].x = targetX;
							break;
						case 3:
							this.sprites[i].x += 2;
							if (this.sprites[i].x > targetX)
								this.sprites[i].x = targetX;
						}
					if (this.sprites[i].active
							&& this.sprites[i].direction >= 0
							&& Math.abs(this.sprites[i].x - targetX) <= 3
							&& Math.abs(this.sprites[i].y - targetY) <= 3) {
						// A type 2 cell stops a roamer that has taken at least one step, a type 3
						// cell clears the cell and removes the sprite, and a type 4 cell removes
						// it.
						switch (this.gameMap.cellTypes[(this.sprites[i].row)]
								[(this.sprites[i].col)]) {
						case 2:
							if (this.sprites[i].steps > 0)
								this.sprites[i].setDirection((byte) -5);
							break;
						case 3:
							this.gameMap.setCell(this.sprites[i].row, this.sprites[i].col);
							this.sprites[i].deactivate();
							if (this.sprites[i].type == 0)
								onGirlLost();
							break;
						case 4:
							this.sprites[i].deactivate();
							if (this.sprites[i].type == 0)
								onGirlLost();
						}
						// An exit is matched in column 0 of exits by side: 4 bottom, 2 top, 1 left
						// and 3 right, the same side codes the walls use.
						if (this.gameMap.exits != null && this.sprites[i].active
								&& this.sprites[i].direction >= 0) {
							boolean reachedExit = false;
							switch (this.sprites[i].direction) {
							case 0:
								if (this.sprites[i].row == this.gameMap.rows
										- 1
										&& containsValue(
												this.gameMap.exits,
												(byte) 4,
												(byte) 0))
									reachedExit = true;
								break;
							case 1:
								if (this.sprites[i].row == 0
										&& containsValue(
												this.gameMap.exits,
												(byte) 2,
												(byte) 0))
									reachedExit = true;
								break;
							case 2:
								if (this.sprites[i].col == 0
										&& containsValue(
												this.gameMap.exits,
												(byte) 1,
												(byte) 0))
									reachedExit = true;
								break;
							case 3:
								if (this.sprites[i].col == this.gameMap.cols
										- 1
										&& containsValue(
												this.gameMap.exits,
												(byte) 3,
												(byte) 0))
									reachedExit = true;
							}
							if (reachedExit && this.sprites[i].type == 0)
								onGirlLost();
						}
						// Contact is checked in pairs (0,1) and (0,9) within 3 px on both axes.
						// Only the type 0 member is removed, and each meeting is reported to
						// onGirlLost once per pass of the outer loop.
						for (byte j = 0; j < this.sprites.length; j++)
							if (this.sprites[j].active
									&& i != j
									&& ((this.sprites[j].type == 1 && this.sprites[i].type == 0)
											|| (this.sprites[i].type == 1 && this.sprites[j].type == 0)
											|| (this.sprites[i].type == 9 && this.sprites[j].type == 0) || (this.sprites[i].type == 0 && this.sprites[j].type == 9))
									&& Math.abs(this.sprites[j].x
											- this.sprites[i].x) <= 3
									&& Math.abs(this.sprites[j].y
											- this.sprites[i].y) <= 3) {
								if (this.sprites[i].type == 0)
									this.sprites[i].deactivate();
								if (this.sprites[j].type == 0)
									this.sprites[j].deactivate();
								onGirlLost();
							}
						if (this.sprites[i].active && this.sprites[i].direction >= 0) {
							switch (this.sprites[i].direction) {
							case 0:
								// A wall value with absolute value 4 closes a cell's bottom side,
								// 2 its top, 1 its left and 3 its right, so leaving downward is
								// blocked by this cell's 4 or the lower cell's 2. When nothing
								// blocks, the row advances and the slide continues toward the new
								// cell on the next frame.
								if (this.sprites[i].row != this.gameMap.rows
										- 1
										&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 4
										&& Math.abs(this.gameMap.walls[this.sprites[i].row + 1][this.sprites[i].col]) != 2)
									if (checkCollision(this.sprites,
											this.sprites[i].x,
											this.sprites[i].y
													+ this.gameMap.cellHeight, i,
											this.sprites[i].row + 1,
											this.sprites[i].col))
										this.sprites[i].setDirection((byte) 1);
									else {
										this.sprites[i].row++;
										this.sprites[i].steps++;
									}
								else
									this.sprites[i].setDirection((byte) 1);
								break;
							case 1:
								if (this.sprites[i].row != 0
										&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 2
										&& Math.abs(this.gameMap.walls[this.sprites[i].row - 1][this.sprites[i].col]) != 4)
									if (checkCollision(this.sprites,
											this.sprites[i].x,
											this.sprites[i].y
													- this.gameMap.cellHeight, i,
											this.sprites[i].row - 1,
											this.sprites[i].col))
										this.sprites[i].setDirection((byte) 0);
									else {
										this.sprites[i].row--;
										this.sprites[i].steps++;
									}
								else
									this.sprites[i].setDirection((byte) 0);
								break;
							case 2:
								if (this.sprites[i].col != 0
										&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 1
										&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col - 1]) != 3)
									if (checkCollision(this.sprites,
											this.sprites[i].x
													- this.gameMap.cellWidth,
											this.sprites[i].y, i,
											this.sprites[i].row,
											this.sprites[i].col - 1))
										this.sprites[i].setDirection((byte) 3);
									else {
										this.sprites[i].col--;
										this.sprites[i].steps++;
									}
								else
									this.sprites[i].setDirection((byte) 3);
								break;
							case 3:
								if (this.sprites[i].col != this.gameMap.cols
										- 1
										&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 3
										&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col + 1]) != 1)
									if (checkCollision(this.sprites,
											this.sprites[i].x
													+ this.gameMap.cellWidth,
											this.sprites[i].y, i,
											this.sprites[i].row,
											this.sprites[i].col + 1))
										this.sprites[i].setDirection((byte) 2);
									else {
										this.sprites[i].col++;
										this.sprites[i].steps++;
									}
								else
									this.sprites[i].setDirection((byte) 2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Push version used after a shoe, which sets the direction even while sprites are still
	 * moving. The loop stops at the first type 9 or 10 entry, so only sprites listed before any
	 * roamer are driven.
	 */
	private void moveSprites(byte direction) {
		if (this.sprites != null && !this.timeUp && !this.gameFailed
				&& !this.gameWon && this.pushMode) {
			for (byte i = 0; i < this.sprites.length; i++) {
				if (this.sprites[i].type == 9 || this.sprites[i].type == 10)
					break;
				if (this.sprites[i].active)
					this.sprites[i].setDirection(direction);
			}

		}
	}

	/**
	 * Puts every sprite exactly on its cell's pixel position, dropping any part-way slide before a
	 * freeze or a shoe changes directions.
	 */
	private void snapToGrid() {
		for (int i = 0; i < this.sprites.length; i++) {
			int targetX = (this.gameMap.originX + this.gameMap.cellWidth
					* this.sprites[i].col + this.gameMap.offsetX);
			int targetY = (this.gameMap.originY + this.gameMap.cellHeight
					* this.sprites[i].row + this.gameMap.offsetY);
			if (this.sprites[i].x < targetX
					|| this.sprites[i].x > targetX)
				this.sprites[i].x = targetX;
			if (this.sprites[i].y < targetY
					|| this.sprites[i].y > targetY)
				this.sprites[i].y = targetY;
		}
	}

	/**
	 * Drops the menu images and menuOrder while a level runs. drawMenu and updateMenu reload them
	 * through initMenuResources when they are needed.
	 */
	private void releaseMenuResources() {
		if (this.menuImages != null) {
			for (int i = 0; i < this.menuImages.length; i++)
				this.menuImages[i] = null;
			this.menuImages = null;
		}
		this.menuOrder = null;
		this.settingsImage = null;
	}

	private void drawTip(Graphics graphics, String[] lines, int start, int y,
			int color, int pageSize) {
		if (this.arrowImages == null)
			this.arrowImages = ResourceLoader.loadImages(this.arrowImageNames);
		if (lines == null)
			return;
		int first = start / pageSize * pageSize;
		graphics.setColor(8900095);
		graphics.fillRect(0, y - 10, screenWidth, (lines.length
				* this.fontHeight + 15));
		graphics.setColor(color);
		for (int i = 0; i + first < lines.length
				&& i < pageSize; i++) {
			graphics.drawString(lines[i + first], 15, y,
					20);
			y += this.fontHeight;
		}
		if (start >= pageSize)
			graphics.drawImage(this.arrowImages[0],
					screenWidth >> 1, y, 17);
		if (first + pageSize < lines.length)
			graphics.drawImage(this.arrowImages[1],
					screenWidth >> 1, screenHeight - 36, 17);
	}

	/**
	 * Moves one page at a time within the text. The range test comes first in each condition, so
	 * the key is read only when the move is possible.
	 */
	private void scrollTip(String[] lines, int pageSize) {
		if (lines != null)
			if (this.tipScroll + pageSize < lines.length
					&& consumeKey(15))
				this.tipScroll += pageSize;
			else if (this.tipScroll - pageSize >= 0
					&& consumeKey(16))
				this.tipScroll -= pageSize;
	}

	/**
	 * Row 0 of lines is a heading, so the red bar for selected sits under line selected + 1 and is
	 * as wide as that line in wide characters. Selected 0 highlights the line at y equal to
	 * fontHeight.
	 */
	private void drawList(Graphics graphics, String[] lines, int selected) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setFont(this.font);
		graphics.setColor(16711680);
		graphics.fillRect(5, (1 + selected) * this.fontHeight, lines[selected + 1]
				.length()
				* this.charWidth, this.fontHeight);
		graphics.setColor(0);
		for (int i = 0; i < lines.length; i++)
			graphics.drawString(lines[i], 5,
					0 + i * this.fontHeight,
					20);
	}

	/**
	 * Clears the screen, draws the current state, and catches any drawing error so the frame loop
	 * continues. A pending messages dialog is drawn afterwards, on top.
	 */
	public final void paint(Graphics graphics) {
		try {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(60, 60, 60);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setFont(this.font);
			switch (this.state) {
			case 0:
				drawLogo(graphics);
				break;
			case 1:
				drawMenu(graphics);
				break;
			// Play chances screen. The text is built by updateChances, and the arrows appear only
			// when it runs over several pages.
			case 2:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 1, 0,
						screenHeight - buttonHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						screenWidth
								- buttonWidth, screenHeight - buttonHeight);
				drawMenuText(graphics, this.infoLines);
				if (this.pageCount > 1) {
					drawArrow(graphics, screenWidth >> 1, screenHeight - 15,
							16711680, 32);
					drawArrow(graphics, screenWidth >> 1, screenHeight - 3,
							16711680, 16);
				}
				break;
			case 3:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// The rows are rebuilt on every paint from the live counts, so a purchase shows at
				// once. Row 0 is the coin heading, and menuCursor highlights row menuCursor + 1.
				this.infoLines = new String[] {
					new StringBuffer("豆币:").append(this.coins).toString(),
					"充值",
					new StringBuffer("游戏机会").append(this.tryTimes)
							.append("(1500/3次)").toString(),
					new StringBuffer("时钟:").append(this.clockItems)
							.append("(200/1个)").toString(),
					new StringBuffer("报警:").append(this.alarmItems)
							.append("个(300/1个)").toString(),
					new StringBuffer("跑鞋:").append(this.shoeItems)
							.append("(500/1个)").toString(),
					new StringBuffer("定身").append(this.freezeItems)
							.append("(500/1个)").toString() };
				drawList(graphics, this.infoLines, menuCursor);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 1, 0,
						screenHeight - buttonHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						screenWidth
								- buttonWidth, screenHeight - buttonHeight);
				drawMarquee(
						graphics,
						this.shopDescriptions[menuCursor],
						screenWidth,
						screenHeight - buttonHeight
								- this.fontHeight);
				if (menuCursor == 0)
					drawArrow(graphics, screenWidth >> 1, screenHeight - 15,
							16711680, 32);
				else if (menuCursor == 5)
					drawArrow(graphics, screenWidth >> 1, screenHeight - 3,
							16711680, 16);
				else {
					drawArrow(graphics, screenWidth >> 1, screenHeight - 15,
							16711680, 32);
					drawArrow(graphics, screenWidth >> 1, screenHeight - 3,
							16711680, 16);
				}
				// Reset so that the shared offset does not shift the box text.
				if (this.purchasePending) {
					scrollOffset = 0;
					if (this.purchaseOk)
						drawTextBox(graphics, "购买成功", 255, screenWidth - 40,
								20, 20);
					else
						drawTextBox(
								graphics,
								"购买失败,您的余额不足,为了不影响您继续玩本游戏请您及时充值.",
								255, screenWidth - 40, 20, 20);
				}
				break;
			case 4:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						screenWidth
								- buttonWidth, screenHeight - buttonHeight);
				drawScrollText(graphics);
				break;
			// Loading screen. Logic leaves this state when frameCounter reaches 12, before
			// painting, so the last painted frame has 11 and the bar width barWidth * 11 / 11 is
			// full.
			case 9: {
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(16777215);
				graphics.drawString(
						new StringBuffer("加载关卡 ").append(this.level + 1)
								.toString(), screenWidth >> 1,
						screenHeight >> 1, 17);
				int barWidth = (screenWidth << 1) / 3;
				int barX = screenWidth / 6;
				int barY = screenHeight - 30;
				graphics.setColor(230, 230, 230);
				graphics.drawRect(barX, barY, barWidth, 3);
				graphics.setColor(245, 255, 245);
				graphics.drawRect(barX - 1, barY + 1, barWidth + 2, 1);
				graphics.setColor(255, 0, 0);
				if (this.frameCounter > 30)
					this.frameCounter = 30;
				graphics.fillRect(barX, barY + 1, barWidth * this.frameCounter
						/ 11, 2);
				break;
			}
			// Draw order: backdrop, map, tip marquee, item counts, sprites, timer bar, coin gain,
			// tip box, result image, soft key strip and pause strip.
			case 10: {
				if (this.mapBackground == null)
					this.mapBackground = ResourceLoader.loadImage("mapbg.png");
				graphics.drawImage(this.mapBackground, 0, 0, 20);
				this.gameMap.drawBackground(graphics);
				this.gameMap.drawForeground(graphics);
				if (!this.gameFailed && !this.gameWon) {
					// pick a new random tip every 320 frames
					if (this.tickCounter % 320 == 0) {
						this.tipIndex = ResourceLoader.random(4);
						this.tickCounter = 0;
					}
					this.tickCounter++;
					drawMarquee(graphics, this.tips[this.tipIndex], screenWidth - 10, 5);
				}
				drawItems(graphics);
				for (byte i = 0; this.sprites != null && i < this.sprites.length; i++)
					if (this.sprites[i] != null && this.sprites[i].visible) {
						this.sprites[i].animate();
						this.sprites[i].draw(graphics);
					}
				// The timer bar sits 4 px under the map and moves up when needed so it never runs
				// off the bottom.
				int barX = (screenWidth - this.barImages[1].getWidth() >> 1);
				int barY;
				if ((barY = this.gameMap.originY + this.gameMap.cellHeight
						* this.gameMap.rows + 4) + this.barImages[1].getHeight() >= screenHeight)
					barY = screenHeight
							- this.barImages[1].getHeight();
				graphics.drawImage(this.barImages[1], barX, barY, 20);
				int fillX = barX + this.barOffsets[0];
				int fillY = barY + this.barOffsets[1];
				if (this.progress > 30000) {
					this.progress = 30000;
					this.timeUp = true;
					this.gameFailed = true;
				}
				// The fill is clipped to progress / 30000 of the frame width, so at 15000 with a
				// 100 px frame, 50 px show.
				graphics.setClip(fillX, fillY, this.progress * (this.barImages[1]
						.getWidth()) / 30000, this.barImages[0].getHeight());
				graphics.drawImage(this.barImages[0], fillX, fillY, 20);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(255, 2, 145);
				// Each gain text stays until the shared timer passes 10.
				if (this.showGain10) {
					graphics.drawString("获得10金币", screenWidth - 5,
							15, 24);
					if (++gainTimer > 10) {
						this.showGain10 = false;
						gainTimer = 0;
					}
				}
				if (this.showGain5) {
					graphics
							.drawString("获得5金币", screenWidth - 5, 15, 24);
					if (++gainTimer > 10) {
						this.showGain5 = false;
						gainTimer = 0;
					}
				}
				if (this.showGain1) {
					graphics
							.drawString("获得1金币", screenWidth - 5, 15, 24);
					if (++gainTimer > 10) {
						this.showGain1 = false;
						gainTimer = 0;
					}
				}
				// The tip box pages by tipScroll, at 8 lines per page, starting at y 50.
				if (this.hasTip)
					drawTip(graphics, this.tipLines, this.tipScroll, 50, 0, 8);
				if (this.gameFailed && this.failImage != null)
					graphics.drawImage(this.failImage, screenWidth >> 1,
							screenHeight >> 1, 3);
				if (this.gameWon && this.passImage != null)
					graphics.drawImage(this.passImage, screenWidth >> 1,
							screenHeight >> 1, 3);
				if (this.leftText != null || this.rightText != null) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, screenHeight - this.fontHeight
							- 1, screenWidth, this.fontHeight + 1);
					graphics.setColor(0);
					if (this.leftText != null)
						graphics.drawString(this.leftText, 0, screenHeight
								- this.fontHeight, 0);
					if (this.rightText != null)
						graphics.drawString(this.rightText, screenWidth,
								screenHeight - this.fontHeight, 24);
				}
				if (this.paused) {
					graphics.setColor(0, 0, 255);
					graphics.fillRect(0, screenHeight - this.fontHeight - 2 >> 1, screenWidth, this.fontHeight + 1);
					graphics.setColor(255, 255, 255);
					graphics.drawString("暂停", screenWidth >> 1, screenHeight - this.fontHeight >> 1, 17);
				}
				break;
			}
			// Checkpoint screen, which only sets and draws the labels. The score comes from the
			// messages dialog drawn after the switch.
			case 12:
				setMessage("返回菜单", 1);
				setMessage("继续", 0);
				if (this.leftText != null || this.rightText != null) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, screenHeight - this.fontHeight - 1, screenWidth, this.fontHeight + 1);
					graphics.setColor(0);
					if (this.leftText != null)
						graphics.drawString(this.leftText, 0, screenHeight - this.fontHeight, 0);
					if (this.rightText != null)
						graphics.drawString(this.rightText, screenWidth, screenHeight - this.fontHeight, 24);
				}
				break;
			// Sending screen, which updateSending leaves once payState is above 0.
			case 13:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(255, 255, 255);
				graphics.drawString("正在发送.....", screenWidth / 2 - 2 * this.charWidth, screenHeight / 2
						- this.fontHeight / 2, 20);
				break;
			case 14:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						(screenWidth
								- buttonWidth), (screenHeight - buttonHeight));
				drawSoundSettings(graphics);
				break;
			case 15:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						(screenWidth
								- buttonWidth), (screenHeight - buttonHeight));
				drawAbout(graphics);
				if (this.aboutPage == 0)
					drawArrow(graphics, screenWidth >> 1, screenHeight - 15,
							16711680, 32);
				else if (this.aboutPage == 2)
					drawArrow(graphics, screenWidth >> 1, screenHeight - 3,
							16711680, 16);
				else {
					drawArrow(graphics, screenWidth >> 1, screenHeight - 15,
							16711680, 32);
					drawArrow(graphics, screenWidth >> 1, screenHeight - 3,
							16711680, 16);
				}
				break;
			case 16:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				this.infoLines = new String[] { "选项", "1000金币", "2200金币", "3500金币" };
				drawList(graphics, this.infoLines, menuSelect);
				drawMarquee(
						graphics,
						this.priceDescriptions[menuSelect],
						screenWidth,
						screenHeight - buttonHeight
								- 2 * this.fontHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 1, 0,
						screenHeight - buttonHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						screenWidth
								- buttonWidth, screenHeight - buttonHeight);
				drawArrow(graphics, screenWidth >> 1, screenHeight - 15,
						16711680, 32);
				drawArrow(graphics, screenWidth >> 1, screenHeight - 3, 16711680,
						16);
				break;
			case 17:
				drawDarkBackground(graphics);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 3, 0,
						screenHeight - buttonHeight);
				drawButton(graphics, this.buttonImage, this.buttonBgImage, 2,
						screenWidth
								- buttonWidth, screenHeight - buttonHeight);
				break;
			// Result screen, where the box shows only until updateResult clears pendingResult.
			case 19:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (this.pendingResult)
					drawTextBox(graphics, this.resultTexts[this.resultIndex],
							16777215, screenWidth - 40, 20, 10);
				break;
			case 20:
				graphics.setColor(109, 207, 246);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(this.winImage, screenWidth / 2,
						screenHeight / 2, 3);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(16777215);
				graphics.drawString("返回菜单", screenWidth - 4
						* this.charWidth, screenHeight - this.fontHeight, 20);
			}
		} catch (Exception exception) {
			System.out.println(new StringBuffer().append("paint err:").append(exception)
					.append(",nState = ").append(this.state).toString());
		}
		// Drawn outside the try, so the dialog still appears after a state's drawing fails.
		if (this.messages != null)
			drawDialog(graphics, 0, this.messages, null);
	}

	/**
	 * Runs the current state's input and rules once per frame. Any exception is printed and the
	 * loop carries on.
	 */
	private void logicProcess() {
		try {
			switch (this.state) {
			case 1:
				updateMenu();
				break;
			case 2:
				updateChances();
				break;
			case 3:
				updateShop();
				break;
			case 4:
				updateScrollText();
				break;
			case 9:
				// Checkpoint: when level is a multiple of 5 equal to levelStep times 5, up to 30,
				// the level number is added to score and saved. The score dialog then waits in
				// state 12, whose handler raises levelStep; level 5 with levelStep 1 adds 5.
				if (this.level == this.levelStep * 5 && this.level <= 30) {
					setState((byte) 12);
					loadScore();
					this.score += this.level;
					this.messages = new String[] { new StringBuffer("游戏积分:").append(this.score).toString() };
					saveScore(this.score);
				} else {
					// level loading is spread over several frames
					this.frameCounter++;
					// Frame 1 frees the menu images and makes a fresh GameMap. The map loads on
					// frame 3, item sprites on 5, level sprites on 7 using the map geometry, timer
					// images on 8 once, flags and music on 10, and play starts on 12 at a 60 ms
					// frame.
					if (this.frameCounter == 1) {
						this.passImage = null;
						this.failImage = null;
						releaseMenuResources();
						this.frameDelay = 80L;
						this.gameMap = null;
						this.gameMap = new GameMap(screenWidth, screenHeight);
						this.gameMap.setCell(18, 18);
					}
					if (this.frameCounter == 3)
						loadMap(this.level);
					if (this.frameCounter == 5)
						createOtherSprites();
					if (this.frameCounter == 7)
						loadSprites(this.level);
					if (this.barImages == null && this.frameCounter == 8)
						this.barImages = ResourceLoader.loadImages(this.timerNames);
					if (this.frameCounter == 10) {
						this.animFrame = 0;
						this.passFrame = 0;
						this.progress = 0;
						this.timeUp = false;
						this.gameFailed = false;
						this.gameWon = false;
						this.movingActive = false;
						if (soundEnabled)
							playBgMusic();
					}
					if (this.frameCounter >= 12) {
						this.frameDelay = 60L;
						this.progress = 0;
						setMessage(null, 0);
						setMessage(null, 1);
						setState((byte) 10);
						// playBgMusic on frame 10 creates music when it was null, and this call
						// relies on that.
						if (soundEnabled)
							this.music.play(true);
					}
				}
				break;
			case 10:
				// While a tip is open, only tip paging and the shop key are handled. The shop key
				// also closes the tip and frees its arrows.
				if (this.hasTip) {
					scrollTip(this.tipLines, 8);
					if (consumeKey(13)) {
						this.shopFromPlay = true;
						setState((byte) 3);
						if (this.music != null)
							this.music.stop();
						this.hasTip = false;
						this.tipText = null;
						this.tipScroll = 0;
						this.tipLines = null;
						this.arrowImages = null;
					}
					if (this.hasTip)
						break;
				}
				// While paused, back releases the level and returns to the menu, resetting to
				// level 0 when no chances remain. The left soft key resumes with fresh background
				// music.
				if (this.paused) {
					if (consumeKey(2)) {
						releaseGame();
						this.menuIndex = 0;
						this.frameDelay = 80L;
						if (this.tryTimes <= 0) {
							this.level = 0;
							this.levelStep = 1;
						}
						setState((byte) 1);
						if (soundEnabled && this.music != null)
							this.music.stop();
						this.messages = null;
						this.paused = false;
						return;
					}
					if (consumeKey(0)) {
						this.paused = false;
						setMessage(null, 0);
						setMessage(null, 1);
						if (soundEnabled) {
							playBgMusic();
							this.music.play(true);
						}
					}
					if (this.paused)
						break;
				}
				// A confirm press clears the dialog and reloads the current level through the
				// loading state.
				if (this.messages != null) {
					if (confirmPressed()) {
						this.messages = null;
						this.frameCounter = 0;
						setState((byte) 9);
					}
				} else {
					// The timer runs only while the level is undecided, and both this clamp and
					// the one in paint mark time up as a failure.
					if (!this.timeUp && !this.gameWon && !this.gameFailed)
						this.progress += this.autoSpeed;
					if (this.progress >= 30000) {
						this.progress = 30000;
						this.timeUp = true;
						this.gameFailed = true;
					}
					updateMovingFlag();
					// Key 13, mapped from the pound key, opens the shop from play and stops the
					// music.
					if (consumeKey(13)) {
						this.shopFromPlay = true;
						setState((byte) 3);
						if (this.music != null)
							this.music.stop();
					} else if (consumeKey(15))
						if (this.pushMode) {
							moveSprites((byte) 0);
							this.pushMode = false;
						} else
							moveSpritesGuarded((byte) 0);
					else if (consumeKey(16))
						if (this.pushMode) {
							moveSprites((byte) 1);
							this.pushMode = false;
						} else
							moveSpritesGuarded((byte) 1);
					else if (consumeKey(18))
						if (this.pushMode) {
							moveSprites((byte) 2);
							this.pushMode = false;
						} else
							moveSpritesGuarded((byte) 2);
					else if (consumeKey(17))
						if (this.pushMode) {
							moveSprites((byte) 3);
							this.pushMode = false;
						} else
							moveSpritesGuarded((byte) 3);
					else if (consumeKey(4)) {
						// Clock item on digit 1 stops the timer until autoSpeed is reset to 60.
						if (this.clockItems > 0) {
							this.autoSpeed = 0;
							this.clockItems--;
						}
					} else if (consumeKey(6)) {
						// Alarm item on digit 3 removes every type 1 and type 9 sprite.
						if (this.alarmItems > 0) {
							for (byte i = 0; i < this.sprites.length; i++)
								if (this.sprites[i].type == 1
										|| this.sprites[i].type == 9)
									this.sprites[i].deactivate();
							this.alarmItems--;
						}
					} else if (consumeKey(10)) {
						// Freeze item on digit 7 snaps all sprites to their cells, holds type 1
						// sprites through stopSpriteMoves and stops type 9 sprites.
						if (this.freezeItems > 0) {
							for (byte i = 0; i < this.sprites.length; i++) {
								if (this.sprites[i].type == 1) {
									snapToGrid();
									this.stopSpriteMoves = true;
								}
								if (this.sprites[i].type == 9) {
									snapToGrid();
									this.sprites[i].setDirection((byte) -1);
								}
							}
							this.freezeItems--;
						}
					} else if (consumeKey(12) && this.shoeItems > 0) {
						// Shoe item on digit 9 snaps the sprites and stops all but type 9, so the
						// next direction key starts a fresh push.
						this.pushMode = true;
						this.shoeItems--;
						for (int i = 0; i < this.sprites.length; i++)
							if (this.sprites[i].type != 9) {
								snapToGrid();
								this.sprites[i].setDirection((byte) -1);
							}
					}
					// Each of these moves every sprite of its kinds, so each runs once a frame.
					if (!this.pushMode)
						moveSpritesSlide();
					updateSpriteMovement();
					// On failure, the fail image and music start once, guarded by failImage being
					// null. The left soft key retries, going to the chances screen when none
					// remain or spending one to reload, and back saves stock and returns to the
					// menu.
					if (this.gameFailed) {
						this.stopSpriteMoves = false;
						if (this.failImage == null) {
							this.failImage = ResourceLoader.loadImage("fail.png");
							if (soundEnabled) {
								playMusic(false);
								this.music.play(false);
							}
						}
						setMessage("返回菜单", 1);
						setMessage("继续", 0);
						if (consumeKey(0)) {
							releaseGame();
							this.passImage = null;
							this.failImage = null;
							if (this.music != null) {
								this.music.stop();
								this.music.close();
							}
							if (this.tryTimes <= 0)
								setState((byte) 2);
							else {
								this.frameCounter = 0;
								setState((byte) 9);
								this.tryTimes--;
							}
						} else if (consumeKey(2)) {
							this.menuIndex = 0;
							this.frameDelay = 80L;
							releaseGame();
							this.passImage = null;
							this.failImage = null;
							if (this.music != null)
								this.music.stop();
							this.recordStore.saveItems(this.coins, this.clockItems,
									this.alarmItems, this.shoeItems,
									this.freezeItems);
							setState((byte) 1);
							if (this.tryTimes <= 0) {
								this.level = 0;
								this.levelStep = 1;
							}
						}
						this.autoSpeed = 60;
					} else if (this.gameWon) {
						// On a win, the next level loads after the pass animation, or after level
						// 30 the final win screen shows. passFrame must exceed 18, so the switch
						// happens on the 19th frame.
						this.stopSpriteMoves = false;
						if (this.passImage == null) {
							this.passImage = ResourceLoader.loadImage("pass.png");
							if (soundEnabled) {
								playMusic(true);
								this.music.play(false);
							}
						}
						this.passFrame++;
						this.animFrame = ++this.animFrame % 4;
						if (this.passFrame > 18)
							if (this.level < this.maxLevel - 1) {
								this.level++;
								this.gameWon = false;
								this.passFrame = 0;
								this.passImage = null;
								this.frameCounter = 0;
								setState((byte) 9);
								this.frameCounter = 0;
								this.progress = 0;
							} else {
								this.frameDelay = 80L;
								if (this.winImage == null)
									this.winImage = ResourceLoader.loadImage("win.png");
								setState((byte) 20);
								if (this.tryTimes <= 0) {
									this.level = 0;
									this.levelStep = 1;
								}
							}
						this.autoSpeed = 60;
					} else {
						// The right soft key pauses. With no chances left, leaving for the menu
						// from the pause resets level to 0.
						if (consumeKey(2) && !this.hasTip) {
							this.paused = true;
							setMessage("返回菜单", 1);
							setMessage("继续", 0);
							if (this.music != null)
								this.music.stop();
							this.autoSpeed = 60;
						} else if (this.bonusEnabled
								&& consumeKey(14)) {
							// The star key wins the level at once, but only while bonusEnabled is
							// set.
							this.gameWon = true;
							this.autoSpeed = 60;
						}
					}
				}
				break;
			// Exit dialog: confirm saves stock and chances, then opens the site and quits, and
			// back saves and quits.
			case 11:
				if (this.messages != null) {
					if (confirmPressed()) {
						this.messages = null;
						this.recordStore.saveItems(this.coins, this.clockItems,
								this.alarmItems, this.shoeItems,
								this.freezeItems);
						saveTryTimes(this.tryTimes);
						saveTryTimes(this.tryTimes);
						openWapSite();
					} else if (consumeKey(2)) {
						this.messages = null;
						this.recordStore.saveItems(this.coins, this.clockItems,
								this.alarmItems, this.shoeItems,
								this.freezeItems);
						saveTryTimes(this.tryTimes);
						exitGame();
					}
				}
				break;
			case 12:
				updateLevelComplete();
				break;
			case 13:
				updateSending();
				break;
			case 14:
				updateSoundSettings();
				break;
			case 16:
				updateRecharge();
				break;
			case 19:
				updateResult();
				break;
			// Final win screen, where back returns to the menu and restarts from level 0.
			case 20:
				if (consumeKey(2)) {
					setState((byte) 1);
					this.winImage = null;
					this.level = 0;
				}
				break;
			}
		} catch (Exception exception) {
			System.out.println(new StringBuffer().append("logicProcess err: ").append(exception)
					.append(",nState = ").append(this.state).toString());
		}
	}

	/**
	 * Drops the level objects and images so the next level or the menu can reload them, then asks
	 * for garbage collection.
	 */
	private void releaseGame() {
		this.gameMap = null;
		this.sprites = null;
		this.spriteImages = null;
		this.otherSprites = null;
		this.tileImages = null;
		if (this.gameMap != null) {
			if (this.gameMap.tileSet != null)
				this.gameMap.tileSet = null;
			if (this.gameMap.tileLayer != null)
				this.gameMap.tileLayer = null;
		}
		this.tileImages = null;
		this.barImages = null;
		this.itemImage = null;
		System.gc();
	}

	/**
	 * Side 0 is the left label and 1 the right one. A null text hides the label, and other sides
	 * are ignored.
	 */
	private void setMessage(String text, int side) {
		if (side == 0)
			this.leftText = text;
		else if (side == 1)
			this.rightText = text;
	}

	/**
	 * Drops resources and quits the midlet. Nothing further runs when no midlet was given, and
	 * exceptions are ignored.
	 */
	private void exitGame() {
		try {
			this.menuImages = null;
			this.spriteImages = null;
			this.tileImages = null;
			this.gameMap = null;
			this.sprites = null;
			this.otherSprites = null;
			if (this.gameMidlet == null)
				return;
			GameMidlet.quit();
		} catch (Exception exception) {
		}
	}

	private void updateMenu() {
		// The splash image is dropped on the first menu frame. The keys at index 17 and 18 cycle
		// the entries with wraparound, and confirm runs the selected entry's action.
		this.logoImage = null;
		if (this.menuImages == null)
			initMenuResources();
		if (consumeKey(17))
			this.menuIndex = ++this.menuIndex % this.menuOrder.length;
		else if (consumeKey(18))
			this.menuIndex = (--this.menuIndex + this.menuOrder.length)
					% this.menuOrder.length;
		else if (confirmPressed())
			switch (this.menuOrder[this.menuIndex]) {
			// Action 0 opens the chances screen, 1 the score board in debug mode, 3 the help text,
			// 4 sound, 5 about, 6 the exit dialog and 9 the shop.
			case 0:
				setState((byte) 2);
				break;
			case 1:
				if (this.debugMode)
					showScoreBoard();
				break;
			// Wraps the help file to 123 px using the Graphics kept by drawMenu.
			case 3:
				loadScrollText("help1", this.font, 123, this.graphicsContext);
				setState((byte) 4);
				break;
			case 4:
				setState((byte) 14);
				break;
			case 5:
				setState((byte) 15);
				break;
			// A one-line message array is needed because state 11 acts only while messages is not
			// null.
			case 6:
				this.messages = null;
				this.messages = new String[] { "" };
				setState((byte) 11);
				break;
			case 7:
				setState((byte) 10);
				break;
			case 8:
				this.frameCounter = 0;
				this.progress = 0;
				this.menuImages = null;
				setState((byte) 9);
				break;
			case 9:
				setState((byte) 3);
				break;
			default:
				break;
			}
	}

	/**
	 * Both keys raise levelStep so the checkpoint test fails on the next load of this level. Back
	 * goes to the menu, and the left soft key continues loading.
	 */
	private void updateLevelComplete() {
		if (consumeKey(2)) {
			this.levelStep++;
			setState((byte) 1);
			this.messages = null;
		} else if (consumeKey(0)) {
			this.levelStep++;
			this.frameCounter = 0;
			setState((byte) 9);
			this.messages = null;
		}
	}

	/**
	 * Turns a top-up choice or a bundle request into a fee code, amount and tier, then starts the
	 * request, clearing each flag so the request is sent once. The screen moves to the result
	 * state once payState is above 0.
	 */
	private void updateSending() {
		if (this.purchaseRequested) {
			if (menuSelect == 0) {
				priceCode = "0001";
				priceAmount = 1;
				this.priceTier = 1;
				requestSmsFee();
			}
			if (menuSelect == 1) {
				priceCode = "0002";
				priceAmount = 2;
				requestSmsFee();
				this.priceTier = 2;
			}
			if (menuSelect == 2) {
				priceCode = "0003";
				priceAmount = 3;
				requestSmsFee();
				this.priceTier = 3;
			}
			this.purchaseRequested = false;
		}
		if (this.buyRequested) {
			this.resultIndex = 4;
			this.buyRequested = false;
			priceCode = "0004";
			priceAmount = 2;
			requestSmsFee();
			this.priceTier = 4;
		}
		if (this.payState > 0) {
			if (this.payState == 1) {
			}
			setState((byte) 19);
		}
	}

	/**
	 * Builds either the remaining-chances message or the bundle offer, with pageCount = length / 6
	 * + 1, so 2 lines give 1 page and 11 give 2. The left soft key buys the bundle when none
	 * remain or spends a chance, saves it and loads the level; back resets levelStep to 1.
	 */
	private void updateChances() {
		if (this.tryTimes > 0)
			this.infoLines = (new String[] { "您的剩余游",
					new StringBuffer("戏次数为").append(this.tryTimes).toString() });
		else if (this.tryTimes <= 0)
			this.infoLines = (new String[] { "您已没有剩", "余游戏机会",
					",您只需花费", "一根冰棍的",
					"费用即可获", "得3次游戏", "机会和1500",
					"金币！本次", "消费2元,不", "会产生其他", "费用." });
		this.pageCount = this.infoLines.length / 6 + 1;
		if (consumeKey(16)) {
			if (this.pageCount > 1)
				this.infoPage = ((--this.infoPage + this.pageCount) % this.pageCount);
		} else if (consumeKey(15)) {
			if (this.pageCount > 1)
				this.infoPage = ++this.infoPage % this.pageCount;
		} else if (consumeKey(0)) {
			if (this.tryTimes <= 0) {
				this.buyRequested = true;
				setState((byte) 13);
				this.closeAfterBuy = true;
			} else {
				this.frameCounter = 0;
				setState((byte) 9);
				this.tryTimes--;
				if (this.tryTimes < 0)
					this.tryTimes = 0;
				saveTryTimes(this.tryTimes);
			}
			this.infoPage = 0;
		} else if (consumeKey(2)) {
			setState((byte) 1);
			this.infoPage = 0;
			this.levelStep = 1;
		}
	}

	/**
	 * Index 15 turns sound off and stops the music, and 16 turns it on and loads background music.
	 * Back returns to the menu.
	 */
	private void updateSoundSettings() {
		if (consumeKey(2))
			setState((byte) 1);
		else if (consumeKey(15)) {
			soundEnabled = false;
			if (this.music != null)
				this.music.stop();
		} else if (consumeKey(16)) {
			soundEnabled = true;
			playBgMusic();
		}
	}

	/**
	 * scrollIdleTimer counts frames, and a paging key pressed within the first scrollDelay frames
	 * is read but ignored. Scrolling happens only when the text is taller than the window plus one
	 * line.
	 */
	private void updateScrollText() {
		if (this.scrollLines == null)
			return;
		this.scrollIdleTimer++;
		if (consumeKey(15)) {
			if (this.scrollIdleTimer < this.scrollDelay)
				return;
			this.scrollDirection = 1;
		} else if (consumeKey(16)) {
			if (this.scrollIdleTimer < this.scrollDelay)
				return;
			this.scrollTargetY = this.scrollY;
			this.scrollDirection = -1;
		} else if (consumeKey(2)) {
			this.scrollLines = null;
			setState((byte) 1);
			return;
		}
		this.scrollTimer++;
		if (this.scrollDirection == 1
				&& this.scrollTimer > this.scrollPauseDelay
				&& ((this.lineHeight + this.lineSpacing)
						* this.scrollLines.length > this.scrollHeight
						+ this.lineHeight)) {
			if (this.scrollTopIndex == 0 && this.scrollY == this.scrollStartY
					&& this.scrollIdleTimer < this.scrollDelay)
				return;
			// Forward scrolling raises scrollY by scrollStep px a frame; once it has moved more
			// than lineHeight it snaps back to scrollStartY and the next line becomes the top.
			// With a 12 px font and step 1, after 13 frames the text has moved 13 px, equal to the
			// 13 px line pitch, so the snap is not visible.
			if (this.scrollTopIndex < this.scrollLines.length - 1) {
				this.scrollY -= this.scrollStep;
				if (this.scrollStartY - this.scrollY > this.lineHeight) {
					this.scrollY += this.scrollStartY - this.scrollY;
					this.scrollTopIndex++;
					this.scrollTimer = 0;
				}
			}
			// While lines remain, the idle timer is held at twice scrollDelay, 20. At the last
			// line it must reach 30, so the text pauses about 10 frames before restarting from the
			// top.
			if (this.scrollTopIndex < this.scrollLines.length - 1)
				this.scrollIdleTimer = this.scrollDelay * 2;
			if (this.scrollTopIndex == this.scrollLines.length - 1) {
				if (this.scrollIdleTimer < this.scrollDelay * 3)
					return;
				if (this.scrollTimer > this.scrollPauseDelay + 1) {
					this.scrollTimer = 0;
					this.scrollTopIndex = 0;
					this.scrollY = this.scrollStartY;
					return;
				}
			}
		} else if (this.scrollDirection == -1
				&& this.scrollTimer > this.scrollPauseDelay
				&& ((this.lineHeight + this.lineSpacing)
						* this.scrollLines.length > this.scrollHeight
						+ this.lineHeight)) {
			// Backward scrolling moves scrollY down toward the target one step a frame. Each time
			// it passes the target by more than a line, it snaps to the target and the previous
			// line becomes the top.
			if (this.scrollTopIndex > 0) {
				if (this.scrollStartY - this.scrollTargetY < this.lineHeight
						&& this.scrollTopIndex > 0
						&& this.scrollTargetY == this.scrollY) {
					this.scrollTopIndex--;
					this.scrollTargetY -= this.lineHeight + this.lineSpacing;
					this.scrollY -= this.lineHeight + this.lineSpacing;
				}
				this.scrollY += this.scrollStep;
				if (this.scrollY - this.scrollTargetY > this.lineHeight) {
					if (this.scrollY - this.scrollTargetY > this.lineHeight)
						this.scrollY = this.scrollTargetY;
					this.scrollTopIndex--;
					this.scrollTimer = 0;
				}
			}
			// At the first line, the text creeps back to its start position.
			if (this.scrollTopIndex == 0
					&& this.scrollStartY - this.scrollY > this.scrollStep) {
				this.scrollY += this.scrollStep;
				return;
			}
			if (this.scrollStartY < this.scrollStep) {
				this.scrollY = this.scrollStartY;
				this.scrollTopIndex = 0;
				this.scrollTimer = 0;
				this.scrollIdleTimer = 0;
				this.scrollDirection = 1;
			}
		}
	}

	/**
	 * Reads one UTF string from the named resource and wraps it to width. With a 12 px font the
	 * window is 100 px high and shows 100 / 13 + 3 = 10 lines, starting at y 30 and x 3 for width
	 * 123.
	 */
	private void loadScrollText(String fileName, Font textFont, int width, Graphics graphics) {
		try {
			this.scrollLines = ResourceLoader.wrapText(readUtf("/" + fileName).toCharArray(), textFont, width, graphics, "#");
			this.scrollTopIndex = 0;
			this.scrollIdleTimer = 0;
			this.lineSpacing = this.scrollStep;
			this.lineHeight = this.fontHeight;
			this.scrollHeight = screenHeight - 60;
			this.visibleLines = this.scrollHeight / (this.lineHeight + this.lineSpacing) + 3;
			this.scrollWidth = width;
			this.scrollStartY = this.scrollY = screenHeight - this.scrollHeight >> 1;
			this.scrollX = screenWidth - width - 2;
			this.scrollDirection = 1;
		} catch (Exception exception) {
			System.out.println("slipText err:" + exception);
		}
	}

	/**
	 * The resource holds a single readUTF string. Any failure is printed and empty text is
	 * returned.
	 */
	private static String readUtf(String path) {
		try {
			DataInputStream stream = ResourceLoader.openStream(path);
			String text = stream.readUTF();
			stream.close();
			return text;
		} catch (Exception exception) {
			System.out.println("getFileUTF err:" + exception + "getFileUFT=" + path);
			return "";
		}
	}

	/**
	 * Loads pass.mid after a win or dead.mid after a loss, stopping and closing the previous
	 * player first. Callers start playback.
	 */
	private void playMusic(boolean passed) {
		if (this.music == null)
			this.music = new MusicPlayer();
		stopMusic();
		this.music.load(ResourceLoader.loadSound(new StringBuffer(passed ? "pass" : "dead").append(".mid").toString()));
	}

	private void stopMusic() {
		try {
			if (this.music == null)
				return;
			this.music.stop();
			this.music.close();
		} catch (Exception exception) {
		}
	}

	/**
	 * Background tunes cycle by level, so level 4 loads bg2.mid. It loads only when the player
	 * reports ready and does not start playback.
	 */
	private void playBgMusic() {
		if (this.music == null)
			this.music = new MusicPlayer();
		stopMusic();
		if (this.music.isReady() && this.level % 3 >= 0) {
			this.music.load(ResourceLoader.loadSound(new StringBuffer("bg").append(this.level % 3 + 1).append(".mid").toString()));
		}
	}

	/**
	 * Ignores direction keys while any leading sprite is still moving. Like moveSprites, it stops
	 * at the first roamer, and while frozen it also stops at the first type 1 sprite, so later
	 * sprites in the list get no direction either.
	 */
	private void moveSpritesGuarded(byte direction) {
		if (this.sprites != null && !this.timeUp && !this.gameFailed
				&& !this.gameWon && !this.movingActive) {
			for (byte i = 0; i < this.sprites.length; i++) {
				if (this.sprites[i].type == 9 || this.sprites[i].type == 10)
					return;
				if (this.stopSpriteMoves && this.sprites[i].type == 1)
					return;
				if (this.sprites[i].active)
					this.sprites[i].setDirection(direction);
			}
		}
	}

	/**
	 * Scans the sprites before the first roamer and stops at the first one with a direction of 0
	 * or more.
	 */
	private void updateMovingFlag() {
		if (this.sprites == null || this.timeUp || this.gameFailed || this.gameWon)
			this.movingActive = false;
		this.movingActive = false;
		for (byte i = 0; i < this.sprites.length && !this.movingActive; i++) {
			if (this.sprites[i].type == 9 || this.sprites[i].type == 10)
				break;
			if (this.sprites[i].direction >= 0)
				this.movingActive = true;
		}
	}

	/**
	 * Moves the sprites listed before the first roamer 4 px a frame, so a 16 px cell takes four
	 * frames. On arrival, goals and pickups, exits and contacts apply before the next cell is
	 * tried; blocked sprites stop with a negative direction instead of turning around.
	 */
	private void moveSpritesSlide() {
		if (this.sprites != null && !this.timeUp && !this.gameFailed
				&& !this.gameWon && this.movingActive) {
			for (byte i = 0; i < this.sprites.length; i++) {
				if (this.sprites[i].type == 9 || this.sprites[i].type == 10)
					break;
				int targetX = (this.gameMap.originX + this.gameMap.cellWidth
						* this.sprites[i].col + this.gameMap.offsetX);
				int targetY = (this.gameMap.originY + this.gameMap.cellHeight
						* this.sprites[i].row + this.gameMap.offsetY);
				if (this.sprites[i].active && this.sprites[i].direction >= 0)
					switch (this.sprites[i].direction) {
					case 0:
						this.sprites[i].y += 4;
						if (this.sprites[i].y > targetY)
							this.sprites[i].y = targetY;
						break;
					case 1:
						this.sprites[i].y -= 4;
						if (this.sprites[i].y < targetY)
							this.sprites[i].y = targetY;
						break;
					case 2:
						this.sprites[i].x -= 4;
						if (this.sprites[i].x < targetX)
							this.sprites[i].x = targetX;
						break;
					case 3:
						this.sprites[i].x += 4;
						if (this.sprites[i].x > targetX)
							this.sprites[i].x = targetX;
					}
				if (this.sprites[i].active
						&& this.sprites[i].direction >= 0
						&& Math.abs(this.sprites[i].x - targetX) <= 3
						&& Math.abs(this.sprites[i].y - targetY) <= 3) {
					switch (this.gameMap.cellTypes[(this.sprites[i].row)]
							[(this.sprites[i].col)]) {
					// A type 0 sprite on a type 1 cell adds to savedCount. Once the count
					// reaches girlCount the level is won and the stock is saved. The early return
					// skips the rest of this frame's movement for the other sprites.
					case 1:
						if (this.sprites[i].type == 0) {
							this.savedCount++;
							if (this.savedCount >= this.girlCount) {
								this.gameWon = true;
								this.recordStore.saveItems(this.coins,
										this.clockItems, this.alarmItems,
										this.shoeItems,
										this.freezeItems);
							}
							this.sprites[i].deactivate();
							return;
						}
						break;
					// A type 2 cell stops a sprite that has moved at least one step, a type 3 cell
					// clears the cell and removes the sprite, and a type 4 cell removes it. Cells
					// 3 and 4 both count as a loss for a girl.
					case 2:
						if (this.sprites[i].steps > 0)
							this.sprites[i].setDirection((byte) -13);
						break;
					case 3:
						this.gameMap.setCell(this.sprites[i].row, this.sprites[i].col);
						this.sprites[i].deactivate();
						if (this.sprites[i].type == 0)
							onGirlLost();
						break;
					case 4:
						this.sprites[i].deactivate();
						if (this.sprites[i].type == 0)
							onGirlLost();
						break;
					// Coin cells are collected only by type 0: cell 5 is worth 1 coin, 6 is worth
					// 5 and 7 is worth 10. On level 0, each single coin also opens the shop tip.
					case 5:
						if (this.sprites[i].type == 0) {
							if (this.level == 0) {
								this.tipText = "金币可以购买游戏机会和有趣的道具，请按＃号键进入道具商店看看吧！";
								this.tipLines = ResourceLoader.splitText(this.tipText, screenWidth - 30, "#");
								this.hasTip = true;
							}
							this.gameMap.collectCoin(this.sprites[i].row, this.sprites[i].col);
							this.coins++;
							this.showGain1 = true;
						}
						break;
					case 6:
						if (this.sprites[i].type == 0) {
							this.gameMap.collectCoinBag(this.sprites[i].row, this.sprites[i].col);
							this.coins += 5;
							this.showGain5 = true;
						}
						break;
					case 7:
						if (this.sprites[i].type == 0) {
							this.gameMap.collectCoinChest(this.sprites[i].row, this.sprites[i].col);
							this.coins += 10;
							this.showGain10 = true;
						}
					}
					if (this.gameMap.exits != null && this.sprites[i].active
							&& this.sprites[i].direction >= 0) {
						boolean reachedExit = false;
						switch (this.sprites[i].direction) {
						case 0:
							if (this.sprites[i].row == this.gameMap.rows
									- 1
									&& containsValue(this.gameMap.exits,
											(byte) 4, (byte) 0))
								reachedExit = true;
							break;
						case 1:
							if (this.sprites[i].row == 0
									&& containsValue(this.gameMap.exits,
											(byte) 2, (byte) 0))
								reachedExit = true;
							break;
						case 2:
							if (this.sprites[i].col == 0
									&& containsValue(this.gameMap.exits,
											(byte) 1, (byte) 0))
								reachedExit = true;
							break;
						case 3:
							if (this.sprites[i].col == this.gameMap.cols
									- 1
									&& containsValue(this.gameMap.exits,
											(byte) 3, (byte) 0))
								reachedExit = true;
						}
						if (reachedExit && this.sprites[i].type == 0)
							onGirlLost();
					}
					for (byte j = 0; j < this.sprites.length; j++)
						if (this.sprites[j].active
								&& i != j
								&& ((this.sprites[j].type == 1 && this.sprites[i].type == 0)
										|| (this.sprites[i].type == 1 && this.sprites[j].type == 0)
										|| (this.sprites[i].type == 9 && this.sprites[j].type == 0) || (this.sprites[i].type == 0 && this.sprites[j].type == 9))
								&& Math.abs(this.sprites[j].x
										- this.sprites[i].x) <= 3
								&& Math.abs(this.sprites[j].y
										- this.sprites[i].y) <= 3) {
							if (this.sprites[i].type == 0)
								this.sprites[i].deactivate();
							if (this.sprites[j].type == 0)
								this.sprites[j].deactivate();
							onGirlLost();
						}
					// The same wall and collision tests as for roamers. Each blocked case sets its
					// own negative direction, which every movement check treats as standing still.
					if (this.sprites[i].active && this.sprites[i].direction >= 0) {
						switch (this.sprites[i].direction) {
						case 0:
							if (this.sprites[i].row != this.gameMap.rows
									- 1
									&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 4
									&& Math.abs(this.gameMap.walls[this.sprites[i].row + 1][this.sprites[i].col]) != 2)
								if (checkCollision(this.sprites,
										this.sprites[i].x,
										this.sprites[i].y + this.gameMap.cellHeight,
										i, this.sprites[i].row + 1,
										this.sprites[i].col))
									this.sprites[i].setDirection((byte) -29);
								else {
									this.sprites[i].row++;
									this.sprites[i].steps++;
								}
							else
								this.sprites[i].setDirection((byte) -26);
							break;
						case 1:
							if (this.sprites[i].row != 0
									&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 2
									&& Math.abs(this.gameMap.walls[this.sprites[i].row - 1][this.sprites[i].col]) != 4)
								if (checkCollision(this.sprites,
										this.sprites[i].x,
										this.sprites[i].y - this.gameMap.cellHeight, i,
										this.sprites[i].row - 1,
										this.sprites[i].col))
									this.sprites[i].setDirection((byte) -24);
								else {
									this.sprites[i].row--;
									this.sprites[i].steps++;
								}
							else
								this.sprites[i].setDirection((byte) -25);
							break;
						case 2:
							if (this.sprites[i].col != 0
									&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 1
									&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col - 1]) != 3)
								if (checkCollision(this.sprites,
										this.sprites[i].x - this.gameMap.cellWidth,
										this.sprites[i].y, i, this.sprites[i].row,
										this.sprites[i].col - 1))
									this.sprites[i].setDirection((byte) -22);
								else {
									this.sprites[i].col--;
									this.sprites[i].steps++;
								}
							else
								this.sprites[i].setDirection((byte) -3);
							break;
						case 3:
							if (this.sprites[i].col != this.gameMap.cols
									- 1
									&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col]) != 3
									&& Math.abs(this.gameMap.walls[this.sprites[i].row][this.sprites[i].col + 1]) != 1)
								if (checkCollision(this.sprites,
										this.sprites[i].x + this.gameMap.cellWidth,
										this.sprites[i].y, i, this.sprites[i].row,
										this.sprites[i].col + 1))
									this.sprites[i].setDirection((byte) -23);
								else {
									this.sprites[i].col++;
									this.sprites[i].steps++;
								}
							else
								this.sprites[i].setDirection((byte) -4);
						}
					}
				}
			}
		}
	}

	/**
	 * A girl is lost. The level is won only when every girl reaches a goal, so the first loss
	 * marks it failed and starts the failure music.
	 */
	private void onGirlLost() {
		this.gameFailed = true;
		if (soundEnabled) {
			playMusic(false);
			this.music.play(false);
		}
	}

	/**
	 * Decides whether sprite self may enter cell (row, col) at pixel (px, py). Type 0 and type 1
	 * pairs never block when self has kind 0 to 2, while pairs of types 2 and 9, or 10 and 0,
	 * always block. Otherwise a still occupant blocks unless either sprite is type 9, as does a
	 * failed tileCheck, except on a type 2 cell before the first step.
	 */
	private boolean checkCollision(Sprite[] list, int px, int py, byte self, int row, int col) {
		if (list == null)
			return false;
		// tileResult stays 0 unless tileCheck runs, which happens only when the still-occupant
		// test fails. A still occupant therefore blocks without the -91 exception.
		boolean blocked = false;
		int tileResult = 0;
		for (byte other = 0; other < list.length; other++) {
			// If a type 0 and a type 9 sprite meet in the target cell, both on the same row pixel
			// and under 3 px apart horizontally, the type 0 one is removed and reported to
			// onGirlLost. The scan then goes on as usual.
			if (list[other].active && other != self && list[other].row == row && list[other].col == col && Math.abs(list[other].x - px) < 3 && list[other].y == py && ((list[other].type == 9 && list[self].type == 0) || (list[other].type == 0 && list[self].type == 9))) {
				System.out.println("55555");
				if (list[other].type == 0)
					list[other].deactivate();
				if (list[self].type == 0)
					list[self].deactivate();
				onGirlLost();
			}
			// Occupancy matches either the target cell or the exact target pixel.
			if (list[other].active
					&& other != self
					&& ((list[other].row == row && list[other].col == col) || (list[other].x == px && list[other].y == py))) {
				if ((list[other].type == 0 && list[self].type == 1)
						|| (list[other].type == 1 && list[self].type == 0)) {
					if (list[self].kind == 2
							|| list[self].kind == 1
							|| list[self].kind == 0)
						return false;
					blocked = false;
				} else if ((list[other].type == 2 && list[self].type == 9)
						|| (list[other].type == 9 && list[self].type == 2)
						|| (list[other].type == 10 && list[self].type == 0)
						|| (list[other].type == 0 && list[self].type == 10)) {
					System.out.println("66666");
					blocked = true;
				} else if ((list[self].type != 9 && list[other].type != 9 && list[other].direction < 0)
						|| (tileResult = tileCheck(list[self], row, col)) < 0)
					if (tileResult == -91 && list[self].steps == 0)
						blocked = false;
					else
						blocked = true;
				// A block found here ends the scan at once. Otherwise the chain result below
				// carries over to later occupants.
				if (blocked)
					return blocked;
				// follow the chain of sprites moving the same way
				switch (this.sprites[other].direction) {
				case 0:
					if (row < this.gameMap.rows - 1)
						blocked = checkCollision(list, px, py
								+ this.gameMap.cellHeight, other, row + 1, col);
					break;
				case 1:
					if (row > 0)
						blocked = checkCollision(list, px, py
								- this.gameMap.cellHeight, other, row - 1, col);
					break;
				case 2:
					if (col > 0)
						blocked = checkCollision(list, px - this.gameMap.cellWidth,
								py, other, row, col - 1);
					break;
				case 3:
					if (col < this.gameMap.cols - 1)
						blocked = checkCollision(list, px + this.gameMap.cellWidth,
								py, other, row, col + 1);
					break;
				}
			}
		}
		return blocked;
	}

	/**
	 * Returns a distinct negative code per direction when the sprite's own direction leaves (row,
	 * col) through the edge or a wall, -91 when the cell is type 2, and otherwise the direction
	 * itself. A still sprite skips the wall tests.
	 */
	private int tileCheck(Sprite sprite, int row, int col) {
		switch (sprite.direction) {
		case 0:
			if (row != this.gameMap.rows - 1
					&& Math.abs(this.gameMap.walls[row][col]) != 4
					&& Math.abs(this.gameMap.walls[row + 1][col]) != 2)
				break;
			return -61;
		case 1:
			if (row != 0 && Math.abs(this.gameMap.walls[row][col]) != 2
					&& Math.abs(this.gameMap.walls[row - 1][col]) != 4)
				break;
			return -51;
		case 2:
			if (col != 0
					&& Math.abs(this.gameMap.walls[row][col]) != 1
					&& Math
							.abs(this.gameMap.walls[row][col - 1]) != 3)
				break;
			return -31;
		case 3:
			if (col != this.gameMap.cols - 1
					&& Math.abs(this.gameMap.walls[row][col]) != 3
					&& Math
							.abs(this.gameMap.walls[row][col + 1]) != 1)
				break;
			return -41;
		}
		if (this.gameMap.cellTypes[row][col] == 2)
			return -91;
		return sprite.direction;
	}

	/**
	 * Linear scan of one column, where a null table counts as not containing the value.
	 */
	private static boolean containsValue(byte[][] table, byte value, byte column) {
		if (table == null)
			return false;
		for (byte i = 0; i < table.length; i++)
			if (table[i][column] == value)
				return true;
		return false;
	}

	private int frameDelayMs() {
		return (int) this.frameDelay;
	}

	/**
	 * Unmapped keys give -1, which setKey ignores.
	 */
	public final void keyPressed(int keyCode) {
		setKey(this.keyStates, mapKeyCode(keyCode), true);
	}

	public final void keyReleased(int keyCode) {
	}

	private static void setKey(boolean[] states, byte index, boolean pressed) {
		if (index < 0)
			return;
		states[index] = pressed;
	}

	/**
	 * Returns the latch and clears it, so one press acts only once and a second read in the same
	 * frame returns false.
	 */
	private boolean consumeKey(int index) {
		if (index < 0)
			return false;
		boolean pressed = this.keyStates[index];
		this.keyStates[index] = false;
		return pressed;
	}

	/**
	 * Short-circuits, so if index 0 is pending, index 1 stays latched for a later read.
	 */
	private boolean confirmPressed() {
		if (consumeKey(0) || consumeKey(1))
			return true;
		return false;
	}

	// maps device key codes to indexes in keyStates
	private static byte mapKeyCode(int keyCode) {
		// Digit keys map to 3 through 12 in order, pound to 13 and star to 14. The negative device
		// codes map to 0, 1, 2 and 15 to 19.
		switch (keyCode) {
		case -1:
			return 16;
		case -2:
			return 15;
		case -3:
			return 18;
		case -4:
			return 17;
		case -6:
			return 0;
		case -8:
			return 19;
		case -5:
			return 1;
		case KEY_STAR:
			return 14;
		case KEY_NUM0:
			return 3;
		case KEY_NUM1:
			return 4;
		case KEY_NUM2:
			return 5;
		case KEY_NUM3:
			return 6;
		case KEY_NUM4:
			return 7;
		case KEY_NUM5:
			return 8;
		case KEY_NUM6:
			return 9;
		case KEY_NUM7:
			return 10;
		case KEY_NUM8:
			return 11;
		case KEY_NUM9:
			return 12;
		case KEY_POUND:
			return 13;
		case -7:
			return 2;
		default:
			return -1;
		}
	}
}
