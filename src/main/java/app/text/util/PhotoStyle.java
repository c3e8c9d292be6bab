package app.text.util;

import java.util.Locale;

/**
 * Style applied to photos
 *
 */
public enum PhotoStyle {
	/**
	 * Use the parent's style.
	 */
	PARENT_POLICY("parent_policy"),
	FIT_CENTER("fit_center"),
	CENTER_CROP("center_crop");

	public final String serverValue;

	PhotoStyle(final String serverValue) {
		// Lowercased with an English locale so matching does not depend on the device language.
		this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * @param parent parent style
	 * @param s style
	 * @return s if not null and not PARENT_POLICY, else parent
	 */
	public static PhotoStyle from(final PhotoStyle parent, final PhotoStyle s) {
		// A null or PARENT_POLICY style falls back to the parent, which may itself be null.
		return (s != null) && !s.equals(PARENT_POLICY) ? s : parent;
	}

	/**
	 * @param s style string
	 * @return style from string
	 */
	public static PhotoStyle fromValue(final String s) {
		for (final PhotoStyle style : values()) {
			if (style.serverValue.equals(s)) {
				return style;
			}
		}
		throw new IllegalArgumentException("Unrecognized photo style : " + s);
	}

	/**
	 * @param s string that might be an unknown style
	 * @return Either a style from {@code s} or {@code PhotoStyle.CENTER_CROP}
	 */
	public static PhotoStyle safeFromValue(final String s) {
		// Input is lowercased here so that mixed-case strings still match; anything unknown, null
		// included, gives CENTER_CROP.
		final String useNonNull = ((s == null) ? "" : s).toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(useNonNull);
		} catch (final IllegalArgumentException e) {
			return CENTER_CROP;
		}
	}

	/**
	 * @return string
	 */
	public String serverValue() {
		return this.serverValue;
	}

}
