/*
 * Unchecked exception for misuse of the guide classes. It keeps its own detail message: a decoded
 * default from the no-argument constructor, or the string passed in. getMessage returns a decoded
 * prefix followed by that message. The class is package-private, so only classes in this package
 * can throw it.
 */
package com.zenvivel.note.guideview;

/**
 * 异常类
 *
 */
class GuideException extends RuntimeException {
	private static final long serialVersionUID = 6208777692136933357L;
	private static short[] encodedChars = {3011, 3041, 3050, 3041, 3062, 3045, 3048, 2980, 3041, 3062, 3062, 3051, 3062, 2986,
			9244, 9259, 9271, 9266, 9274, 9342, 9241, 9259, 9271, 9274, 9275, 9240, 9260, 9279, 9273, 9267, 9275, 9264,
			9258, 9342, 9272, 9279, 9271, 9266, 9275, 9274, 9316, 9342};

	/**
	 * super receives no message, so all text comes through getMessage. getLocalizedMessage calls
	 * getMessage by default and therefore also shows the prefixed text.
	 */
	private final String mDetailMessage;

	public GuideException() {
		mDetailMessage = decodeString(0, 14, 2948);
	}

	@Override
	public String getMessage() {
		return decodeString(14, 42, 9310) + mDetailMessage;
	}

	public GuideException(String message) {
		mDetailMessage = message;
	}

	private static String decodeString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}
}
