/*
 * All scores live in static fields. setup reads the best score from the GameScore store's record
 * it is given, and submit records the latest score and writes any new best back.
 */
package unnamed;

/**
 * Keeps the best score in a record store of its own and the latest score of this run.
 */
public final class ScoreStore {
	private static final String STORE = "GameScore";
	private static int record = 1;
	private static int best = 0;
	private static int latest = 0;
	private static boolean submitted = false;

	/**
	 * The scores are kept statically; the game keeps this instance for the score board.
	 */
	public ScoreStore(GameMidlet owner) {
	}

	/**
	 * record is the record that holds the best score, made with the value initial on first use.
	 */
	public static void setup(int bestRecord, int initial) {
		record = bestRecord;
		// Set before reading, so best keeps initial when the store fails.
		best = initial;
		RecordStore store = new RecordStore();
		try {
			store.open(STORE);
			if (!store.exists(record))
				store.set(record, String.valueOf(initial));
			best = Integer.parseInt(store.get(record));
			store.close();
		} catch (Exception exception) {
			System.out.println("score setup err:" + exception);
		}
	}

	public static int currentScore() {
		return best;
	}

	/**
	 * value becomes the latest score and, when it is higher, the best, which is then stored.
	 */
	public static void submit(int value) {
		latest = value;
		submitted = true;
		// With best 50, submitting 40 only changes the latest score, while submitting 60 makes 60
		// the best and stores it.
		if (value <= best)
			return;
		best = value;
		RecordStore store = new RecordStore();
		try {
			store.open(STORE);
			store.set(record, String.valueOf(best));
			store.close();
		} catch (Exception exception) {
			// When the write fails, the raised best stays in memory for this run.
			System.out.println("score submit err:" + exception);
		}
	}

	/**
	 * The last value submitted since the game started, or the best when there is none yet.
	 */
	public static int latestScore() {
		if (submitted)
			return latest;
		return best;
	}
}
