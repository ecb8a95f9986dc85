/*
 * Shows the administrator's staff list and lets them add, edit, activate or deactivate employees
 * and view their badges. The view model's users flow feeds the adapter and the empty-state view. A
 * new-user dialog opens only when a badge suggestion arrives from the view model; the add button
 * does not open it directly. The edit dialog opens straight from the adapter. userDialog holds
 * whichever dialog is open, so a suggestion never stacks a second dialog. The form is checked on
 * save, then passed to createUser or updateUser.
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
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.databinding.FragmentAdminUsersBinding
import com.melretor.cnccontrol.domain.Role
import com.melretor.cnccontrol.ui.common.BadgeDialog
import kotlinx.coroutines.launch

/** Вкладка «Сотрудники» администратора. */
class UsersFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentAdminUsersBinding? = null
    private val binding get() = _binding!!

    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }
    /**
     * The currently shown employee dialog, or null; cleared by its dismiss listener.
     */
    private var userDialog: AlertDialog? = null

    /**
     * Created with the fragment, so it outlives each view. On edit, the user's own badgeCode is
     * passed as the suggestion, so the badge field shows it either way. Toggling sends the inverse
     * of the current isActive.
     */
    private val adapter = AdminUserAdapter(
        onEdit = { showUserDialog(it, it.badgeCode) },
        onQr = { user ->
            BadgeDialog.show(
                this,
                title = "Бирка сотрудника",
                subtitle = "${user.fullName} · ${Role.fromWire(user.role).displayName}",
                code = user.badgeCode
            )
        },
        onToggle = { viewModel.setUserActive(it.id, !it.isActive) }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAdminUsersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.usersList.adapter = adapter
        // Only asks the view model for a new user; the dialog opens later from the
        // userBadgeSuggestion collector.
        binding.addUserFab.setOnClickListener { viewModel.prepareNewUser() }

        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors stop when the view drops below STARTED and restart on return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.users.collect {
                        adapter.submitList(it)
                        updateAdminEmptyState(binding.usersEmpty, it.size)
                    }
                }
                launch {
                    viewModel.userBadgeSuggestion.collect { code ->
                        if (code != null) {
                            // If a dialog is already open, the suggestion is dropped. It is
                            // consumed either way.
                            if (userDialog == null) showUserDialog(null, code)
                            viewModel.consumeUserBadgeSuggestion()
                        }
                    }
                }
            }
        }
    }

    /** Диалог сотрудника; [suggestedCode] — код бирки, если у сотрудника его нет. */
    private fun showUserDialog(existing: UserEntity?, suggestedCode: String?) {
        val form = AdminForm.create(requireContext())
        val name = form.text("ФИО", existing?.fullName.orEmpty())
        val roles = Role.entries
        val role = form.dropdown(
            "Роль",
            roles.map { it.displayName },
            roles.indexOf(Role.fromWire(existing?.role)).coerceAtLeast(0)
        )
        val login = form.text("Логин для входа", existing?.username.orEmpty())
        val password = form.password(
            if (existing == null) "Пароль (мин. 8 символов)" else "Новый пароль (если менять)"
        )
        // An existing badge wins; suggestedCode fills in only when that is null.
        val badge = form.text("Код личной бирки", existing?.badgeCode ?: suggestedCode.orEmpty())
        val active = form.switch("Активен", existing?.isActive ?: true)

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (existing == null) "Новый сотрудник" else "Сотрудник")
            .setView(form.container)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        // The save listener is replaced after show, when the button exists. This keeps the dialog
        // open on a validation error; it closes only through the explicit dismiss below.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val fullName = name.editText?.text?.toString().orEmpty()
                // Length is counted after trimming, so "  Al " (2 characters) is rejected, but the
                // untrimmed text is what gets saved.
                if (fullName.trim().length < 3) {
                    name.error = "ФИО должно содержать минимум 3 символа"; return@setOnClickListener
                }
                name.error = null
                val badgeValue = badge.editText?.text?.toString().orEmpty()
                if (badgeValue.isBlank()) {
                    badge.error = "Укажите код личной бирки"; return@setOnClickListener
                }
                badge.error = null
                val loginValue = login.editText?.text?.toString().orEmpty().trim()
                // Login is optional. A blank login passes; otherwise at least 3 trimmed characters
                // are needed, so "ab" fails.
                if (loginValue.isNotBlank() && loginValue.length < 3) {
                    login.error = "Логин — минимум 3 символа"; return@setOnClickListener
                }
                login.error = null
                val passwordValue = password.editText?.text?.toString().orEmpty()
                // A new user with a login must get a password. An existing user may leave it blank
                // to keep the old one.
                if (existing == null && loginValue.isNotBlank() && passwordValue.length < 8) {
                    password.error = "Пароль — минимум 8 символов"; return@setOnClickListener
                }
                // Any non-blank password must have 8 or more characters, untrimmed; "1234567"
                // fails.
                if (passwordValue.isNotBlank() && passwordValue.length < 8) {
                    password.error = "Пароль — минимум 8 символов"; return@setOnClickListener
                }
                password.error = null
                // An out-of-range index, such as -1 with nothing selected, falls back to OPERATOR.
                val selectedRole = roles.getOrElse(role.selectedIndex) { Role.OPERATOR }
                if (existing == null) {
                    viewModel.createUser(
                        fullName, selectedRole, badgeValue, active.isChecked,
                        loginValue.ifBlank { null }, passwordValue.ifBlank { null }
                    )
                } else {
                    viewModel.updateUser(
                        existing, fullName, selectedRole, badgeValue, active.isChecked,
                        loginValue.ifBlank { null }, passwordValue.ifBlank { null }
                    )
                }
                // Triggers the dismiss listener, which clears userDialog.
                dialog.dismiss()
            }
        }
        dialog.setOnDismissListener { userDialog = null }
        // Assigned before show so the suggestion collector already sees a dialog as open.
        userDialog = dialog
        dialog.show()
    }

    override fun onDestroyView() {
        // Closes any open dialog so it does not outlive the view. The list's adapter reference is
        // dropped because the adapter survives the view.
        userDialog?.dismiss()
        userDialog = null
        binding.usersList.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
