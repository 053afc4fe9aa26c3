/*
 * Bridges a list dialog's click to the settings: the caller's editor decides which preferences
 * file gets the index, and the activity is passed on only to apply the theme.
 */
package app.scoring;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import me.zobrist.tichucounter.MainActivity;

/**
 * Handles a choice in the theme dialog: 0 light, 1 dark, 2 system default. The choice is stored as
 * "Theme", applied, and the dialog closes.
 */
public final class ThemeChoiceListener implements DialogInterface.OnClickListener {
  private final MainActivity activity;
  private final SharedPreferences.Editor editor;

  public ThemeChoiceListener(MainActivity activity, SharedPreferences.Editor editor) {
    this.activity = activity;
    this.editor = editor;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The index is stored unchanged, so stored values must follow the dialog's item order.
    editor.putInt("Theme", which).apply();
    MainActivity.Companion.changeTheme(activity, which);
    dialog.dismiss();
  }
}
