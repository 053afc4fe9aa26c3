/*
 * Focus listener for the two score inputs that hides the soft keyboard each time either field
 * gains focus.
 */
package me.zobrist.tichucounter

import android.view.View

class FocusKeyboardListener(private val index: Int, private val host: MainActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Indexes 0 and 1 behave the same; any other index throws on the first focus change.
        when (index) {
            0 -> {
                if (hasFocus) {
                    MainActivity.hideKeyboard(host)
                }
            }
            1 -> {
                if (hasFocus) {
                    MainActivity.hideKeyboard(host)
                }
            }
            else -> throw NullPointerException()
        }
    }



}
