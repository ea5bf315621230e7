package com.cv.sms;

/**
 * The operator's SMS billing interface, which cannot be had here. The game's MIDlet implements it
 * and the canvas casts the MIDlet to it. Only the member the canvas calls is declared.
 */
public interface SmsFeeApi {
	/**
	 * Sends the fee SMS for the given price code and amount. It returns when the fee is paid and
	 * throws when it is not.
	 */
	void a(String code, int price);
}
