/*
 * Shows the enterprise menu screen: each card opens a section through the host activity, and a
 * header shows the current user, entity counts and cloud sync status. The view model supplies
 * three flows, which are collected only while the view is at least started. Summary and sync info
 * are re-requested on every resume, so the numbers refresh when the user comes back from a
 * section.
 */
package com.melretor.cnccontrol.ui.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.data.repo.SyncState
import com.melretor.cnccontrol.databinding.FragmentAdminBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.domain.Role
import com.melretor.cnccontrol.ui.manager.ManagerFragment
import kotlinx.coroutines.launch

/**
 * Меню предприятия: переходы к пользователям, отчёту, станкам, деталям, пластинам,
 * облачной синхронизации, безопасности и сведениям о приложении.
 * Разделы открываются через [MainActivity].
 */
class AdminFragment : Fragment() {

    /**
     * Holds the binding only between onCreateView and onDestroyView; reading binding outside that
     * window throws a NullPointerException.
     */
    private var _binding: FragmentAdminBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to this fragment, so the view model and its flows outlive view recreation, such as on
     * rotation.
     */
    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAdminBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cardUsers.setOnClickListener { open(UsersFragment(), "Пользователи и бирки") }
        binding.cardReport.setOnClickListener { open(ManagerFragment(), "Отчёт о работе предприятия") }
        binding.cardMachines.setOnClickListener { open(MachinesFragment(), "Станки") }
        binding.cardParts.setOnClickListener { open(PartsFragment(), "Детали и операции") }
        binding.cardTools.setOnClickListener { open(ToolsFragment(), "Пластины на складе") }
        binding.cardCloud.setOnClickListener { open(CloudSettingsFragment(), "Облако и синхронизация") }
        binding.cardSecurity.setOnClickListener { open(SecurityFragment(), "Безопасность") }
        binding.cardAbout.setOnClickListener { open(AboutFragment(), "О приложении") }

        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    /**
     * Runs after each return from a section opened via open, so counts and sync status are
     * reloaded rather than kept stale.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshSummary()
        viewModel.refreshSyncInfo()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view stops and restarted on start. Each flow gets
            // its own launch because collect suspends and would block any flow collected after it.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.currentUser.collect { user ->
                        val roleName = user?.let { Role.fromWire(it.role).displayName }
                        // A null user still fills the header, with a generic name and a role line
                        // without a role prefix.
                        binding.adminUserName.text = user?.fullName ?: "Предприниматель"
                        binding.adminUserRole.text = roleName?.let { "$it · меню предприятия" }
                            ?: "Меню предприятия"
                    }
                }
                launch {
                    viewModel.summary.collect { s ->
                        binding.statUsers.text = s.employees.toString()
                        binding.statMachines.text = s.machines.toString()
                        binding.statParts.text = s.parts.toString()
                        binding.statTools.text = s.plates.toString()
                    }
                }
                launch {
                    viewModel.syncInfo.collect { info ->
                        binding.adminSyncStatus.text = syncStatusText(info)
                    }
                }
            }
        }
    }

    /**
     * Builds a two-line status. With lastSyncAt 0 and revision 0, the result is "Последняя
     * синхронизация: —" with no revision part; with revision 5, ", revision 5" is appended.
     */
    private fun syncStatusText(info: AdminSyncInfo): String {
        val last = if (info.lastSyncAt > 0L) Formats.dateTime(info.lastSyncAt) else "—"
        val revision = if (info.revision > 0L) ", revision ${info.revision}" else ""
        val state = when (val current = info.state) {
            // Disabled is worded differently depending on whether cloud settings exist.
            SyncState.Disabled -> if (info.cloudConfigured) {
                "синхронизация отключена"
            } else {
                "облако не настроено"
            }
            SyncState.Idle -> "ожидание синхронизации"
            SyncState.Syncing -> "идёт синхронизация…"
            is SyncState.Success -> "успешно"
            is SyncState.Error -> "ошибка: ${current.message}"
        }
        return "Последняя синхронизация: $last$revision\nСтатус: $state"
    }

    /**
     * Assumes the host activity is MainActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private fun open(fragment: Fragment, title: String) {
        (requireActivity() as MainActivity).openScreen(fragment, title)
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
        super.onDestroyView()
    }
}
