/*
 * Lets an edit to a text field through only when the whole resulting text parses as an int.
 * Returning null keeps the edit, and returning an empty string drops the typed text.
 */
package app.support;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

public class MaxValueFilter implements InputFilter {

  public final int maxValue;

  public MaxValueFilter(int maxValue, InputConfig config) {
    this.maxValue = maxValue;
  }

  // Accepts the edit only if the resulting text is a number not above maxValue
  @Nullable
  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    try {
      String input = source.subSequence(start, end).toString();
      String prefix = dest.toString().substring(0, dstart);
      String suffix = dest.toString().substring(dend, dest.toString().length());
      // For example, dest "12" with the cursor at 2 and "5" typed builds "125", which is dropped
      // if maxValue is 100. Text that fails parsing, such as "-" alone or digits past int range,
      // is dropped as well.
      int newVal = Integer.parseInt(prefix + input + suffix);
      if (newVal <= maxValue)
        return null;
    } catch (NumberFormatException ignored) { }
    return "";
  }
}
