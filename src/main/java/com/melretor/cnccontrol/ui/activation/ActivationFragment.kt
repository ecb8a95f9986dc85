/*
 * Shows a license activation screen with two paths: an owner path (key, company and owner
 * credentials, then a local owner record and an immediate password login) and an employee path
 * (key only). Both paths check input on the main thread, lock the form through setLoading, run
 * their calls in a coroutine and report problems in one status text view. The binding exists only
 * between onCreateView and onDestroyView, so setLoading and showStatus do nothing when it is null.
 * On success, control passes to MainActivity.onLicenseActivated, but only if the host activity is
 * a MainActivity.
 */
package com.melretor.cnccontrol.ui.activation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.data.remote.CloudException
import com.melretor.cnccontrol.databinding.FragmentActivationBinding
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.LoginOutcome
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Экран активации лицензии: владелец вводит ключ и свои данные,
 * сотрудник — только ключ компании.
 * Тексты UI — на русском.
 */
class ActivationFragment : Fragment() {

    private var _binding: FragmentActivationBinding? = null
    /**
     * This getter throws outside the onCreateView to onDestroyView window, so code that may run
     * after the view is gone reads _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * The locator is resolved on first use, which is onViewCreated.
     */
    private val locator by lazy { ServiceLocator.get() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentActivationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvServerUrl.text = "Сервер: ${locator.prefs.cloudUrl}"

        binding.btnActivate.setOnClickListener { activate() }
        binding.btnActivateEmployee.setOnClickListener { activateEmployee() }

        // Если лицензия уже активирована и есть причина — показать её.
        val state = locator.license.currentState()
        // A reason is shown only for an already activated license; a state that is not activated
        // shows nothing here.
        if (state.activated && state.reason != null) {
            showStatus(state.reason.toString())
        }
    }

    private fun activate() {
        // The key and the text fields are trimmed but the password is not, so spaces around it
        // count toward its length and are passed on as typed.
        val key = binding.etLicenseKey.text?.toString().orEmpty().trim()
        val company = binding.etCompany.text?.toString().orEmpty().trim()
        val ownerName = binding.etOwnerName.text?.toString().orEmpty().trim()
        val ownerLogin = binding.etOwnerLogin.text?.toString().orEmpty().trim()
        val password = binding.etOwnerPassword.text?.toString().orEmpty()

        // The checks run in order and stop at the first failure, so only one message shows; for
        // example, a 7-character key reports the key even when every other field is empty.
        if (key.length < 8) { showStatus("Введите ключ активации из письма/договора"); return }
        if (company.length < 2) { showStatus("Введите название компании"); return }
        if (ownerName.length < 3) { showStatus("Введите ФИО владельца"); return }
        if (ownerLogin.length < 3) { showStatus("Логин владельца — минимум 3 символа"); return }
        if (password.length < 8) { showStatus("Пароль владельца — минимум 8 символов"); return }

        setLoading(true)
        // Hides any earlier message so it does not stay visible while the new request runs.
        binding.tvActivationStatus.visibility = View.GONE
        // The coroutine runs in the view's lifecycle scope, so leaving the screen cancels it; a
        // request that still ends afterwards shows nothing, since the view is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            // If activateOwner throws, ensureOwner and the login are skipped; a LoginOutcome.Error
            // after both earlier calls succeeded only shows its message, and nothing here undoes
            // those calls.
            try {
                // 1. Активация ключа вместе с данными владельца.
                locator.license.activateOwner(key, company, ownerLogin, password, ownerName)
                // Гарантируем владельца и в локальной базе.
                locator.directory.ensureOwner(ownerName, ownerLogin, password)
                // 2. Сразу входим.
                when (val r = locator.session.loginByPassword(ownerLogin, password)) {
                    is LoginOutcome.Success ->
                        (activity as? MainActivity)?.onLicenseActivated()
                    is LoginOutcome.Error -> showStatus(r.message)
                }
            } catch (e: CloudException) {
                showStatus(e.message ?: "Не удалось активировать лицензию")
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation out of the generic Exception branch, so leaving
                // the screen is not reported as an activation error.
                throw e
            } catch (e: Exception) {
                showStatus("Ошибка активации: ${e.message ?: "нет связи с сервером"}")
            } finally {
                // Runs on every exit, cancellation included; setLoading returns early if the view
                // is already gone.
                setLoading(false)
            }
        }
    }

    /** Режим сотрудника: активация только по ключу компании. */
    private fun activateEmployee() {
        val key = binding.etLicenseKey.text?.toString().orEmpty().trim()
        // Uses the same 8-character minimum as the owner path.
        if (key.length < 8) { showStatus("Введите ключ компании, который выдал предприниматель"); return }
        setLoading(true)
        binding.tvActivationStatus.visibility = View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Only the key is sent; this path creates no local owner record and performs no
                // login.
                locator.license.activate(key)
                (activity as? MainActivity)?.onLicenseActivated()
            } catch (e: CloudException) {
                showStatus(e.message ?: "Не удалось активировать устройство")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showStatus("Ошибка активации: ${e.message ?: "нет связи с сервером"}")
            } finally {
                setLoading(false)
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        // The local copy shadows the throwing getter, so a coroutine that ends after onDestroyView
        // does nothing here.
        val binding = _binding ?: return
        binding.progressActivate.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnActivate.isEnabled = !loading
        binding.btnActivateEmployee.isEnabled = !loading
        binding.etLicenseKey.isEnabled = !loading
        binding.etCompany.isEnabled = !loading
        binding.etOwnerName.isEnabled = !loading
        binding.etOwnerLogin.isEnabled = !loading
        binding.etOwnerPassword.isEnabled = !loading
    }

    private fun showStatus(text: String) {
        val binding = _binding ?: return
        binding.tvActivationStatus.text = text
        binding.tvActivationStatus.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; after this, the binding getter throws until the next
        // onCreateView.
        _binding = null
    }
}
