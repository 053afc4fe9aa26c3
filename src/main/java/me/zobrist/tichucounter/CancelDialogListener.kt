/*
 * Dialog button listener that cancels its dialog, whichever button was pressed.
 */
package me.zobrist.tichucounter

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.cancel()
        }
    }
