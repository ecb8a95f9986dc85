/*
 * Shows the cloud sync screen: two buttons ask the shared admin view model to test the connection
 * or sync now, and a tap on the status opens the settings dialog (URL, login, password, on/off),
 * while the text and progress bar follow its state flows. Status is refreshed on every resume. The
 * collectors run only while the view is started, and the binding exists only
 * between view creation and destruction.
 */
package com.melretor.cnccontrol.ui.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melretor.cnccontrol.data.repo.SyncState
import com.melretor.cnccontrol.databinding.FragmentAdminCloudBinding
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.launch

/**
 * Настройки облака: тест подключения, ручная синхронизация
 * и статус (последняя синхронизация, revision).
 */
class CloudSettingsFragment : Fragment() {

    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }
    private var _binding: FragmentAdminCloudBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so all access must stay within
     * the view's lifetime.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminCloudBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cloudTestButton.setOnClickListener { viewModel.testConnection() }
        binding.cloudSyncButton.setOnClickListener { viewModel.syncNow() }
        binding.cloudStatus.setOnClickListener { showSettingsDialog() }

        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the status reflects syncs that happened while it
        // was hidden.
        viewModel.refreshSyncInfo()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it is started
            // again. Each flow gets its own launch because collect suspends, so a single coroutine
            // would never reach the second flow.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.syncInfo.collect { info ->
                        binding.cloudStatus.text = syncStatusText(info)
                    }
                }
                launch {
                    // Disabling both buttons while busy keeps a test and a sync from being started
                    // at the same time.
                    viewModel.busy.collect { busy ->
                        binding.cloudProgress.visibility = if (busy) View.VISIBLE else View.GONE
                        binding.cloudTestButton.isEnabled = !busy
                        binding.cloudSyncButton.isEnabled = !busy
                    }
                }
            }
        }
    }

    /** Non-null only while the settings dialog is shown. */
    private var settingsDialog: AlertDialog? = null

    /** Prefilled from the saved settings; saveCloudSettings checks the values and reports. */
    private fun showSettingsDialog() {
        val settings = viewModel.cloudSettings.value
        val form = AdminForm.create(requireContext())
        val url = form.text("Адрес сервиса (http:// или https://)", settings.url)
        val login = form.text("Логин", settings.login)
        val password = form.password("Пароль", settings.password)
        val enabled = form.switch("Синхронизация включена", settings.enabled)
        settingsDialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Облако")
            .setView(form.container)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                viewModel.saveCloudSettings(
                    url.editText?.text?.toString().orEmpty(),
                    login.editText?.text?.toString().orEmpty(),
                    password.editText?.text?.toString().orEmpty(),
                    enabled.isChecked,
                )
            }
            .setOnDismissListener { settingsDialog = null }
            .show()
    }

    private fun syncStatusText(info: AdminSyncInfo): String {
        // A value of zero or less means no successful sync yet, so the line reads "—" instead of a
        // formatted date.
        val lastSuccess = if (info.lastSyncAt > 0) Formats.dateTime(info.lastSyncAt) else "—"
        val revision = if (info.revision > 0) info.revision.toString() else "—"
        val stateLabel = when (val st = info.state) {
            SyncState.Syncing -> "идёт синхронизация…"
            SyncState.Idle -> "ожидание синхронизации"
            // Disabled shows a different label depending on whether the cloud is configured.
            SyncState.Disabled ->
                if (info.cloudConfigured) "синхронизация отключена" else "облако не настроено"
            is SyncState.Success -> "успешно: ${Formats.dateTime(st.time)}"
            is SyncState.Error -> "ошибка: ${st.message}"
        }
        return "Последняя синхронизация: $lastSuccess\n" +
            "Версия снимка (revision): $revision\n" +
            "Статус: $stateLabel"
    }

    override fun onDestroyView() {
        // The binding is cleared before super so the fragment holds no reference to a destroyed
        // view. An open dialog is closed with it.
        settingsDialog?.dismiss()
        _binding = null
        super.onDestroyView()
    }
}
