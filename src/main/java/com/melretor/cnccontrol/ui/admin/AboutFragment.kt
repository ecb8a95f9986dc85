/*
 * Fills the admin about screen with version, package, cloud address, device name and last sync
 * time, taken from the view model's aboutInfo flow while the view is at least STARTED. Every
 * onResume asks the view model to refresh that info. The privacy button opens the policy address
 * in an external viewer, or shows the address in a Snackbar if that fails. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.melretor.cnccontrol.ui.admin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.melretor.cnccontrol.databinding.FragmentAdminAboutBinding
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.launch

class AboutFragment : Fragment() {
    private var _binding: FragmentAdminAboutBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only touch it while the view
     * exists.
     */
    private val binding get() = checkNotNull(_binding)
    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }

    companion object {
        const val PRIVACY_POLICY_URL = "https://privacy-host.example/privacy.html"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminAboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.aboutPrivacyButton.setOnClickListener { openPrivacyPolicy() }
        binding.aboutSupportEmail.text = "Поддержка: ${ServiceLocator.get().prefs.supportEmail}"
        observeState()
    }

    private fun openPrivacyPolicy() {
        val uri = Uri.parse(PRIVACY_POLICY_URL)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            // No app can open the link: show the address so the user can copy it
            Snackbar.make(binding.root, PRIVACY_POLICY_URL, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.refreshAboutInfo()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again when it returns,
            // so no view updates run while the fragment is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.aboutInfo.collect { info ->
                    binding.aboutTitle.text = "CNC control"
                    binding.aboutVersion.text = "Версия ${info.versionName} (сборка ${info.versionCode})"
                    binding.aboutPackage.text = info.packageName
                    binding.aboutCloudUrl.text = if (info.cloudUrl.isBlank()) "Облако: не настроено" else "Облако: ${info.cloudUrl}"
                    binding.aboutDevice.text = "Устройство: ${info.deviceName.ifBlank { "—" }}"
                    // A revision of zero or less is left out: revision 42 adds ", revision 42"
                    // after the sync time, and revision 0 adds nothing.
                    val revision = if (info.revision > 0L) ", revision ${info.revision}" else ""
                    val last = if (info.lastSyncAt > 0L) Formats.dateTime(info.lastSyncAt) else "—"
                    binding.aboutLastSync.text = "Последняя синхронизация: $last$revision"
                }
            }
        }
    }

    override fun onDestroyView() {
        // Released when the view is destroyed so the fragment holds no views between view
        // lifecycles.
        _binding = null
        super.onDestroyView()
    }
}
