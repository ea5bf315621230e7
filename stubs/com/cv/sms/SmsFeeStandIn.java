package com.cv.sms;

/**
 * Stand-in for the operator's SMS billing service, which cannot be had here. No SMS is sent and
 * nothing is charged. It answers unpaid, by throwing, so every purchase fails; only a test's own
 * call to setPaid can make it answer paid.
 */
public final class SmsFeeStandIn {
	private static boolean paid = false;

	private SmsFeeStandIn() {
	}

	/**
	 * For tests only: whether later sends answer paid.
	 */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void send(String code, int price) {
		if (!paid)
			throw new SecurityException("unpaid: " + code + ", " + price);
	}
}
