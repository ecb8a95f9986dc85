/*
 * Covers the admin catalogue screens for users, machines, parts, operations and tools, through
 * their lists and add/edit dialogs. open starts a fresh app, launches MainActivity and shows the
 * fragment for the admin account. row polls a RecyclerView until a child shows the text,
 * openDialog clicks and waits for a newer showing dialog, and layout and field find inputs by
 * hint. Each change is checked on screen and in the database, through locator.directory or the
 * DAOs. The suggested codes and counts assume the seed data: four users, one machine, one part
 * with one operation, and one tool with 50 in stock.
 */
package com.melretor.cnccontrol.ui.admin

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.PasswordHasher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdminCatalogTest {

    private lateinit var activity: MainActivity
    private lateinit var locator: ServiceLocator

    private fun open(screen: Fragment) {
        locator = AppHarness.start()
        activity = AppHarness.launchMain()
        AppHarness.show(activity, "admin", "admin1234", screen)
    }

    /**
     * Returns root, if it is a T, followed by all matching descendants in depth-first order.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)!!, type) } } ?: emptyList())

    /** The list row showing [text], once the list shows it. */
    private fun row(listId: Int, text: String): View {
        val list = activity.requireViewById<RecyclerView>(listId)
        var found: View? = null
        // found is reassigned on every poll, so the returned row comes from the last check, after
        // the list has rebound.
        AppHarness.waitFor { found = (0 until list.childCount).map { list.getChildAt(it)!! }.firstOrNull { AppHarness.texts(it).contains(text) }; found != null }
        return found!!
    }

    /** Clicks [view] and waits for a new dialog titled [title]. */
    private fun openDialog(view: View, title: String): AlertDialog {
        // Remembering the previous dialog makes the wait accept only a dialog opened by this
        // click.
        val before = ShadowDialog.getLatestDialog()
        view.performClick()
        AppHarness.waitFor { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The expected title doubles as the assertion message, so a failure names the dialog that
        // was awaited.
        assertTrue(title, AppHarness.texts(dialog.window!!.decorView).contains(title))
        return dialog
    }

    /**
     * Inputs are matched by hint text; first throws if no TextInputLayout in the dialog has that
     * hint.
     */
    private fun Dialog.layout(hint: String): TextInputLayout =
        views(window!!.decorView, TextInputLayout::class.java).first { it.hint?.toString() == hint }

    private fun Dialog.field(hint: String): EditText = layout(hint).editText!!

    private fun AlertDialog.save() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle runs queued main-thread work once; results of background saves are still awaited
        // with waitFor.
        AppHarness.idle()
    }

    private fun awaitSnackbar(message: String) = AppHarness.waitFor { AppHarness.texts(activity.window.decorView).contains(message) }

    @Test
    fun `users - list, add with a suggested badge, edit login and password, disable and enable`() {
        open(UsersFragment())
        row(R.id.usersList, "Администратор Цеха")

        val add = openDialog(activity.requireViewById(R.id.addUserFab), "Новый сотрудник")
        // With four seeded users, the suggested badge is SW-USR-0005.
        assertEquals("SW-USR-0005", add.field("Код личной бирки").text.toString())
        add.field("ФИО").setText("Иванов Пётр")
        add.field("Логин для входа").setText("ivanov")
        add.field("Пароль (мин. 8 символов)").setText("secret123")
        add.save()
        val added = row(R.id.usersList, "Иванов Пётр")
        awaitSnackbar("Сотрудник добавлен")
        val user = runBlocking { locator.directory.findUserByUsername("ivanov") }!!
        // The new user is stored with the suggested badge and, with no role chosen, as OPERATOR.
        assertEquals("SW-USR-0005" to "OPERATOR", user.badgeCode to user.role)
        // The password is stored as salt plus hash, checked here through PasswordHasher.verify.
        assertTrue(PasswordHasher.verify("secret123", user.passwordSalt, user.passwordHash))

        val edit = openDialog(added, "Сотрудник")
        assertEquals("ivanov", edit.field("Логин для входа").text.toString())
        edit.field("Логин для входа").setText("petrov")
        // The edit form uses a different password hint from the add form.
        edit.field("Новый пароль (если менять)").setText("newpass99")
        edit.save()
        AppHarness.waitFor { runBlocking { locator.directory.userById(user.id) }!!.username == "petrov" }
        val edited = runBlocking { locator.directory.userById(user.id) }!!
        assertTrue(PasswordHasher.verify("newpass99", edited.passwordSalt, edited.passwordHash))

        // After disabling, the row is found again by its disabled status text, since the list
        // rebinds.
        row(R.id.usersList, "Иванов Пётр").requireViewById<View>(R.id.userToggleButton).performClick()
        AppHarness.waitFor { !runBlocking { locator.directory.userById(user.id) }!!.isActive }
        row(R.id.usersList, "Отключён").requireViewById<View>(R.id.userToggleButton).performClick()
        AppHarness.waitFor { runBlocking { locator.directory.userById(user.id) }!!.isActive }
    }

    @Test
    fun `user form refuses a short name, short login, missing password and a taken login`() {
        open(UsersFragment())
        val dialog = openDialog(activity.requireViewById(R.id.addUserFab), "Новый сотрудник")
        // Each save fails on one field at a time, in order: name, login, password. The field's
        // error is set and the dialog stays open.
        dialog.field("ФИО").setText("Ив")
        dialog.save()
        assertEquals("ФИО должно содержать минимум 3 символа", dialog.layout("ФИО").error?.toString())
        dialog.field("ФИО").setText("Иванов Пётр")
        dialog.field("Логин для входа").setText("iv")
        dialog.save()
        assertEquals("Логин — минимум 3 символа", dialog.layout("Логин для входа").error?.toString())
        dialog.field("Логин для входа").setText("manager")
        dialog.save()
        assertEquals("Пароль — минимум 8 символов", dialog.layout("Пароль (мин. 8 символов)").error?.toString())
        assertTrue(dialog.isShowing)

        dialog.field("Пароль (мин. 8 символов)").setText("secret123")
        dialog.save()
        // "manager" passes the form checks but is already taken, so the refusal arrives as a
        // snackbar and the user count stays at the seeded 4.
        awaitSnackbar("Логин «manager» уже занят")
        assertEquals(4, runBlocking { locator.db.userDao().count() })
    }

    @Test
    fun `machines - list, add, edit, disable and enable`() {
        open(MachinesFragment())
        row(R.id.machinesList, "Токарный станок 1")

        val add = openDialog(activity.requireViewById(R.id.addMachineFab), "Новый станок")
        // With one seeded machine, the suggested code is SW-MCH-0002.
        assertEquals("SW-MCH-0002", add.field("Код бирки станка").text.toString())
        add.field("Название станка").setText("Фрезерный 2")
        add.save()
        val edit = openDialog(row(R.id.machinesList, "Фрезерный 2"), "Станок")
        edit.field("Название станка").setText("Фрезерный ЧПУ 2")
        edit.save()
        val edited = row(R.id.machinesList, "Фрезерный ЧПУ 2")
        val machine = runBlocking { locator.db.machineDao().getAll() }.single { it.badgeCode == "SW-MCH-0002" }
        assertEquals("Фрезерный ЧПУ 2", machine.name)

        edited.requireViewById<View>(R.id.machineToggleButton).performClick()
        // Disabling changes isActive in storage; the row then shows the disabled text and the
        // enable label.
        AppHarness.waitFor { runBlocking { locator.directory.machineById(machine.id) }!!.isActive.not() }
        val disabled = row(R.id.machinesList, "Отключён")
        assertTrue(AppHarness.texts(disabled).containsAll(listOf("Фрезерный ЧПУ 2", "Включить")))
        disabled.requireViewById<View>(R.id.machineToggleButton).performClick()
        AppHarness.waitFor { runBlocking { locator.directory.machineById(machine.id) }!!.isActive }
    }

    @Test
    fun `parts - list, add, edit, disable and open its operations`() {
        open(PartsFragment())
        row(R.id.partsList, "Втулка")

        val add = openDialog(activity.requireViewById(R.id.addPartFab), "Новая деталь")
        assertEquals("SW-PRT-0002", add.field("Код бирки детали").text.toString())
        add.field("Название детали").setText("Фланец")
        // 12,5 min is stored as 750 s; the later edit to 15 min gives 900 s.
        add.field("Нормативное время, мин").setText("12,5")
        add.save()
        assertTrue(AppHarness.texts(row(R.id.partsList, "Фланец")).contains("Норма: 12,5 мин"))
        val part = runBlocking { locator.db.partDao().getAll() }.single { it.badgeCode == "SW-PRT-0002" }
        assertEquals(750, part.standardSeconds)

        val edit = openDialog(row(R.id.partsList, "Фланец").requireViewById(R.id.partEditButton), "Деталь")
        edit.field("Нормативное время, мин").setText("15")
        edit.save()
        AppHarness.waitFor { runBlocking { locator.directory.partById(part.id) }!!.standardSeconds == 900 }
        row(R.id.partsList, "Фланец").requireViewById<View>(R.id.partToggleButton).performClick()
        AppHarness.waitFor { !runBlocking { locator.directory.partById(part.id) }!!.isActive }
        assertTrue(AppHarness.texts(row(R.id.partsList, "Отключена")).contains("Фланец"))

        // Tapping the part row itself, not its edit button, opens that part's operations screen.
        row(R.id.partsList, "Втулка").performClick()
        AppHarness.idle()
        assertEquals("Операции: Втулка", activity.supportActionBar?.title)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is OperationsFragment)
        row(R.id.operationsList, "1. Токарная 1")
    }

    @Test
    fun `operations of a part - list, add, edit, delete`() {
        // Opens operations directly for part id 1, the seeded Втулка.
        open(OperationsFragment.newInstance(1, "Втулка"))
        assertTrue(AppHarness.texts(row(R.id.operationsList, "1. Токарная 1")).contains("Норма: 10 мин"))
        assertTrue(AppHarness.texts(activity.window.decorView).contains("Деталь: Втулка"))

        val add = openDialog(activity.requireViewById(R.id.addOperationFab), "Новая операция")
        add.field("Название операции").setText("Фрезерная")
        add.field("Нормативное время, мин").setText("2")
        // Plate codes are entered comma-separated and shown back on the row.
        add.field("Коды пластин через запятую (необязательно)").setText("SW-PLT-0001")
        add.save()
        assertTrue(AppHarness.texts(row(R.id.operationsList, "2. Фрезерная")).contains("Коды пластин: SW-PLT-0001"))
        val op = runBlocking { locator.directory.operations(1) }.single { it.name == "Фрезерная" }
        // 2 min is stored as 120 standardSeconds.
        assertEquals(120, op.standardSeconds)

        val edit = openDialog(row(R.id.operationsList, "2. Фрезерная").requireViewById(R.id.operationEditButton), "Операция")
        edit.field("Название операции").setText("Фрезерная 2")
        edit.save()
        row(R.id.operationsList, "2. Фрезерная 2")
        assertEquals("Фрезерная 2", runBlocking { locator.directory.operations(1) }.single { it.id == op.id }.name)

        // save presses the positive button, here confirming the delete.
        openDialog(row(R.id.operationsList, "1. Токарная 1").requireViewById(R.id.operationDeleteButton), "Удалить операцию?").save()
        AppHarness.waitFor { runBlocking { locator.directory.operations(1) }.none { it.name == "Токарная 1" } }
        // Rows are numbered by position, so once one row is left the remaining operation becomes
        // number 1.
        AppHarness.waitFor { activity.requireViewById<RecyclerView>(R.id.operationsList).childCount == 1 }
        // The row left renumbers from 1.
        row(R.id.operationsList, "1. Фрезерная 2")
    }

    @Test
    fun `tools - list, add with a code suggested by category, edit, stock plus and minus`() {
        open(ToolsFragment())
        row(R.id.toolsList, "Пластина CNMG")

        val add = openDialog(activity.requireViewById(R.id.addToolFab), "Новая позиция склада")
        assertEquals("SW-PLT-0002", add.field("Код бирки").text.toString())
        // The category picker is the dialog's only AutoCompleteTextView. Choosing the entry at
        // index 1 switches the suggested code from the plate series to SW-TLS-0002 and stores
        // category DRILL.
        val category = views(add.window!!.decorView, AutoCompleteTextView::class.java).single()
        category.performClick()
        AppHarness.idle()
        category.listSelection = 1
        AppHarness.idle()
        category.performCompletion()
        AppHarness.waitFor { add.field("Код бирки").text.toString() == "SW-TLS-0002" }
        add.field("Название").setText("Сверло 8 мм")
        add.field("Остаток, шт").setText("7")
        add.save()
        assertTrue(AppHarness.texts(row(R.id.toolsList, "Сверло 8 мм")).containsAll(listOf("Сверло", "SW-TLS-0002")))
        val tool = runBlocking { locator.directory.allTools() }.single { it.code == "SW-TLS-0002" }
        assertEquals("DRILL" to 7, tool.category to tool.stockQuantity)

        val edit = openDialog(row(R.id.toolsList, "Пластина CNMG").requireViewById(R.id.toolEditButton), "Пластина/оснастка")
        edit.field("Название").setText("Пластина CNMG 12")
        edit.save()
        row(R.id.toolsList, "Пластина CNMG 12").requireViewById<View>(R.id.toolPlusButton).performClick()
        // Plus raises the seeded stock from 50 to 51; the name edit made just before must survive.
        AppHarness.waitFor { runBlocking { locator.directory.toolById(1) }!!.stockQuantity == 51 }
        assertEquals("Пластина CNMG 12", runBlocking { locator.directory.toolById(1) }!!.name)
        // The row is found by its stock line, which also checks the threshold text; minus returns
        // the stock to 50.
        row(R.id.toolsList, "Остаток: 51 шт · порог 10 шт").requireViewById<View>(R.id.toolMinusButton).performClick()
        AppHarness.waitFor { runBlocking { locator.directory.toolById(1) }!!.stockQuantity == 50 }
        row(R.id.toolsList, "Остаток: 50 шт · порог 10 шт")
    }
}
