/*
 * Shows a terms text in a dialog whose buttons are enabled only once the text has been scrolled to
 * its end. onCreateDialog builds the dialog from string resource ids that newInstance places in
 * the arguments. onStart, which runs once the dialog's views exist, looks up the buttons and
 * scroll view and attaches a scroll listener. The show callback and each scroll change pass
 * isAtBottom's answer to updateButtons. Accept and reject go to a hosting LoginActivity when there
 * is one and are handled here otherwise. onDestroyView then recreates or finishes the host,
 * depending on the accepted flag and which text was shown.
 */
package com.melvonor.melvonor.cgu

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import com.melvonor.melvonor.BaseActivity
import com.melvonor.melvonor.DialogActivity
import com.melvonor.melvonor.PrivateActivity
import com.melvonor.melvonor.login.LoginActivity
import com.melvonor.melvonor.login.utils.SessionPrefs
import com.melvonor.melvonor.utils.helpers.SessionNavigator
import com.melvonor.appschov2.escrennes.R

class CguDialogFragment : DialogFragment() {
    private lateinit var dialog: AlertDialog
    private var scrollView: NestedScrollView? = null
    private var negativeButton: Button? = null
    private var positiveButton: Button? = null
    private var accepted = false
    private var cguRef = 0

    @SuppressLint("SetTextI18n")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing arguments bundle or a missing key both fall back to the default terms text,
        // which onDestroyView treats as the case that finishes the host.
        cguRef = arguments?.getInt("cguRef", R.string.cgu) ?: R.string.cgu
        val cguVersionRef = arguments?.getInt("cguVersionRef", R.string.cgu_version) ?: R.string.cgu_version

        // context!! requires the fragment to be attached when the dialog is built.
        dialog = AlertDialog.Builder(context!!, R.style.AppTheme)
            .setTitle(R.string.cgu_title)
            .setMessage(resources.getString(cguRef))
            .setNegativeButton(
                if (activity is LoginActivity) android.R.string.no
                else R.string.cgu_disconnect
            ) { _, _ ->
                val loginActivity = activity as? LoginActivity
                // Outside the login flow, rejecting resets the session and restarts; the second
                // argument is false only when the host is a DialogActivity.
                if (loginActivity != null) {
                    loginActivity.onCguRejected()
                } else {
                    SessionNavigator().resetAndRestart(
                        requireContext(),
                        activity !is DialogActivity
                    )
                }
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                accepted = true
                // accepted was set just above so that onDestroyView can recreate the host.
                val loginActivity = activity as? LoginActivity
                if (loginActivity != null) {
                    loginActivity.onCguAccepted()
                } else {
                    // The version string resource must parse as an integer, or toInt throws;
                    // JobScheduleWhoami compares this stored value with the same resource.
                    SessionPrefs.saveVersionCode(requireContext(), getString(cguVersionRef).toInt())
                }
            }
            .create()
        // If the scroll view has not been found yet, the buttons are treated as not at the bottom
        // and disabled.
        dialog.setOnShowListener {
            updateButtons(scrollView?.let { sv -> isAtBottom(sv) } ?: false)
        }
        if (activity !is BaseActivity) {
            // The custom window animation applies only to hosts that are not a BaseActivity.
            dialog.window?.attributes?.windowAnimations = R.style.CguDialogAnimation
        }
        return dialog
    }

    /**
     * Keeps its scroll view and passes itself along so that it can be unregistered once the end is
     * reached.
     */
    private inner class ScrollListener(private val view: NestedScrollView) : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            updateScrollState(view, this)
        }
    }

    private fun updateScrollState(view: NestedScrollView, listener: ViewTreeObserver.OnScrollChangedListener?) {
        val endReached = isAtBottom(view)
        updateButtons(endReached)
        if (endReached) {
            // After removal the buttons stay enabled even if the user scrolls back up.
            listener?.let { view.viewTreeObserver?.removeOnScrollChangedListener(it) }
        }
    }

    /**
     * Both buttons get the same state; before onStart has found them, both are null and nothing
     * changes.
     */
    private fun updateButtons(enabled: Boolean) {
        negativeButton?.apply {
            isEnabled = enabled
            setTextColor(ContextCompat.getColor(context, if (enabled) R.color.colorAppThemePrimary else android.R.color.darker_gray))
        }
        positiveButton?.apply {
            isEnabled = enabled
            setTextColor(ContextCompat.getColor(context, if (enabled) R.color.colorAppThemePrimary else android.R.color.darker_gray))
        }
    }

    /**
     * Expects the scroll view to have a child. Example: child bottom 2000, view height 800 and
     * scrollY 1200 give 2000 <= 2000, so the end is reached.
     */
    private fun isAtBottom(view: NestedScrollView): Boolean {
        val child: View = view.getChildAt(0)
        return child.bottom <= view.height + view.scrollY
    }

    override fun onStart() {
        super.onStart()
        val alertTitle = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
        alertTitle?.setTextColor(ContextCompat.getColor(alertTitle.context, R.color.colorAppThemePrimary))
        val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
        messageTextView?.apply {
            autoLinkMask = Linkify.ALL or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS or Linkify.WEB_URLS
            setTextIsSelectable(true)
        }
        // button2 is the negative button and button1 the positive one in AlertDialog's layout;
        // their backgrounds are cleared so that only the text color shows state.
        negativeButton = (dialog.findViewById<View>(android.R.id.button2) as? Button).apply {
            this?.setBackgroundColor(Color.TRANSPARENT)
        }
        positiveButton = (dialog.findViewById<View>(android.R.id.button1) as? Button).apply {
            this?.setBackgroundColor(Color.TRANSPARENT)
        }
        // The listener is registered on the scroll view's tree observer, and ScrollListener
        // receives this view.
        scrollView = (dialog.findViewById<View>(androidx.appcompat.R.id.scrollView) as? NestedScrollView)?.apply {
            viewTreeObserver.addOnScrollChangedListener(ScrollListener(this))
        }
    }

    override fun onDestroyView() {
        // Acceptance outside a DialogActivity recreates a PrivateActivity host. Otherwise,
        // including acceptance inside a DialogActivity, the host finishes only when the default
        // terms text was shown.
        if (accepted && activity !is DialogActivity) {
            (activity as? PrivateActivity)?.recreate()
        } else if (cguRef == 0 || cguRef == R.string.cgu) {
            activity?.finish()
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * Produces overloads for Java callers; a null id is left out of the bundle so that
         * onCreateDialog uses its default.
         */
        @JvmOverloads
        fun newInstance(cguRef: Int? = null, cguVersionRef: Int? = null) = CguDialogFragment().apply {
            arguments = Bundle().apply {
                cguRef?.let { putInt("cguRef", it) }
                cguVersionRef?.let { putInt("cguVersionRef", it) }
            }
        }
    }
}
