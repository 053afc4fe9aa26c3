/*
 * Drives the real activity under Robolectric by clicking its keypad views, calling its menu
 * handler directly and reading back field text, totals and history. Every test starts from the
 * activity that launch builds with team A's input focused. Relaunch swaps in a fresh one, so only
 * what the activity stored survives. Tests pump the main looper so that menu setup and dialog
 * dismissal, which are posted, have happened before they assert.
 */
package me.zobrist.tichucounter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import app.scoring.ResourceIds.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own launched activity; relaunch
     * replaces it.
     */
    private var controller = launch()
    /**
     * A getter rather than a stored value, so after relaunch it follows the new controller.
     */
    private val activity get() = controller.get()

    // Robolectric's Activity.getCurrentFocus answers only what a test sets, where Android answers
    // the focused view; hideKeyboard needs one for its window token.
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        shadowOf(it.get()).setCurrentFocus(it.get().findViewById(inputTeamA))
    }

    /**
     * Night mode is static, process-wide state in AppCompatDelegate; without this reset the theme
     * test's dark mode would leak into later tests.
     */
    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun inputs() = listOf(text(inputTeamA), text(inputTeamB))
    private fun totals() = listOf(text(scoreA), text(scoreB))
    private fun press(vararg ids: Int) = ids.forEach { activity.findViewById<View>(it).performClick() }
    private fun prefs() = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    /**
     * Dimmed reads as alpha 60 and disabled, active as alpha 255 and enabled.
     */
    private fun submitState() = activity.findViewById<ImageButton>(submit).let { listOf(it.imageAlpha, it.isEnabled) }

    private fun menu(id: Int) {
        // Idling first lets the toolbar menu be set up so findItem finds the item.
        ShadowLooper.idleMainLooper()
        activity.onOptionsItemSelected(activity.findViewById<Toolbar>(R.id.main_toolbar).menu.findItem(id))
    }

    // Leaving with the back button finishes the activity without saving its instance state.
    private fun relaunch() {
        // No instance-state bundle reaches the new launch, so anything restored must come from the
        // activity's own storage.
        activity.finish()
        controller.pause().stop().destroy()
        controller = launch()
    }

    @Test
    fun startShowsLayoutWithFocusOnTeamAAndSubmitDimmed() {
        assertNotNull(activity.supportActionBar)
        assertTrue(activity.findViewById<EditText>(inputTeamA).isFocused)
        assertEquals(listOf(60, false), submitState())
        assertEquals(listOf("0", "0"), totals())
        assertEquals(listOf("TeamA", "TeamB"), listOf(text(nameTeamA), text(nameTeamB)))
    }

    @Test
    fun digitsGoToTeamAWhenNoScoreFieldHasFocusAndTeamBGetsTheDistance() {
        activity.findViewById<View>(nameTeamB).requestFocus()
        // Ten digits show a long entry is kept whole; team B's 10 is what the activity derives
        // from 1234567890.
        press(button1, button2, button3, button4, button5, button6, button7, button8, button9, button0)
        assertEquals(listOf("1234567890", "10"), inputs())
    }

    @Test
    fun signKeyTypesMinusClearsALoneMinusAndNegatesANumber() {
        press(buttonInv)
        assertEquals("-", text(inputTeamA))
        press(buttonInv)
        assertEquals("", text(inputTeamA))
        // -5 gives team B 105, which is 100 minus -5.
        press(button5, buttonInv)
        assertEquals(listOf("-5", "105"), inputs())
    }

    @Test
    fun backspaceDropsTheLastCharacterAndEmptyingClearsBoth() {
        // Dropping 5 turns 35 into 3 and B follows as 97; emptying A empties B instead of showing
        // 100.
        press(button3, button5, buttonBack)
        assertEquals(listOf("3", "97"), inputs())
        press(buttonBack)
        assertEquals(listOf("", ""), inputs())
    }

    @Test
    fun hundredKeysChangeOnlyTheFocusedTeam() {
        // B keeps 65 while A goes from 35 to 135 and then, by two -100 presses, to -65, so these
        // keys never recompute the other team.
        press(button3, button5, buttonAdd100)
        assertEquals(listOf("135", "65"), inputs())
        press(buttonSub100, buttonSub100)
        assertEquals(listOf("-65", "65"), inputs())
    }

    @Test
    fun emptyTeamBFieldBecomesHundredAndTeamAZero() {
        activity.findViewById<View>(inputTeamB).requestFocus()
        // With B focused and empty, +100 fills B with 100 and A with its counterpart 0.
        press(buttonAdd100)
        assertEquals(listOf("0", "100"), inputs())
    }

    @Test
    fun submitRecordsAValidRoundAndClearsTheFields() {
        // 3 alone leaves submit dimmed; adding 5 makes the pair 35/65, which enables it.
        press(button3)
        assertEquals(listOf(60, false), submitState())
        press(button5)
        assertEquals(listOf(255, true), submitState())
        press(submit)
        assertEquals(listOf("35", "65"), totals())
        assertEquals(listOf("35\n", "65\n"), listOf(text(historyA), text(historyB)))
        assertEquals(listOf("", ""), inputs())
        assertEquals(listOf(60, false), submitState())
    }

    @Test
    fun submitWithOneFieldEmptyRecordsNothing() {
        // A lone minus leaves B empty, so submit records nothing and keeps the minus in A.
        press(buttonInv, submit)
        assertTrue(activity.history.rounds.isEmpty())
        assertEquals("-", text(inputTeamA))
    }

    @Test
    fun undoRemovesTheLastRoundAndIgnoresAnEmptyHistory() {
        // Rounds 35/65 and then 50/50, with B filled in automatically; one undo gives back 35/65,
        // and the third undo runs on an empty history.
        press(button3, button5, submit, button5, button0, submit)
        menu(R.id.menu_undo)
        assertEquals(listOf("35", "65"), totals())
        assertEquals("35\n", text(historyA))
        menu(R.id.menu_undo)
        menu(R.id.menu_undo)
        assertEquals(listOf("0", "0"), totals())
    }

    /**
     * The looper is idled after the click because the dialog's dismissal is posted, not immediate.
     */
    private fun answerReset(button: Int) {
        menu(R.id.menu_reset_confirm)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun resetAsksAndClearsOnlyWhenConfirmed() {
        // The trailing 5 is an unsubmitted entry, so the confirmed reset can be seen clearing the
        // inputs as well.
        press(button3, button5, submit, button5)
        answerReset(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("35", "65"), totals())
        answerReset(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("0", "0"), totals())
        assertEquals(listOf("", ""), inputs())
        assertEquals("", text(historyA))
        assertTrue(activity.history.rounds.isEmpty())
    }

    @Test
    fun keepScreenOnIsToggledStoredAndRestored() {
        menu(R.id.action_screenOn)
        assertTrue(prefs().getBoolean("Screen_On", false))
        relaunch()
        // Checks the window flag, not the preference, so the stored value must be applied at
        // start.
        assertNotEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Idle again so the menu exists and its checked state is set before it is read.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<Toolbar>(R.id.main_toolbar).menu.findItem(R.id.action_screenOn).isChecked)
    }

    @Test
    fun themeChoiceIsStoredAndAppliedAsNightMode() {
        menu(R.id.menu_select_theme)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // With nothing stored, the dialog preselects item 2.
        assertEquals(2, dialog.listView.checkedItemPosition)
        shadowOf(dialog).clickOnItem(1)
        // Item 1 maps to MODE_NIGHT_YES; resetNightMode undoes that afterwards.
        assertEquals(1, prefs().getInt("Theme", 2))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun savedRoundsAndNamesComeBackOnTheNextStart() {
        press(button3, button5, submit)
        // Set after the submit, so the round's save alone cannot bring the name back.
        activity.findViewById<EditText>(nameTeamA).setText("Us")
        relaunch()
        assertEquals(listOf("35", "65"), totals())
        assertEquals("35\n", text(historyA))
        assertEquals("Us", text(nameTeamA))
    }

    @Test
    fun scoreFieldsTakeNoSystemInputAndFocusHidesTheKeyboard() {
        val imm = activity.getSystemService(InputMethodManager::class.java)
        for (id in listOf(inputTeamB, inputTeamA)) {
            val field = activity.findViewById<EditText>(id)
            assertEquals(InputType.TYPE_NULL, field.inputType)
            // The keyboard is shown first, so the check proves that focus hid it rather than that
            // it never appeared.
            imm.showSoftInput(field, 0)
            // Moving focus away first makes each requestFocus a real change that reaches the
            // field's focus handling.
            activity.findViewById<View>(nameTeamA).requestFocus()
            field.requestFocus()
            assertFalse(shadowOf(imm).isSoftInputVisible)
        }
    }
}
