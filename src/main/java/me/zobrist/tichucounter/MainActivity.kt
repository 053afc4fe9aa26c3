/*
 * Main screen of a two-team score counter. Keypad buttons and two input fields build one round,
 * and text watchers on the inputs keep currentRound and the other team's field in step with what
 * is typed. The enter button appends the round to history, and updateScores redraws totals and
 * columns from that list. updateOtherField, currentRound and history are shared with
 * KeypadClickListener, which reaches the views through the companion helpers. The theme, screen-on
 * flag, team names and history live in the "Settings" preferences: onCreate reads them, and
 * onPause writes back the names and history.
 */
package me.zobrist.tichucounter

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import app.scoring.common.History
import app.scoring.ResourceIds
import app.scoring.ScorePair
import app.scoring.ThemeChoiceListener
import com.google.gson.Gson

class MainActivity : AppCompatActivity() {

    /**
     * One-shot flag. When it is false, the next change in a focused input skips recomputing the
     * other team and sets the flag back to true. The keypad sets it before writing a value it
     * computed itself.
     */
    var updateOtherField = true
    /**
     * The round being entered. Watchers rebuild it from typed text, and the ±100 buttons edit it
     * in place. Its isValidTotal() decides whether submit is enabled.
     */
    var currentRound = ScorePair()
    /**
     * Assigned in onCreate from preferences. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var history : History

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Replace ActionBar with Toolbar
        val myChildToolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(myChildToolbar)

        // disable system input
        findViewById<EditText>(ResourceIds.inputTeamA).setRawInputType(InputType.TYPE_NULL)
        findViewById<EditText>(ResourceIds.inputTeamB).setRawInputType(InputType.TYPE_NULL)

        // Team A is focused first so the first keypad press goes there. Submit starts disabled
        // because both fields are empty.
        findViewById<EditText>(ResourceIds.inputTeamA).requestFocus()
        disableSubmit()

        // 2 is the stored default, which applyTheme maps to following the system.
        applyTheme(getSharedPreferences("Settings", MODE_PRIVATE).getInt("Theme", 2))

        // setScreenOn also writes the value it receives back to preferences.
        setScreenOn(getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("Screen_On", false))

        //Get score history
        var jsonHistory = getSharedPreferences("Settings", MODE_PRIVATE).getString("history", "{\"rounds\":[]}")
        // The default JSON has an empty rounds array, so on first run Gson yields a History with
        // no rounds instead of failing.
        history = Gson().fromJson(jsonHistory, History::class.java)

        //Set team names
        findViewById<EditText>(ResourceIds.nameTeamA).setText(getSharedPreferences("Settings", MODE_PRIVATE).getString("nameTeamA", "TeamA"))
        // These default names are used until onPause saves whatever the name fields hold.
        findViewById<EditText>(ResourceIds.nameTeamB).setText(getSharedPreferences("Settings", MODE_PRIVATE).getString("nameTeamB", "TeamB"))


        // display score history
        updateScores()

        // hide system keyboard on focus change
        findViewById<EditText>(ResourceIds.inputTeamA).setOnFocusChangeListener(FocusKeyboardListener(0, this))
        findViewById<EditText>(ResourceIds.inputTeamB).setOnFocusChangeListener(FocusKeyboardListener(1, this))

        // Watchers run synchronously on every text change, including setText calls from the keypad
        // and from the other watcher. Writing the unfocused field does not loop back, because each
        // watcher only recomputes when its own field is focused.
        findViewById<EditText>(ResourceIds.inputTeamA).addTextChangedListener( object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                // if teamA field has focus and has text
                if(findViewById<EditText>(ResourceIds.inputTeamA).isFocused && findViewById<EditText>(ResourceIds.inputTeamA).text.isNotEmpty()) {
                    // if input from textChanged event (not button-driven update)
                    if(updateOtherField) {
                        try {
                            // The ScorePair is built from the typed value and true, and its second
                            // value is then written into team B. For example, typing "50" fills B
                            // with currentRound.second.
                            currentRound = ScorePair(s.toString().toInt(), true)
                        } catch (e: Exception) {
                            // reset when entering any invalid input
                            currentRound = ScorePair(1, 1)
                        }

                        findViewById<EditText>(ResourceIds.inputTeamB).setText(currentRound.second.toString())
                    } else {
                        updateOtherField = true
                    }
                } else {
                    // Emptying the focused field also empties the other one. Clearing B then runs
                    // B's watcher, which only rechecks the submit state because B is unfocused.
                    if(findViewById<EditText>(ResourceIds.inputTeamA).isFocused && findViewById<EditText>(ResourceIds.inputTeamA).text.isEmpty()) {
                        findViewById<EditText>(ResourceIds.inputTeamA).text.clear()
                        findViewById<EditText>(ResourceIds.inputTeamB).text.clear()
                    }
                }

                // activate submit button
                if(currentRound.isValidTotal() && findViewById<EditText>(ResourceIds.inputTeamA).text.isNotEmpty() && findViewById<EditText>(ResourceIds.inputTeamB).text.isNotEmpty()) {
                    enableSubmit(this@MainActivity)
                } else {
                    disableSubmit()
                }
            }
        })

        // Mirror of team A's watcher, using false so the typed value is taken as team B's and
        // currentRound.first is written into A.
        findViewById<EditText>(ResourceIds.inputTeamB).addTextChangedListener( object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // if teamB field has focus and has text
                if(findViewById<EditText>(ResourceIds.inputTeamB).isFocused && findViewById<EditText>(ResourceIds.inputTeamB).text.isNotEmpty()) {
                    // if input from textChanged event (not button-driven update)
                    if(updateOtherField) {
                        try {
                            currentRound = ScorePair(s.toString().toInt(), false)
                        } catch (e: Exception) {
                            // reset when entering any invalid input
                            currentRound = ScorePair(1, 1)
                        }

                        findViewById<EditText>(ResourceIds.inputTeamA).setText(currentRound.first.toString())
                    } else {
                        updateOtherField = true
                    }
                } else {
                    if(findViewById<EditText>(ResourceIds.inputTeamB).isFocused && findViewById<EditText>(ResourceIds.inputTeamB).text.isEmpty()) {
                        findViewById<EditText>(ResourceIds.inputTeamA).text.clear()
                        findViewById<EditText>(ResourceIds.inputTeamB).text.clear()
                    }
                }

                // activate submit button
                if(currentRound.isValidTotal() && findViewById<EditText>(ResourceIds.inputTeamA).text.isNotEmpty() && findViewById<EditText>(ResourceIds.inputTeamB).text.isNotEmpty()) {
                    enableSubmit(this@MainActivity)
                } else {
                    disableSubmit()
                }
            }
        })

        //Attach OnClickListeners to keypad buttons
        findViewById<Button>(ResourceIds.buttonAdd100).setOnClickListener(KeypadClickListener(10, this))
        findViewById<Button>(ResourceIds.buttonSub100).setOnClickListener(KeypadClickListener(11, this))
        findViewById<Button>(ResourceIds.button0).setOnClickListener(KeypadClickListener(12, this))
        findViewById<Button>(ResourceIds.button1).setOnClickListener(KeypadClickListener(13, this))
        findViewById<Button>(ResourceIds.button2).setOnClickListener(KeypadClickListener(14, this))
        findViewById<Button>(ResourceIds.button3).setOnClickListener(KeypadClickListener(0, this))
        findViewById<Button>(ResourceIds.button4).setOnClickListener(KeypadClickListener(1, this))
        findViewById<Button>(ResourceIds.button5).setOnClickListener(KeypadClickListener(2, this))
        findViewById<Button>(ResourceIds.button6).setOnClickListener(KeypadClickListener(3, this))
        findViewById<Button>(ResourceIds.button7).setOnClickListener(KeypadClickListener(4, this))
        findViewById<Button>(ResourceIds.button8).setOnClickListener(KeypadClickListener(5, this))
        findViewById<Button>(ResourceIds.button9).setOnClickListener(KeypadClickListener(6, this))
        findViewById<Button>(ResourceIds.buttonInv).setOnClickListener(KeypadClickListener(7, this))
        findViewById<ImageButton>(ResourceIds.buttonBack).setOnClickListener(KeypadClickListener(8, this))
        // Submit shares KeypadClickListener index 9 and only reaches it while enableSubmit has
        // left the button enabled.
        findViewById<ImageButton>(ResourceIds.submit).setOnClickListener(KeypadClickListener(9, this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        // The check mark shows the stored Screen_On value, which onCreate has already applied to
        // the window.
        menu.findItem(R.id.action_screenOn).isChecked = getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("Screen_On", false)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_reset_confirm -> {
                val builder = AlertDialog.Builder(this)
                // Because the dialog is not cancelable, only its two buttons close it. Confirming
                // dismisses it and then runs resetAll, while the negative button cancels through
                // CancelDialogListener.
                builder.setMessage(getString(R.string.dialog_reset_confirm_text)).setTitle(R.string.dialog_reset_confirm_title).setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_confirm_positive)) {
                            di, _ -> di.dismiss(); resetAll(this@MainActivity)
                    }
                    .setNegativeButton(getString(R.string.dialog_confirm_negative), CancelDialogListener)
                builder.create().show()
            }
            R.id.action_screenOn -> {
                // The item's check mark is flipped here, and the new state is used as the setting.
                item.isChecked = !item.isChecked
                setScreenOn(item.isChecked)
            }
            R.id.menu_undo -> {
                //Don't delete last item if no items are present
                if(history.rounds.isNotEmpty())
                    // updateScores below runs even when there was nothing to remove, so the
                    // display always matches history.
                    history.rounds.removeAt(history.rounds.size - 1)
                updateScores()
            }
            R.id.menu_select_theme -> {
                val builder = AlertDialog.Builder(this)

                builder.setTitle(getString(R.string.dialog_select_theme_title))

                // The array order matches applyTheme's numbering, so the stored "Theme" int
                // doubles as the checked index, which defaults to 2.
                val themes = arrayOf("Light", "Dark", "System default")

                // Get saved checked item from settings
                val checkedItem = getSharedPreferences("Settings", MODE_PRIVATE).getInt("Theme", 2)
                val editor = getSharedPreferences("Settings", MODE_PRIVATE).edit()

                // The preference editor is handed to ThemeChoiceListener together with this
                // activity.
                builder.setSingleChoiceItems(themes, checkedItem, ThemeChoiceListener(this, editor))

                builder.create().show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true; unknown items fall through to the superclass.
        return true
    }

    /**
     * History and team names are written to preferences only here, on every pause, so leaving with
     * the back button keeps them too. apply() saves asynchronously.
     */
    override fun onPause() {
        super.onPause()


        // Save score history to SharedPreferences for later use
        val prefs = getSharedPreferences("Settings", MODE_PRIVATE).edit()
        // Written under the same "history" key that onCreate reads back with Gson.
        prefs.putString("history", Gson().toJson(history))

        prefs.putString("nameTeamA", findViewById<EditText>(ResourceIds.nameTeamA).text.toString())
        prefs.putString("nameTeamB", findViewById<EditText>(ResourceIds.nameTeamB).text.toString())

        // Apply stored changes
        prefs.apply()
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible. Every call also
     * saves the value, including the call in onCreate that writes back what it just read.
     */
    fun setScreenOn(on : Boolean) {
        if(on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Save screen on state to SharedPreferences file
        val prefs = getSharedPreferences("Settings", MODE_PRIVATE).edit()
        prefs.putBoolean("Screen_On", on)
        prefs.apply()
    }

    //0 for light, 1 for dark, 2 for default
    fun applyTheme(theme : Int) {
        //Theme handling
        when(theme) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
        // Values outside 0–2 match no branch, so only the current default mode is reapplied.
        // applyDayNight makes this activity pick up the mode.
        delegate.applyDayNight()
    }

    /**
     * Nothing observes history.rounds, so this must be called after each change to it. Totals are
     * column sums, and each column lists one round per line. For example, rounds (60, 40) and
     * (-100, 200) give scores "-40" and "240", with historyA "60\n-100\n".
     */
    fun updateScores() {
        findViewById<TextView>(ResourceIds.scoreA).text = (history.rounds.sumBy { it.first }).toString()
        findViewById<TextView>(ResourceIds.scoreB).text = (history.rounds.sumBy { it.second }).toString()

        var historyAText = ""
        for (round in history.rounds) {
            historyAText += "${round.first}\n"
        }
        findViewById<TextView>(ResourceIds.historyA).text = historyAText

        var historyBText = ""
        for (round in history.rounds) {
            historyBText += "${round.second}\n"
        }
        findViewById<TextView>(ResourceIds.historyB).text = historyBText
    }

    /**
     * Alpha 60 of 255 dims the icon. Disabling also stops clicks from reaching
     * KeypadClickListener's enter branch.
     */
    fun disableSubmit() {
        findViewById<ImageButton>(ResourceIds.submit).imageAlpha = 60
        findViewById<ImageButton>(ResourceIds.submit).isEnabled = false
    }

    companion object {
        fun enableSubmit(activity: MainActivity) {
            // Restores full opacity and makes the button clickable again, undoing disableSubmit.
            activity.findViewById<ImageButton>(ResourceIds.submit).imageAlpha = 255
            activity.findViewById<ImageButton>(ResourceIds.submit).isEnabled = true
        }

        fun ensureFocus(activity: MainActivity) {
            // make sure at least [inputTeamA] has focus
            if(!activity.findViewById<EditText>(ResourceIds.inputTeamA).isFocused && !activity.findViewById<EditText>(ResourceIds.inputTeamB).isFocused) {
                // Gaining focus here triggers FocusKeyboardListener, which hides the soft
                // keyboard.
                activity.findViewById<EditText>(ResourceIds.inputTeamA).requestFocus()
            }
        }

        /**
         * Its callers here are handlers for a field that just gained focus, so currentFocus is
         * that field when it runs.
         */
        fun hideKeyboard(activity: MainActivity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            val view = activity.currentFocus!!
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Team A wins if both fields report focus, and nothing happens if neither does. The append
         * fires the field's watcher, so "5" followed by '0' gives "50", and the other team is
         * recomputed from 50.
         */
        fun appendDigit(activity: MainActivity, digit: Char) {

            if(activity.findViewById<EditText>(ResourceIds.inputTeamA).isFocused) {
                activity.findViewById<EditText>(ResourceIds.inputTeamA).text.append(digit)
            } else {
                if(activity.findViewById<EditText>(ResourceIds.inputTeamB).isFocused) {
                    activity.findViewById<EditText>(ResourceIds.inputTeamB).text.append(digit)
                }
            }
        }

        /**
         * Clears the screen and the in-memory history. currentRound and updateOtherField keep
         * their values, and preferences still hold the old history until the next onPause.
         */
        fun resetAll(activity: MainActivity) {
            activity.findViewById<TextView>(ResourceIds.historyA).text = ""
            activity.findViewById<TextView>(ResourceIds.historyB).text = ""
            activity.findViewById<EditText>(ResourceIds.inputTeamA).text.clear()
            activity.findViewById<EditText>(ResourceIds.inputTeamB).text.clear()
            activity.findViewById<TextView>(ResourceIds.scoreA).text = "0"
            activity.findViewById<TextView>(ResourceIds.scoreB).text = "0"
            activity.history.rounds.clear()
        }

        /**
         * Applies the theme for the given number only; it does not store the choice in
         * preferences.
         */
        fun changeTheme(activity: MainActivity, theme: Int) {
            activity.applyTheme(theme)
        }
    }
}
