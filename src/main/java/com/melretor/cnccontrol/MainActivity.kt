/*
 * Hosts every screen of the app in one fragment container and decides which one is shown from two
 * inputs: the license state and the logged-in user from the session flow. On a fresh start it
 * checks the license, then shows activation or login; later user emissions swap in the role's home
 * screen or return to login. A once-a-minute loop re-checks the license and asks for background
 * sync, and an update check may offer to download a new APK. Toolbar titles are kept in titleStack
 * alongside the fragment back stack and saved across recreation, so every navigation method must
 * reset or push that stack together with its fragment transaction.
 */
package com.melretor.cnccontrol

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.remote.AndroidRelease
import com.melretor.cnccontrol.data.repo.SyncState
import com.melretor.cnccontrol.databinding.ActivityMainBinding
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.Role
import com.melretor.cnccontrol.ui.activation.ActivationFragment
import com.melretor.cnccontrol.ui.adjuster.AdjusterFragment
import com.melretor.cnccontrol.ui.admin.AdminFragment
import com.melretor.cnccontrol.ui.chat.ChatFragment
import com.melretor.cnccontrol.ui.login.LoginFragment
import com.melretor.cnccontrol.ui.manager.ManagerFragment
import com.melretor.cnccontrol.ui.operator.OperatorFragment
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Single activity; the other screens reach it through its public methods such as openScreen,
 * goHome and showMessage.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Resolved on first use, so it is not touched before onCreate runs.
     */
    private val locator by lazy { ServiceLocator.get() }
    private var currentUser: UserEntity? = null
    /**
     * Stays false until a license verdict exists; until then session emissions and license
     * refreshes are ignored.
     */
    private var licenseChecked = false
    private var licenseUsable = false
    /**
     * True when the activity was recreated from saved state, so the fragments restored by the
     * system must not be replaced on the first user emission.
     */
    private var restoredState = false
    private var updateChecked = false
    private var firstEmission = true
    /**
     * Holds one title per visible level: the home title at index 0 plus one per back-stack entry.
     * With the home screen and two pushed screens it holds three titles and the back stack count
     * is 2.
     */
    private val titleStack = ArrayDeque<String>()
    private var homeTitle = ""
    private var homeSubtitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setTitleTextColor(getColor(R.color.on_primary))
        binding.toolbar.setSubtitleTextColor(getColor(R.color.primary_container))
        binding.toolbar.setNavigationIconTint(getColor(R.color.on_primary))
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Read by observeSession to skip re-navigating after recreation.
        restoredState = savedInstanceState != null
        val onBackStackChanged = FragmentManager.OnBackStackChangedListener {
            val count = supportFragmentManager.backStackEntryCount
            binding.toolbar.navigationIcon = if (count > 0) getDrawable(R.drawable.ic_arrow_back) else null
            binding.toolbar.navigationIcon?.setTint(getColor(R.color.on_primary))
            // Keeps count + 1 titles. Example: with titles [Home, A, B] and count 2, popping one
            // screen gives count 1, so B is dropped and A becomes the title.
            while (titleStack.size > count + 1) titleStack.removeLast()
            val currentTitle = titleStack.lastOrNull() ?: homeTitle
            binding.toolbar.title = currentTitle
            supportActionBar?.title = currentTitle
            // The subtitle only belongs to the home level, so it is hidden on any pushed screen.
            binding.toolbar.subtitle = if (count == 0) homeSubtitle else null
        }
        supportFragmentManager.addOnBackStackChangedListener(onBackStackChanged)

        // The system brings the screens back, but their titles must be rebuilt here.
        savedInstanceState?.let { saved ->
            homeTitle = saved.getString("homeTitle").orEmpty()
            // Entries saved by onSaveInstanceState; missing keys give an empty title and an empty
            // stack.
            homeSubtitle = saved.getString("homeSubtitle")
            titleStack.addAll(saved.getStringArrayList("titles").orEmpty())
            // Called by hand because the restored back stack does not trigger the listener, and
            // the toolbar would otherwise stay blank.
            onBackStackChanged.onBackStackChanged()
        }

        observeSession()
        startBackgroundSyncLoop()
        if (savedInstanceState == null) {
            checkLicense()
        } else {
            // After recreation the local license state is read directly instead of running
            // checkLicense, which would replace the restored screen with login.
            licenseChecked = true
            val localState = locator.license.currentState()
            licenseUsable = localState.canUseApp
            if (!licenseUsable) showActivation(localState.reason)
        }
        // Runs on every onCreate; the flag only guards repeat calls within the same instance.
        checkForUpdates()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because Bundle only accepts that type for string lists.
        outState.putStringArrayList("titles", ArrayList(titleStack))
        outState.putString("homeTitle", homeTitle)
        outState.putString("homeSubtitle", homeSubtitle)
    }

    private fun observeSession() {
        lifecycleScope.launch {
            // Collection stops when the activity is stopped and restarts on the next start, so the
            // latest user is delivered again on each return to the foreground.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                locator.session.user.collect { user ->
                    if (!licenseChecked) return@collect
                    // After recreation the system has already restored the right fragment, so only
                    // the user and the menu are refreshed here.
                    if (firstEmission && restoredState) {
                        firstEmission = false
                        currentUser = user
                        updateMenu()
                        return@collect
                    }
                    firstEmission = false
                    // The previous user is captured before currentUser is overwritten; it decides
                    // whether login must be shown again.
                    val previousUser = currentUser
                    val oldRole = previousUser?.role
                    currentUser = user
                    updateMenu()
                    when {
                        user == null -> {
                            if (!licenseUsable) {
                                showActivation(locator.license.currentState().reason)
                                return@collect
                            }
                            val isLoginVisible = supportFragmentManager.findFragmentById(R.id.fragment_container) is LoginFragment
                            // Login is shown after a logout, or when another screen is visible. If
                            // login is already on screen it is left as is, so a repeated null
                            // emission does not rebuild it.
                            if (previousUser != null || !isLoginVisible) showLogin()
                        }
                        // A user with the same role as before leaves the current screen in place;
                        // only the menu was refreshed above.
                        user.role != oldRole -> showRoleHome(user)
                    }
                }
            }
        }
    }

    private fun startBackgroundSyncLoop() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    if (licenseChecked) {
                        // A failed refresh gives null and leaves licenseUsable unchanged, so being
                        // offline does not lock the app.
                        val state = runCatching { locator.license.refresh() }.getOrNull()
                        if (state != null && !state.canUseApp) {
                            licenseUsable = false
                            showActivation(state.reason)
                        }
                    }
                    // Sync is only requested while the license is usable. The first pass runs
                    // immediately each time the activity starts, then every 60 seconds.
                    if (licenseUsable) locator.sync.requestBackgroundSync()
                    delay(60_000)
                }
            }
        }
    }

    private fun checkForUpdates() {
        // The flag is never reset, so the update prompt appears at most once per activity
        // instance; a recreated activity checks again.
        if (updateChecked) return
        updateChecked = true
        lifecycleScope.launch {
            // Any exception from the check, or a null release, ends the coroutine without a
            // dialog.
            val release = runCatching { locator.updates.check() }.getOrNull() ?: return@launch
            AlertDialog.Builder(this@MainActivity)
                .setTitle("Доступно обновление ${release.versionName}")
                .setMessage("Установлена версия ${BuildConfig.VERSION_NAME}. Новая версия уже на сервере. Скачать и установить?")
                .setPositiveButton("Скачать") { _, _ -> downloadUpdate(release) }
                .setNegativeButton("Позже", null)
                .show()
        }
    }

    private fun downloadUpdate(release: AndroidRelease) {
        // The wait dialog cannot be cancelled; it is dismissed on both the success path and the
        // exception path below.
        val wait = AlertDialog.Builder(this)
            .setTitle("Обновление")
            .setMessage("Скачивание и проверка APK…")
            .setCancelable(false)
            .show()
        lifecycleScope.launch {
            try {
                val apk = locator.updates.downloadAndVerify(release)
                wait.dismiss()
                // A false result from install leads to a message asking the user to allow installs
                // from this source.
                if (!locator.updates.install(apk)) {
                    showMessage("Разрешите установку приложений из этого источника и повторите")
                }
            } catch (error: Exception) {
                wait.dismiss()
                showMessage("Не удалось обновить: ${error.message ?: "ошибка"}")
            }
        }
    }

    private fun checkLicense() {
        lifecycleScope.launch {
            // The local verdict is used first, so login appears without waiting for the network.
            val localState = locator.license.currentState()
            licenseChecked = true
            licenseUsable = localState.canUseApp
            if (!localState.canUseApp) {
                showActivation(localState.reason)
                return@launch
            }
            showLogin()
            // The remote refresh runs after login is already shown. If it fails, the local verdict
            // stands; if it refuses, the user is moved to activation.
            val refreshed = runCatching { locator.license.refresh() }.getOrNull()
            if (refreshed != null && !refreshed.canUseApp) {
                licenseUsable = false
                showActivation(refreshed.reason)
            }
        }
    }

    /**
     * Public entry point that marks the license usable. It goes straight to the cached session
     * user's home screen when one exists, skipping login.
     */
    fun onLicenseActivated() {
        licenseChecked = true
        licenseUsable = true
        val cachedUser = locator.session.currentUser
        if (cachedUser != null) {
            currentUser = cachedUser
            showRoleHome(cachedUser)
        } else {
            showLogin()
        }
        locator.sync.requestBackgroundSync()
    }

    private fun showActivation(reason: String?) {
        licenseUsable = false
        // Clears every pushed screen so Back cannot lead past activation.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // An activation screen that is already showing is not replaced, so what it currently shows
        // is kept.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is ActivationFragment) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ActivationFragment())
                .commit()
        }
        homeTitle = "Активация"
        homeSubtitle = null
        titleStack.clear()
        // The stack is reset to one entry before the asynchronous pop fires the back stack
        // listener, which then trims nothing and reads this title.
        titleStack.add(homeTitle)
        updateToolbar(homeTitle, showBack = false)
        binding.toolbar.subtitle = null
        updateMenu()
        if (!reason.isNullOrBlank()) showMessage(reason)
    }

    private fun showLogin() {
        // The same guard as in showRoleHome and goHome: no screen past activation opens without a
        // usable license.
        if (!licenseUsable) {
            showActivation(locator.license.currentState().reason)
            return
        }
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, LoginFragment())
            .commit()
        homeTitle = getString(R.string.app_name)
        homeSubtitle = getString(R.string.app_subtitle)
        titleStack.clear()
        titleStack.add(homeTitle)
        updateToolbar(homeTitle, showBack = false)
        binding.toolbar.subtitle = homeSubtitle
        updateMenu()
    }

    private fun showRoleHome(user: UserEntity) {
        if (!licenseUsable) {
            showActivation(locator.license.currentState().reason)
            return
        }
        // The when blocks below list four roles and have no else branch, so each role that
        // Role.fromWire returns must be one of them.
        val role = Role.fromWire(user.role)
        val fragment = when (role) {
            Role.ADMIN -> AdminFragment()
            Role.MANAGER -> ManagerFragment()
            Role.SETUP -> AdjusterFragment()
            Role.OPERATOR -> OperatorFragment()
        }
        // Popping before the replace means the home fragment becomes the bottom of an empty back
        // stack.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
        val title = when (role) {
            Role.ADMIN -> "Предприниматель"
            Role.MANAGER -> "Руководитель"
            Role.SETUP -> "Наладчик ЧПУ"
            Role.OPERATOR -> "Оператор ЧПУ"
        }
        homeTitle = title
        homeSubtitle = user.fullName
        titleStack.clear()
        titleStack.add(homeTitle)
        updateToolbar(homeTitle, showBack = false)
        binding.toolbar.subtitle = homeSubtitle
    }

    /**
     * With addToBackStack false the current screen is replaced and its title shown, but titleStack
     * is unchanged, so the next back stack change restores the title from the stack. Example:
     * titles [Home], opening chat pushes it to [Home, Chat] with count 1, and Back trims it to
     * [Home].
     */
    fun openScreen(fragment: Fragment, title: String, addToBackStack: Boolean = true) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .apply { if (addToBackStack) addToBackStack(null) }
            .commit()
        if (addToBackStack) titleStack.add(title)
        updateToolbar(title, showBack = addToBackStack)
        binding.toolbar.subtitle = null
    }

    fun goHome() {
        // The pop happens before the license check, so even the activation path starts from an
        // empty back stack.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (!licenseUsable) {
            showActivation(locator.license.currentState().reason)
            return
        }
        val user = currentUser
        if (user != null) showRoleHome(user) else showLogin()
    }

    fun showChat() {
        openScreen(ChatFragment(), getString(R.string.chat_title))
    }

    fun requestCloudSync() {
        lifecycleScope.launch {
            // The result is shown as a snackbar; any state besides success, error or disabled is
            // reported as sync in progress.
            val result = locator.sync.syncNow()
            showMessage(
                when (result) {
                    is SyncState.Success -> "Синхронизировано, revision ${result.revision}"
                    is SyncState.Error -> result.message
                    SyncState.Disabled -> "Облако не настроено. Откройте Администрирование → Облако."
                    else -> "Синхронизация…"
                },
            )
        }
    }

    fun showMessage(text: String) {
        Snackbar.make(binding.root, text, Snackbar.LENGTH_LONG).show()
    }

    fun updateToolbar(title: String, showBack: Boolean) {
        supportActionBar?.title = title
        binding.toolbar.title = title
        // A new drawable is created on each call, so it must be tinted again on the next line.
        binding.toolbar.navigationIcon = if (showBack) getDrawable(R.drawable.ic_arrow_back) else null
        binding.toolbar.navigationIcon?.setTint(getColor(R.color.on_primary))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Chat, sync and logout are hidden while nobody is logged in; findItem is null-safe in
        // case the menu lacks an item.
        val isLoggedIn = currentUser != null
        menu.findItem(R.id.action_chat)?.isVisible = isLoggedIn
        menu.findItem(R.id.action_sync)?.isVisible = isLoggedIn
        menu.findItem(R.id.action_logout)?.isVisible = isLoggedIn

        val iconColor = getColor(R.color.on_primary)
        menu.findItem(R.id.action_chat)?.icon?.setTint(iconColor)
        menu.findItem(R.id.action_sync)?.icon?.setTint(iconColor)
        menu.findItem(R.id.action_logout)?.icon?.setTint(iconColor)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_chat -> {
                showChat()
                true
            }
            R.id.action_sync -> {
                requestCloudSync()
                true
            }
            R.id.action_logout -> {
                confirmLogout()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun updateMenu() {
        // Makes the system call onPrepareOptionsMenu again, which re-reads currentUser.
        invalidateOptionsMenu()
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setTitle("Завершить смену?")
            .setMessage("Смена будет закрыта, текущий пользователь выйдет из приложения.")
            .setPositiveButton("Завершить") { _, _ ->
                lifecycleScope.launch {
                    // No navigation happens here; the screen changes when observeSession receives
                    // the updated user from the session flow.
                    locator.session.logout()
                    // Sync is requested right after logout.
                    locator.sync.requestBackgroundSync()
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }
}
