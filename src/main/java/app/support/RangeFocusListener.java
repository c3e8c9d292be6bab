/*
 * When an EditText loses focus, its text is rewritten as its integer value clamped into minValue
 * to maxValue, or as minValue when the text does not parse. With 1 and 10, "25" becomes "10" and
 * "" becomes "1". The view must be an EditText for the casts to hold.
 */
package app.support;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class RangeFocusListener implements View.OnFocusChangeListener {

  public final int minValue;
  public final int maxValue;

  public RangeFocusListener(int minValue, int maxValue, InputConfig config) {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      try {
        String value = ((EditText) v).getText().toString();
        int modifiedValue = Integer.valueOf(value);
        if (modifiedValue >= minValue) {
          if (modifiedValue > maxValue)
            modifiedValue = maxValue;
        } else modifiedValue = minValue;
        int passInput = modifiedValue;
        // setText is posted to the view's queue, so the text changes after this focus callback
        // returns.
        v.post(() -> ((EditText) v).setText(String.format(Locale.getDefault(), "%d", passInput)));
      } catch (NumberFormatException nfe) {
        v.post(() -> ((EditText) v).setText(String.format(Locale.getDefault(), "%d", minValue)));
      }
    }
  }
}
