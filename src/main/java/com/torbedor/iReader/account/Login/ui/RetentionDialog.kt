/*
 * A bottom sheet built in code: a message, an OK line and a cancel line, with the message text
 * chosen by the subclass. Callers set the amount and the four callbacks before showing it. Each
 * callback receives the sheet itself, so it can dismiss it. The show hook is attached to the
 * Dialog in onCreateDialog, and the dismiss hook fires from the fragment's onDismiss.
 */
package com.torbedor.iReader.account.Login.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chaozh.iReaderFree.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheet that asks a user leaving the login screen to stay: log in now (OK) or leave (cancel). With an amount it
 * names the reward a login brings.
 */
abstract class RetentionDialog : BottomSheetDialogFragment() {
    private var strAmountConfirm: String? = null
    /**
     * Every callback is nullable, and an unset one makes its click or event do nothing.
     */
    private var okClick: ((BottomSheetDialogFragment, View) -> Unit)? = null
    private var cancelClick: ((BottomSheetDialogFragment, View) -> Unit)? = null
    private var onShow: ((BottomSheetDialogFragment, Dialog, DialogInterface) -> Unit)? = null
    private var onDismiss: ((BottomSheetDialogFragment, Dialog, DialogInterface) -> Unit)? = null

    fun setStrAmountConfirm(amount: String?) {
        strAmountConfirm = amount
    }

    fun setOkClickListener(listener: (BottomSheetDialogFragment, View) -> Unit) {
        okClick = listener
    }

    fun setCancelClickListener(listener: (BottomSheetDialogFragment, View) -> Unit) {
        cancelClick = listener
    }

    fun setOnShowListener(listener: (BottomSheetDialogFragment, Dialog, DialogInterface) -> Unit) {
        onShow = listener
    }

    fun setOnDismissListener(listener: (BottomSheetDialogFragment, Dialog, DialogInterface) -> Unit) {
        onDismiss = listener
    }

    /** The sheet's message, with the amount or without. */
    protected abstract fun message(amount: String?): String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The shown event belongs to the Dialog, which exists only once super has created it, so
        // the hook is attached here.
        dialog.setOnShowListener { onShow?.invoke(this, dialog, it) }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val sheet = LinearLayout(context)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.gravity = Gravity.CENTER_HORIZONTAL
        sheet.setPadding(48, 48, 48, 48)
        val message = TextView(context)
        // The amount is read when the view is built, so setStrAmountConfirm has to be called
        // before the sheet is shown.
        message.text = message(strAmountConfirm)
        message.textSize = 17f
        sheet.addView(message)
        val ok = TextView(context)
        ok.id = R.id.retention_ok
        ok.setText(R.string.login_retention_ok)
        ok.setPadding(0, 40, 0, 20)
        ok.setOnClickListener { okClick?.invoke(this, it) }
        sheet.addView(ok)
        val cancel = TextView(context)
        cancel.id = R.id.retention_cancel
        cancel.setText(R.string.login_retention_cancel)
        cancel.setOnClickListener { cancelClick?.invoke(this, it) }
        sheet.addView(cancel)
        return sheet
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // this.dialog is the fragment's Dialog; if it is already null, the early return skips the
        // callback.
        onDismiss?.invoke(this, this.dialog ?: return, dialog)
    }

    class WithAmount : RetentionDialog() {
        /**
         * The amount fills the format string's placeholder; a null amount is formatted as the text
         * "null".
         */
        override fun message(amount: String?) = getString(R.string.login_retention_amount, amount)
    }

    class WithoutAmount : RetentionDialog() {
        /**
         * The fixed text is always used, whatever amount was set.
         */
        override fun message(amount: String?) = getString(R.string.login_retention)
    }
}
