/*
 * Capitalizes the first letter of a title field when it loses focus. It applies the same rule as
 * AppUtil.capitalizeText but writes the result back into the view. The preference is read on every
 * focus change, so toggling it takes effect without recreating the listener.
 */
package and.blogger.paid.util;

import and.blogger.paid.Constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

public class CapitalizeTitleListener implements View.OnFocusChangeListener {

  private final SharedPreferences sharedPreferences;

  public CapitalizeTitleListener(final Context ctx) {
    sharedPreferences = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
  }

  /** Ensure the first letter for the title is upper case. */
  @Override
  public void onFocusChange(final View v, final boolean hasFocus) {
    if (!hasFocus) {
      // Nothing happens when focus is gained or when the setting is off, which is its default. The
      // view must be a TextView, or the cast fails.
      if (sharedPreferences.getBoolean(Constants.PREFS_EDITOR_CAPITALIZE_TITLE, false)) {
        final TextView tv = (TextView) v;
        String title = tv.getText().toString();
        final char[] charArray = title.toCharArray();
        if ((charArray.length > 0) && (Character.isLetter(charArray[0]))) {
          title = title.replaceFirst(String.valueOf(charArray[0]), String.valueOf(Character
              .toUpperCase(charArray[0])));
        }
        // The text is set again even when it is unchanged.
        tv.setText(title);
      }
    }
  }
}
