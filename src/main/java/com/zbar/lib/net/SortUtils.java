/*
 * Orders strings for display: the comparator skips leading control, space and 128-254 characters,
 * then ranks digits before other characters and characters up to 255 before wider ones, using the
 * default-locale Collator for the rest and plain compareTo to break ties. The filter helpers strip
 * those special characters.
 */
package com.zbar.lib.net;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;

public class SortUtils {
	
	public static final Comparator<String> getStrComparator(){
		
		return new Comparator<String>() {

			@Override
			public int compare(String a, String b) {
				// If either string is null the result is 0, so null compares equal to everything.
				int result = 0;
				if (a != null && b != null) {
					result = 0;
					if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(b)) {
						result = compareString(filterHeadSpecialChars(a),
								filterHeadSpecialChars(b));
					}

					// Ties, including when one string is empty, fall back to compareTo; e.g. ""
					// against "a" is negative, so the empty string comes first.
					if (result == 0) {
						result = a.compareTo(b);
					}
				}
				return result;
			}
		};
	}
	
	/**
	 * Only the first differing character decides the order. If one string runs out first, the
	 * longer one sorts first.
	 */
	private static final int compareString(String a,String b){
		int result = -1;
		Collator collator = Collator.getInstance();

		for (int i = 0; i < a.length(); i++) {
			char charA = a.charAt(i);
			// Here a is longer and b is its prefix, so a sorts first with -1, e.g. "abc" before
			// "ab".
			if (i >= b.length()) {
				return result;
			}

			char charB = b.charAt(i);
			if (charA == charB) {
				continue;
			}
			// Characters above 255 count as Chinese. Example: "a1" against "ab" differ at index 1;
			// '1' is a digit and 'b' is not, so -1.
			boolean isACChinese = charA > 255;
			boolean isBCChinese = charB > 255;

			boolean isACNumber = charA >= '0' && charA <= '9';
			boolean isBCNumber = charB >= '0' && charB <= '9';

			if (isACNumber && !isBCNumber) {
				// 数字放在前面
				result = -1;
			} else if (!isACNumber && isBCNumber) {
				result = 1;
			} else {
				// 非中文字符放在中文前面
				if (isACChinese && !isBCChinese) {
					result = 1;
				} else if (!isACChinese && isBCChinese) {
					result = -1;
				} else {
					result = collator.compare(charA + "", charB + "");
				}
			}
			return result;
		}

		// Also reached when a is empty, as after filtering a string made only of special
		// characters.
		return a.length() < b.length() ? 1 : 0;
	}
	
	/**
	 * If the first character is not special the string comes back unchanged; otherwise every
	 * special character is removed, not just leading ones, so " a b" becomes "ab" while "a b"
	 * stays "a b".
	 */
	public static String filterHeadSpecialChars(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int ascii = str.charAt(i);
			if (i == 0 && !isSpecialASCII(ascii)) {
				return str;
			}
			if (!isSpecialASCII(ascii)) {
				sb.append(str.charAt(i));
			}
		}
		str = sb.toString();
		return str;
	}

	private static boolean isSpecialASCII(int ascii) {
		// Covers controls and space (0-32) and 128-254; 127, 255 and every wider character are
		// kept.
		if ((ascii >= 0 && ascii <= 32) || (ascii >= 128 && ascii <= 254)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes every special character wherever it occurs, whatever the first character is.
	 */
	public static String filterSpecialChars(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int ascii = str.charAt(i);
			if (!isSpecialASCII(ascii)) {
				sb.append(str.charAt(i));
			}
		}
		str = sb.toString();
		return str;
	}

}
