package app.text.util;

import app.text.util.callback.ProjectCallback;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public final class CommonUtils {

    /**
     * @param hashCode accumulated hash
     * @param extra object to add to the hash
     * @return combined hash
     */
    public static int combineHash(final int hashCode, final Object extra) {
        // Null contributes 0; starting from 0, combining "a" then null gives 31 * 97 + 0 = 3007.
        return (31 * hashCode) + ((extra == null) ? 0 : extra.hashCode());
    }

    /**
     * @param hashCode accumulated hash
     * @param extra object to add to the hash
     * @return combined hash
     */
    public static long combineHashLong(final long hashCode, final Object extra) {
        // Same formula in long arithmetic, so the sum wraps much later than the int version.
        return (31 * hashCode) + ((extra == null) ? 0 : extra.hashCode());
    }

    /**
     * Passes {@code items} to {@code callback} in chunks of at most {@code size}; the same list instance is reused.
     */
    public static <T> void partition(final List<T> items, final int size, final ProjectCallback<List<T>> callback) {
        // One list is reused for every chunk, so callbacks must copy it if they keep it past their
        // call.
        final ArrayList<T> partitionedList = new ArrayList<>(size);
        // An empty input never calls the callback, and a size of 0 or less with a non-empty input
        // loops forever.
        boolean shouldRun = !items.isEmpty();
        int listIndex = 0;
        while (shouldRun) {
            partitionedList.clear();
            // With 5 items and size 2 the callback sees chunks of 2, 2, then 1.
            for (int i = 0; i < size && listIndex < items.size(); i++, listIndex++) {
                partitionedList.add(items.get(listIndex));
            }
            callback.call(partitionedList);
            shouldRun = listIndex < items.size();
        }
    }

    public static String capitalize(final String str) {
        if (str == null) {
            return null;
        }
        // Only a lowercase first character is changed; the static suffix is appended to every
        // non-null result.
        return new StringBuilder().append(!str.isEmpty() && Character.isLowerCase(str.charAt(0)) ? str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1) : str).append(suffix).toString();
    }

    /**
     * Nulls sort first here, unlike compareStrings, where nulls sort last.
     */
    public static <T> int compareNullable(final Comparable<T> a, final T b) {
        if (a != null) {
            if (b != null) {
                return a.compareTo(b);
            } else {
                return 1;
            }
        } else {
            if (b != null) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    /**
     * Compares two strings, null ones last.
     * @param a first
     * @param b second
     * @return comparison result
     */
    public static int compareStrings(final String a, final String b) {
        if (a != null) {
            if (b != null) {
                return a.compareTo(b);
            } else {
                return -1;
            }
        } else {
            if (b != null) {
                return  1;
            } else {
                return 0;
            }
        }
    }

    public static boolean equalsNullable(final Object a, final Object b) {
        if (a == null) {
            if (b != null) {
                return false;
            }
        } else {
            // Null and null count as equal; any other pair goes through the first argument's
            // equals.
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    public static <T> boolean containsAny(final Collection<T> filteredTypes, final Collection<T> targetTypes) {
        // A null collection on either side counts as no overlap.
        if (filteredTypes == null || targetTypes == null) {
            return false;
        }
        for (final T filteredType : filteredTypes) {
            if (targetTypes.contains(filteredType)) {
                return true;
            }
        }
        return false;
    }

    public static String suffix = "";

    /**
     * SimpleDateFormat is not thread-safe, so concurrent use of this shared instance can garble
     * stamps.
     */
    public static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());

    public static String newJpgFileName() {
        return newUniqueFileName(".jpg");
    }

    /**
     * @param suffix file name ending, such as an extension
     * @return a time-based unique file name
     */
    public static String newUniqueFileName(final String suffix) {
        // The nanoTime part separates names made within the same millisecond.
        return fileStampFormat.format(new Date()) + System.nanoTime() + suffix;
    }

    /**
     * @param bigDecimal to query
     * @return true if number is exactly zero
     */
    public static boolean isZero(final BigDecimal bigDecimal) {
        // compareTo ignores scale, so 0.00 is zero where equals would say no.
        return bigDecimal.compareTo(BigDecimal.ZERO) == 0;
    }

    public static String[] toStringArray(final Collection<String> strings) {
        return strings.toArray(new String[strings.size()]);
    }

    public static File[] toFileArray(final Collection<File> files) {
        return files.toArray(new File[files.size()]);
    }

}
