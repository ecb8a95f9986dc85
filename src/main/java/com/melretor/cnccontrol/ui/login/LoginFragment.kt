/*
 * Runs the login screen, which offers three ways to sign in: scanning a personal badge through
 * ScannerActivity, typing a username and password, or, after a long press on the logo, the service
 * login with the admin PIN. All inputs go to LoginViewModel. The
 * fragment draws the view model's state flow and shows its messages as snackbars. The view binding
 * lives only between onCreateView and onDestroyView, and the flows are collected only while the
 * view is at least STARTED. Each resume asks the view model to refresh the cloud status.
 */
package com.melretor.cnccontrol.ui.login

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.databinding.FragmentLoginBinding
import com.melretor.cnccontrol.ui.scanner.ScannerActivity
import kotlinx.coroutines.launch

class LoginFragment : Fragment() {

    private var _binding: FragmentLoginBinding? = null
    /**
     * Throws when read outside the view's lifetime, for example after onDestroyView has cleared
     * the backing field.
     */
    private val binding get() = requireNotNull(_binding)

    private val viewModel: LoginViewModel by viewModels { LoginViewModel.factory() }

    /**
     * Registered as a property initializer so the launcher exists before the fragment reaches
     * STARTED, which the Activity Result API requires. Only a RESULT_OK result with a non-null
     * "extra_raw" string reaches the view model, so a cancel or a missing extra is ignored.
     */
    private val scanBadge = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("extra_raw")?.let(viewModel::onBadgeScanned)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnLoginScan.setOnClickListener { launchScanner() }
        binding.imgLoginLogo.setOnLongClickListener { showAdminPinDialog(); true }

        binding.btnLoginPassword.setOnClickListener { submitPasswordLogin() }
        // Returning true consumes the Done action, so the keyboard's Done key submits the same way
        // the button does.
        binding.etLoginPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitPasswordLogin()
                true
            } else {
                false
            }
        }

        // repeatOnLifecycle cancels both collectors when the view drops below STARTED and restarts
        // them on the next start. Each collector runs in its own launch so the two endless collect
        // calls run side by side.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect(::render) }
                launch { viewModel.messages.collect(::showMessage) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the scanner.
        viewModel.refreshCloudStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree. Any later use of binding fails fast instead of touching stale
        // views.
        _binding = null
    }

    /**
     * The username is trimmed and the password is not, so spaces inside a password are kept.
     * Checks stop at the first blank field. For example, a username of "  " trims to "" and sets
     * the username error without the password being checked. The view model is called only when
     * both fields pass.
     */
    private fun submitPasswordLogin() {
        val username = binding.etLoginUsername.text?.toString().orEmpty().trim()
        val password = binding.etLoginPassword.text?.toString().orEmpty()
        if (username.isBlank()) {
            binding.tilLoginUsername.error = "Введите логин"
            return
        }
        binding.tilLoginUsername.error = null
        if (password.isBlank()) {
            binding.tilLoginPassword.error = "Введите пароль"
            return
        }
        binding.tilLoginPassword.error = null
        viewModel.onPasswordEntered(username, password)
    }

    /**
     * While busy, every input is disabled and the progress indicator shows, so a second login
     * cannot start.
     */
    internal fun render(state: LoginUiState) {
        binding.progressLogin.isVisible = state.busy
        binding.btnLoginScan.isEnabled = !state.busy
        binding.btnLoginPassword.isEnabled = !state.busy
        binding.etLoginUsername.isEnabled = !state.busy
        binding.etLoginPassword.isEnabled = !state.busy

        // The text and the colour use different conditions. With cloudConnected true and a blank
        // cloudUrl, the text reads as disconnected but the colour is R.color.success.
        binding.tvLoginCloudStatus.text = if (state.cloudConnected && state.cloudUrl.isNotBlank()) {
            "● ${getString(R.string.login_cloud_ok)}: ${state.cloudUrl}"
        } else {
            "● ${getString(R.string.login_cloud_off)}"
        }
        binding.tvLoginCloudStatus.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (state.cloudConnected) R.color.success else R.color.on_surface_variant,
            ),
        )
    }

    private fun launchScanner() {
        // A launch failure is shown as a snackbar. The fixed text is used only when the exception
        // has no message.
        try {
            scanBadge.launch(ScannerActivity.intent(requireContext(), "USER", "Сканируйте личную бирку"))
        } catch (e: Exception) {
            showMessage(e.message ?: "Не удалось открыть сканер. Повторите попытку.")
        }
    }

    private fun showAdminPinDialog() {
        // Returning early keeps requireContext from throwing once the fragment is detached.
        if (!isAdded) return
        val ctx = requireContext()
        // Converts dp to pixels. At density 2.0, pad is 48 px and gap is 16 px.
        val dp = resources.displayMetrics.density
        val pad = (24 * dp).toInt()
        val gap = (8 * dp).toInt()
        val til = TextInputLayout(ctx).apply {
            hint = "PIN администратора"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            isErrorEnabled = true
            // Reads the state once, so the helper text does not change while the dialog is open.
            if (viewModel.state.value.showDefaultPinHint) {
                helperText = "PIN по умолчанию 1234"
            }
        }
        val inputPin = TextInputEditText(til.context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        til.addView(inputPin, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ))

        val container = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, gap, pad, 0)
            addView(til, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ))
        }

        // A null positive listener is replaced in the show listener so that an empty PIN can keep
        // the dialog open. The dialog's own listener would always dismiss it.
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.login_service)
            .setView(container)
            .setPositiveButton("Войти", null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        dialog.setOnShowListener {
            // The button exists only after the dialog is shown. Without one, no handler is
            // attached.
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE) ?: return@setOnShowListener
            positive.setOnClickListener {
                val pin = inputPin.text?.toString().orEmpty().trim()
                if (pin.isEmpty()) {
                    til.error = "Введите PIN"
                    return@setOnClickListener
                }
                til.error = null
                dialog.dismiss()
                viewModel.onAdminPinEntered(pin)
            }
            inputPin.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Sends Done through the same empty-PIN check as the button.
                    positive.performClick()
                    true
                } else {
                    false
                }
            }
            inputPin.requestFocus()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        dialog.show()
    }

    /**
     * Anchored to binding.root, so it is valid only while the view exists.
     */
    internal fun showMessage(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
    }
}
