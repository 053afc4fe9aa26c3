/*
 * Handles the keypad buttons of the main screen. MainActivity passes in an index that picks the
 * action: 0–6 and 12–14 append digits, 7 flips the sign, 8 deletes, 9 submits the round, and 10
 * and 11 add or subtract 100. Each branch first calls ensureFocus, so input goes to team A's field
 * when neither field has focus. Edits go through the focused EditText, and its text watcher in
 * MainActivity then recomputes the other team. Setting host.updateOtherField to false before a
 * write makes that watcher skip the recompute once. Submitted rounds go into host.history, and the
 * totals are redrawn with updateScores.
 */
package me.zobrist.tichucounter

import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import app.scoring.ResourceIds
import app.scoring.ScorePair

class KeypadClickListener(private val index: Int, private val host: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {

        // Indexes 0–6 map to digits 3–9 and indexes 12–14 to digits 0–2, matching how onCreate
        // attaches them to the buttons.
        when(index) {
            0 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '3')
            }
            1 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '4')
            }
            2 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '5')
            }

            3 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '6')
            }
            4 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '7')
            }
            5 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '8')
            }
            6 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '9')
            }
            7 -> { //button "-/+"
                // toogle activeTeam player points
                MainActivity.ensureFocus(host)

                if(host.findViewById<EditText>(ResourceIds.inputTeamA).isFocused) {
                    // The sign button clears a lone "-", negates a number, and types a "-" into an
                    // empty field. For example, "50" toggles to "-50" and back to "50".
                    if (host.findViewById<EditText>(ResourceIds.inputTeamA).text.toString() == "-") {
                        host.findViewById<EditText>(ResourceIds.inputTeamA).text.clear()
                        return
                    }
                    if (host.findViewById<EditText>(ResourceIds.inputTeamA).text.isNotEmpty()) {
                        // Negates the number with updateOtherField still true, so the watcher
                        // recomputes the other team. For example, "50" becomes "-50".
                        host.findViewById<EditText>(ResourceIds.inputTeamA).setText((host.findViewById<EditText>(ResourceIds.inputTeamA).text.toString().toInt() * -1).toString())
                        return
                    }
                    // The flag stops the watcher from parsing the lone "-". That parse would fail,
                    // reset currentRound and overwrite team B, so instead the watcher only sets
                    // the flag back to true. currentRound is then set to ScorePair(1, 1) after the
                    // watcher has run.
                    host.updateOtherField = false
                    MainActivity.appendDigit(host, '-')
                    host.currentRound = ScorePair(1, 1)
                } else {
                    if (host.findViewById<EditText>(ResourceIds.inputTeamB).isFocused) {
                        // These are the same rules as for team A, applied to team B's field.
                        if (host.findViewById<EditText>(ResourceIds.inputTeamB).text.toString() == "-") {
                            host.findViewById<EditText>(ResourceIds.inputTeamB).text.clear()
                            return
                        }
                        if (host.findViewById<EditText>(ResourceIds.inputTeamB).text.isNotEmpty()) {
                            // updateOtherField is still true here, so team B's watcher recomputes
                            // team A from the negated value.
                            host.findViewById<EditText>(ResourceIds.inputTeamB).setText((host.findViewById<EditText>(ResourceIds.inputTeamB).text.toString().toInt() * -1).toString())
                            return
                        }
                        host.updateOtherField = false
                        MainActivity.appendDigit(host, '-')
                        host.currentRound = ScorePair(1, 1)
                    }
                }
            }
            8 -> { // button "<"
                MainActivity.ensureFocus(host)
                // Backspace edits only the focused field. setText runs the watcher with
                // updateOtherField still true, so "125" becomes "12" and the other team is
                // recomputed from 12. Removing the last character makes the watcher clear both
                // fields.
                if(host.findViewById<EditText>(ResourceIds.inputTeamA).isFocused && host.findViewById<EditText>(ResourceIds.inputTeamA).text.isNotEmpty()) {
                    // delete last letter
                    val text = host.findViewById<EditText>(ResourceIds.inputTeamA).text.toString()
                    host.findViewById<EditText>(ResourceIds.inputTeamA).setText(text.substring(0, text.length - 1))
                } else {
                    if(host.findViewById<EditText>(ResourceIds.inputTeamB).isFocused && host.findViewById<EditText>(ResourceIds.inputTeamB).text.isNotEmpty()) {
                        // delete last letter
                        val text = host.findViewById<EditText>(ResourceIds.inputTeamB).text.toString()
                        host.findViewById<EditText>(ResourceIds.inputTeamB).setText(text.substring(0, text.length - 1))
                    }
                }
            }
            9 -> { // button "enter"

                MainActivity.ensureFocus(host)
                // enter score when ready and reset inputs
                if (host.findViewById<EditText>(ResourceIds.inputTeamA).text.isNotEmpty() && host.findViewById<EditText>(ResourceIds.inputTeamB).text.isNotEmpty()) {
                    // Both texts are parsed as they stand and stored as a new ScorePair at the end
                    // of history.rounds. The button only receives clicks after a watcher has
                    // called enableSubmit, which requires currentRound.isValidTotal().
                    host.history.rounds.add(ScorePair(host.findViewById<EditText>(ResourceIds.inputTeamA).text.toString().toInt(), host.findViewById<EditText>(ResourceIds.inputTeamB).text.toString().toInt()))
                    host.updateScores()
                    // Clearing fires the watchers, which recheck the submit state. The
                    // disableSubmit call afterwards keeps the button off whichever field had
                    // focus.
                    host.findViewById<EditText>(ResourceIds.inputTeamA).text.clear()
                    host.findViewById<EditText>(ResourceIds.inputTeamB).text.clear()
                    host.disableSubmit()
                    // updateScores wrote the new round as the last line of each history column, so
                    // scrolling to the bottom shows it.
                    host.findViewById<ScrollView>(ResourceIds.scrollViewHistory).fullScroll(View.FOCUS_DOWN)
                }
            }
            10 -> { // button "+100"
                MainActivity.ensureFocus(host)
                if (host.findViewById<EditText>(ResourceIds.inputTeamA).isFocused) {
                    // +100 changes the focused team's value in currentRound in place. For example,
                    // if team A shows "50", first becomes 150 and A shows "150", while team B's
                    // text stays as it was.
                    host.currentRound.first = try {
                        host.findViewById<EditText>(ResourceIds.inputTeamA).text.toString().toInt() + 100
                    } catch (e: Exception) {
                        host.currentRound.second = 0
                        host.findViewById<EditText>(ResourceIds.inputTeamB).setText(host.currentRound.second.toString())
                        100
                    }
                    // The flag is set just before setText, so the single watcher call it triggers
                    // skips recomputing the other field and then sets the flag back to true.
                    host.updateOtherField = false
                    host.findViewById<EditText>(ResourceIds.inputTeamA).setText(host.currentRound.first.toString())
                }
                if (host.findViewById<EditText>(ResourceIds.inputTeamB).isFocused) {
                    // This is the same as for team A, with the teams swapped.
                    host.currentRound.second = try {
                        host.findViewById<EditText>(ResourceIds.inputTeamB).text.toString().toInt() + 100
                    } catch (e: Exception) {
                        host.currentRound.first = 0
                        host.findViewById<EditText>(ResourceIds.inputTeamA).setText(host.currentRound.first.toString())
                        100
                    }
                    host.updateOtherField = false
                    host.findViewById<EditText>(ResourceIds.inputTeamB).setText(host.currentRound.second.toString())
                }
            }
            11 -> { // button "-100"
                MainActivity.ensureFocus(host)
                if (host.findViewById<EditText>(ResourceIds.inputTeamA).isFocused) {
                    // -100 mirrors +100: "50" becomes "-50", and an empty or unparsable field
                    // becomes -100 with the other team set to 0.
                    host.currentRound.first = try {
                        host.findViewById<EditText>(ResourceIds.inputTeamA).text.toString().toInt() - 100
                    } catch (e: Exception) {
                        host.currentRound.second = 0
                        host.findViewById<EditText>(ResourceIds.inputTeamB).setText(host.currentRound.second.toString())
                        -100
                    }
                    host.updateOtherField = false
                    host.findViewById<EditText>(ResourceIds.inputTeamA).setText(host.currentRound.first.toString())
                }
                if (host.findViewById<EditText>(ResourceIds.inputTeamB).isFocused) {
                    host.currentRound.second = try {
                        host.findViewById<EditText>(ResourceIds.inputTeamB).text.toString().toInt() - 100
                    } catch (e: Exception) {
                        host.currentRound.first = 0
                        host.findViewById<EditText>(ResourceIds.inputTeamA).setText(host.currentRound.first.toString())
                        -100
                    }
                    host.updateOtherField = false
                    host.findViewById<EditText>(ResourceIds.inputTeamB).setText(host.currentRound.second.toString())
                }
            }
            12 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '0')
            }
            13 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '1')
            }
            14 -> {
                MainActivity.ensureFocus(host)
                MainActivity.appendDigit(host, '2')
            }

            else -> throw NullPointerException()
        }
    }
}
