package com.pelverix.body;

public final class BuildConfig {

	public static final boolean DEBUG = false;
	public static String BUILD_TYPE;
	public static String LIBRARY_PACKAGE_NAME;
	private static short[] encodedChars = new short[] { 12791, 12768, 12777,
			12768, 12772, 12790, 12768, 28300, 28288, 28290, 28353, 28294,
			28299, 28288, 28302, 28301, 28288, 28314, 28315, 28353, 28301,
			28288, 28299, 28310 };
	static {
		BUILD_TYPE = decode(0, 7, 12677);

		LIBRARY_PACKAGE_NAME = decode(7, 24, 28399);
	}

	private static String decode(int start, int end, int key) {
		char[] chars = new char[(end - start)];
		for (int i = 0; i < end - start; i++) {
			chars[i] = ((char) (encodedChars[(start + i)] ^ key));
		}
		return new String(chars);
	}
}
