package com.raltetor.svassist.editors;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;

/**
 * Class VerilogPrefs implements accessors to retrieve the
 * scalability preferences.
 */
public class VerilogPrefs {
	private static final String[] strings;

	static {
		final String[] strs = new String[9];
		int i = 0;
		// two encoded blocks of length-prefixed chunks, each with its own key
		String chars = "";
		int count = chars.length();
		char cc = 21;
		int key = 83;
		boolean secondBlock = false;

		for (int k = -1;;) {
			if (count == 0) { java.util.Arrays.fill(strs, i, strs.length, ""); break; }
			++k;
			String s = decodeString(key, decodeChars(chars.substring(k, k + cc)));

			strs[i++] = s;
			k += cc;
			if (k < count) {
				cc = chars.charAt(k);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			chars = "";
			count = chars.length();
			cc = 21;
			key = 12;
			k = -1;
		}
		strings = strs;
		VERILOG_SCALABILITY_PAGE = strings[8];
	}

    public static int getScalabilityLimit() {
    	try {
			final String limit = EcPreferencesStoreMgr.getInstance().getPreferenceValue(strings[1], strings[5]);
			try {
				return (limit == null || limit.isEmpty()) ? 0 : Integer.parseInt(limit);
			} catch (final NumberFormatException e) {
				throw unwrapFormatException(e);
			}
		} catch (final NumberFormatException e) {
		}
		return -1;
    }

	/**
	 * Returns true if and only if the partial extraction scalability option
	 * is enabled.
	 * 
	 * @return true if and only if the partial extraction scalability option
	 *         is enabled
	 */
    public static boolean isPartialExtraction() {
		String enabled = EcPreferencesStoreMgr.getInstance()
				.getPreferenceValue(strings[2], strings[5]);
		return Boolean.parseBoolean(enabled);
    }

	/**
	 * Returns true if and only if the scalability option to disable the
	 * Outline View is enabled.
	 * 
	 * @return true if and only if the scalability option to disable the Outline
	 *         View is enabled
	 */
    public static boolean isDisableOutline() {
		String enabled = EcPreferencesStoreMgr.getInstance()
				.getPreferenceValue(strings[7], strings[5]);
		return Boolean.parseBoolean(enabled);
    }

	/**
	 * Returns true if and only if the scalability option to disable
	 * code-folding is enabled.
	 * 
	 * @return true if and only if the scalability option to disable code-folding
	 *         is enabled
	 */
    public static boolean isDisableFolding() {
		String enabled = EcPreferencesStoreMgr.getInstance()
				.getPreferenceValue(strings[6], strings[5]);
		return Boolean.parseBoolean(enabled);
    }

	/**
	 * This method returns true if the scalability option is true.
	 * 
	 * @param option
	 * 			the scalability option preference name
	 * 
	 * @return the scalability option preference value.
	 */
	public static boolean isScalabilityOptionSelected(final String option) {
		return Boolean.parseBoolean(EcPreferencesStoreMgr.getInstance().getPreferenceValue(option, strings[0]));
	}

	/**
	 * Returns {@code true} if the given scalability option is selected and the
	 * value of {@link #getScalabilityLimit()} is less than the given number;
	 * {@code false} otherwise.
	 * 
	 * @param option
	 * @param limitNumber
	 * @return see the description
	 * @throws NumberFormatException
	 */
	private static boolean isOptionOverLimit(final String option, final int limitNumber) {
			try {
				if (!isScalabilityOptionSelected(option))
					return false;
			} catch (final NumberFormatException e) {
				throw unwrapFormatException(e);
			}

			try {
				if (getScalabilityLimit() < limitNumber)
					return true;
			} catch (final NumberFormatException e) {
				throw unwrapFormatException(e);
			}
			return false;
	}

	public static boolean disableOutline(final int limitNumber) {
		return isOptionOverLimit(strings[3], limitNumber);
	}

	public static boolean disableFolding(final int limitNumber) {
		return isOptionOverLimit(strings[4], limitNumber);
	}
	
	/**
	 * Returns the given exception unchanged.
	 * 
	 * @param e
	 * @return
	 */
	private static NumberFormatException unwrapFormatException(final NumberFormatException e) {
		return e;
	}

	public static final String VERILOG_SCALABILITY_PAGE;

	private static char[] decodeChars(final String param) {
		char local[] = param.toCharArray();
		if (local.length < 2)
			local[0] ^= 7;
		return local;
	}

	private static String decodeString(final int header, final char[] local5) {
		for (int local4 = local5.length, i = 0; local4 > i; i++)
			local5[i] ^= header
					^ ((i % 7) == 0 ? 58 : (i % 7) == 1 ? 17
							: (i % 7) == 2 ? 90 : (i % 7) == 3 ? 66
									: (i % 7) == 4 ? 88 : (i % 7) == 5 ? 116
											: 7);
		return new String(local5).intern();
	}
}
