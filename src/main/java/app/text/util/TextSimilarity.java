/*
 * Static text helpers for decimal formatting with an optional currency code, joining, truncation,
 * a case-insensitive Levenshtein similarity score, pipe splitting, accent stripping and file-name
 * sanitizing. The methods are independent; only stripAccents keeps state, in accentMap.
 */
package app.text.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TextSimilarity {

	/**
	 * Null counts as zero, and rounding mode 4 is half-up before trailing zeros are stripped:
	 * 2.345 with 2 decimals and "EUR" gives "2.35 EUR", and 2.50 gives "2.5".
	 */
	public static String formatDecimal( final BigDecimal p , final String currencyCode , final int decimalCount ) {
		final BigDecimal useNonNull = (p == null) ? BigDecimal.ZERO : p;
		final StringBuilder s = new StringBuilder(useNonNull.setScale(decimalCount, 4).stripTrailingZeros().toPlainString());
		if (currencyCode != null) {
			s.append(" ");
			s.append(currencyCode);
		}
		return s.toString();
	}

	/**
	 * A null first part becomes empty, so (null, "x") gives " x"; a null second part adds nothing.
	 */
	public static String joinWithSpace(final String a, final String b) {
		final StringBuilder out = new StringBuilder(a == null ? "" : a);
		if (b != null) {
			out.append(" ");
			out.append(b);
		}
		return out.toString();
	}

	/**
	 * Truncate {@code s}
	 * @param s         to truncate
	 * @param ellipsis  to append
	 * @param maxLength of output
	 * @param isLeft    whether to keep left or right side of string
	 * @return s
	 */
	public static CharSequence truncate(final CharSequence s, final String ellipsis, final int maxLength,
										final boolean isLeft) {
		// The result is maxLength characters plus the ellipsis: "abcdef", "...", 3 gives "...def"
		// when isLeft and "abc..." otherwise. Input that is not too long comes back as the same
		// object.
		if (s.length() > maxLength) {
			final StringBuilder sb = new StringBuilder(s);
			if (isLeft) {
				sb.delete(0, sb.length() - maxLength);
				sb.insert(0, ellipsis);
			} else {
				sb.delete(maxLength, sb.length());
				sb.append(ellipsis);
			}

			return sb;
		} else {
			return s;
		}
	}

	/**
	 * Scores 1 minus the edit distance over the longer length, ignoring case: "kitten" and
	 * "sitting" are 3 edits apart, giving (7 - 3) / 7 ≈ 0.571. Two empty strings score 1.0.
	 */
	public static double similarity(String s1, String s2) {
		String  longer = s1, shorter = s2;
		if (s1.length() < s2.length()) { // longer should always have greater length
			longer = s2; shorter = s1;
		}
		int longerLength = longer.length();
		if (longerLength == 0) { return 1.0; /* both strings are zero length */ }
		longer = longer.toLowerCase(Locale.getDefault());
		shorter = shorter.toLowerCase(Locale.getDefault());

		// Levenshtein edit distance, keeping a single row of costs
		final int[] costs = new int[shorter.length() + 1];
		for (int i = 0; i <= longer.length(); i++) {
			int lastValue = i;
			for (int j = 0; j <= shorter.length(); j++) {
				if (i == 0) {
					costs[j] = j;
				} else {
					if (j > 0) {
						// Until it is overwritten, costs[j - 1] still holds the previous row's
						// value, the diagonal; lastValue is the current row's left cell and
						// costs[j] the cell above.
						int newValue = costs[j - 1];
						if (longer.charAt(i - 1) != shorter.charAt(j - 1)) {
							newValue = Math.min(Math.min(newValue, lastValue),
									costs[j]) + 1;
						}
						costs[j - 1] = lastValue;
						lastValue = newValue;
					}
				}
			}
			if (i > 0) {
				// The inner loop stores each cell one column late, so the row's last cell is
				// written here.
				costs[shorter.length()] = lastValue;
			}
		}
		final int editDistance = costs[shorter.length()];
		return (longerLength - editDistance) / (double) longerLength;
	}

	public static Set<String> splitPipes(final String str) {
		// Null yields null; empty segments are dropped and duplicates merge, so "a||b|a" gives {a,
		// b}.
		if (str == null) {
			return null;
		}
		final Set<String> pipes = new HashSet<>();
		for (final String s : str.split("\\|")) {
			if (!s.isEmpty()) {
				pipes.add(s);
			}
		}
		return pipes;
	}

	public static final Map<Character, Character> accentMap = new HashMap<>();

	public static String stripAccents(final String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		// The shared map is filled on the first call with a non-empty string and reused
		// afterwards.
		if (accentMap.isEmpty()) {
			accentMap.put('À','A');
			accentMap.put('Á','A');
			accentMap.put('Â','A');
			accentMap.put('Ã','A');
			accentMap.put('Ä','A');

			accentMap.put('È','E');
			accentMap.put('É','E');
			accentMap.put('Ê','E');
			accentMap.put('Ë','E');

			accentMap.put('Í','I');
			accentMap.put('Ì','I');
			accentMap.put('Î','I');
			accentMap.put('Ï','I');

			accentMap.put('Ù','U');
			accentMap.put('Ú','U');
			accentMap.put('Û','U');
			accentMap.put('Ü','U');

			accentMap.put('Ò','O');
			accentMap.put('Ó','O');
			accentMap.put('Ô','O');
			accentMap.put('Õ','O');
			accentMap.put('Ö','O');

			accentMap.put('Ñ','N');
			accentMap.put('Ç','C');

			accentMap.put('ª','A');
			accentMap.put('º','O');

			accentMap.put('§','S');
			accentMap.put('³','3');
			accentMap.put('²','2');
			accentMap.put('¹','1');

			accentMap.put('à','a');
			accentMap.put('á','a');
			accentMap.put('â','a');
			accentMap.put('ã','a');
			accentMap.put('ä','a');

			accentMap.put('è','e');
			accentMap.put('é','e');
			accentMap.put('ê','e');
			accentMap.put('ë','e');

			accentMap.put('í','i');
			accentMap.put('ì','i');
			accentMap.put('î','i');
			accentMap.put('ï','i');

			accentMap.put('ù','u');
			accentMap.put('ú','u');
			accentMap.put('û','u');
			accentMap.put('ü','u');

			accentMap.put('ò','o');
			accentMap.put('ó','o');
			accentMap.put('ô','o');
			accentMap.put('õ','o');
			accentMap.put('ö','o');

			accentMap.put('ñ','n');
			accentMap.put('ç','c');
		}
		final Map<Character, Character> accentMap = TextSimilarity.accentMap;
		StringBuilder output = null;
		for (int i = 0; i < str.length(); i++) {
			final Character c = accentMap.get(str.charAt(i));
			if (c != null) {
				// The builder is made only at the first mapped character, so a string with none
				// comes back as the same instance.
				if (output == null) {
					output = new StringBuilder(str);
				}
				output.setCharAt(i, c);
			}
		}
		if (output != null) {
			return output.toString();
		}
		return str;
	}


	public static String sanitizeFileName(final String name) {
		// Each character outside letters, digits, space, underscore, hyphen and dot becomes an
		// underscore: "a/b:c.txt" gives "a_b_c.txt".
		return name.replaceAll("[^a-zA-Z0-9 _\\-\\.]", "_");
	}

}
