/*
 * Reads the current, new and confirmation PIN text from three input fields when the save button is
 * tapped and passes all three, unchecked, to AdminViewModel.changeAdminPin. The view model's
 * messages are shown against the root view through collectAdminUiMessages. The view binding exists
 * only between onCreateView and onDestroyView.
 */
package com.melretor.cnccontrol.ui.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.melretor.cnccontrol.databinding.FragmentAdminSecurityBinding

/**
 * Вкладка «Безопасность»: смена admin-PIN-кода.
 */
class SecurityFragment : Fragment() {

    private var _binding: FragmentAdminSecurityBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it may only be used while the
     * view exists.
     */
    private val binding get() = _binding!!
    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminSecurityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.savePinButton.setOnClickListener { changePin() }

        collectAdminUiMessages(viewModel, binding.root)
    }

    private fun changePin() {
        // A missing EditText or text becomes an empty string, so the view model always receives
        // three non-null strings.
        val currentPin = binding.currentPinInput.editText?.text?.toString() ?: ""
        val newPin = binding.newPinInput.editText?.text?.toString() ?: ""
        val confirmPin = binding.confirmPinInput.editText?.text?.toString() ?: ""
        viewModel.changeAdminPin(currentPin, newPin, confirmPin)
    }

    override fun onDestroyView() {
        // Cleared when the view is destroyed so the fragment does not keep the old view hierarchy
        // alive.
        _binding = null
        super.onDestroyView()
    }
}
