/*
 * Robolectric tests of the chat screen: polling workshop messages from CloudStub, the locked state
 * without cloud or accepted rules, the pending queue while the server is unreachable, and the
 * complaint and block actions of a message's menu. openChat launches the main activity, signs in
 * as operator through the session and shows the chat, after which the rules dialog appears and
 * must be answered first. postFromOtherClient logs in to the stub over plain HttpURLConnection and
 * posts as another client, so such messages reach the app only through its polling. The main
 * looper clock is advanced by hand with idleFor, so the 5-second poll runs exactly when a test
 * chooses.
 */
package com.melretor.cnccontrol.ui.chat

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.AppHarness.idle
import com.melretor.cnccontrol.AppHarness.texts
import com.melretor.cnccontrol.AppHarness.waitFor
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.di.ServiceLocator
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @Test
    fun `chat shows the workshop messages and polls the server every 5 s while shown`() {
        CloudStub().use { stub ->
            val locator = AppHarness.start(stub.url)
            // Posted before the chat opens, so it gets server id 1 and arrives with the first load
            // once the rules are accepted.
            postFromOtherClient(stub, "Мастер", "Первое")
            val activity = openChat()
            rulesDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { "Первое" in texts(activity.window.decorView) }
            assertTrue(locator.prefs.chatRulesAccepted)

            // Posted after the first load; sleeping 300 ms and idling without moving the looper
            // clock shows it is not picked up before the next poll.
            postFromOtherClient(stub, "Мастер", "Второе")
            Thread.sleep(300)
            idle()
            assertFalse("Второе" in texts(activity.window.decorView))
            // A message of one's own sent before the poll gets a later server id than "Второе".
            send(activity, "Принято")
            // Waiting for id 3 proves the own message reached the stub after "Второе" (id 2) and
            // before the poll ran.
            waitFor { runBlocking { locator.db.chatDao().getAll() }.any { it.serverId == 3L } }
            // Advancing the main looper by 5 s fires the scheduled poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            waitFor { "Второе" in texts(activity.window.decorView) }
            val stored = runBlocking { locator.db.chatDao().getAll() }
            // Messages from others keep their server ids 1 and 2 in the local store next to the
            // own message.
            assertEquals(listOf(1L to "Первое", 2L to "Второе"), stored.filter { it.text != "Принято" }.map { it.serverId to it.text })
            assertEquals(3L, stored.single { it.text == "Принято" }.serverId)
        }
    }

    @Test
    fun `chat without cloud or accepted rules does not let write`() {
        // Started without a cloud URL, so the chat has no cloud at all.
        val locator = AppHarness.start()
        val activity = openChat()
        rulesDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        val banner = activity.requireViewById<TextView>(R.id.bannerText)
        // Both reasons are listed, rules first, joined by a line break.
        assertEquals("Примите правила чата, чтобы писать\nОблако не настроено. Чат недоступен.", banner.text.toString())
        assertFalse(activity.requireViewById<View>(R.id.sendButton).isEnabled)

        // Clicking the banner card reopens the rules dialog; accepting them drops only the rules
        // line while the cloud line stays.
        activity.requireViewById<View>(R.id.bannerCard).performClick()
        rulesDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Облако не настроено. Чат недоступен.", banner.text.toString())
        assertFalse(activity.requireViewById<View>(R.id.sendButton).isEnabled)
        assertTrue(locator.prefs.chatRulesAccepted)
    }

    @Test
    fun `a message sent while the server is down stays pending and goes out when it is back`() {
        // Binding port 0 and closing the socket leaves a free port with nothing listening, so the
        // app's requests to it fail until the stub is started on that same port.
        val port = ServerSocket(0).use { it.localPort }
        val locator = AppHarness.start("http://127.0.0.1:$port")
        val activity = openChat()
        rulesDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The offline banner appears after the first failed poll.
        waitFor { "Нет связи с облаком" in texts(activity.window.decorView) }
        send(activity, "Нужна пластина")
        waitFor { "Нет связи. Сообщение отправится позже" in texts(activity.window.decorView) }
        assertTrue("Не отправлено: ждёт связи с облаком" in texts(activity.window.decorView))
        // The unsent message is kept in the database as pending.
        assertTrue(runBlocking { locator.db.chatDao().getPending() }.single().text == "Нужна пластина")

        // The stub now listens on the port the app was configured with.
        CloudStub("--port", "$port").use {
            waitFor {
                // The next 5-s poll is let run only while a message waits and the screen waits for
                // the poll, so no poll is still running when the next message goes out.
                val sent = runBlocking { locator.db.chatDao().getPending() }.isEmpty()
                val looper = shadowOf(Looper.getMainLooper())
                // For example a task due in 3 200 ms gives due = 3200 and the clock is moved
                // exactly that far; a due of 0 or less, or over 5 s, leaves the clock as it is.
                val due = looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
                if (!sent && due in 1..5_000) looper.idleFor(Duration.ofMillis(due))
                sent
            }
            // Surrounding spaces are trimmed before storing, and the message gets id 2 after the
            // queued one took id 1.
            send(activity, "  Пластина есть  ")
            waitFor { runBlocking { locator.db.chatDao().getAll() }.map { it.serverId to it.text }.toSet() == setOf(1L to "Нужна пластина", 2L to "Пластина есть") }
            waitFor {
                val shown = texts(activity.window.decorView)
                // "Оператор Цеха" is the sender name shown for the signed-in operator's own
                // messages.
                shown.containsAll(listOf("Нужна пластина", "Пластина есть", "Оператор Цеха")) &&
                    "Не отправлено: ждёт связи с облаком" !in shown && "Нет связи с облаком" !in shown
            }
        }
    }

    @Test
    fun `complaint opens an e-mail and blocking an author hides his messages until unblocked`() {
        CloudStub().use { stub ->
            val locator = AppHarness.start(stub.url)
            // Two messages from one sender; position 0 in the list holds the first of them, as the
            // complaint text below shows.
            postFromOtherClient(stub, "Мастер", "Стружку убрать")
            postFromOtherClient(stub, "Мастер", "Срочно")
            val activity = openChat()
            rulesDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { "Срочно" in texts(activity.window.decorView) }

            // Menu item 0 is the complaint: it starts an ACTION_SENDTO mail to the support address
            // with the sender, time and text in its body.
            messageAction(activity, 0)
            val mail = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("mailto:${locator.prefs.supportEmail}", mail.dataString)
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Отправитель: Мастер\nВремя: "))
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Текст сообщения: Стружку убрать"))
            assertEquals("Открыто письмо для жалобы", ShadowToast.getTextOfLatestToast())

            // Menu item 1 blocks the sender: both of his messages disappear, a single placeholder
            // line is shown and his name is kept in prefs.
            messageAction(activity, 1)
            val hidden = texts(activity.window.decorView)
            assertEquals(1, hidden.count { it == "Сообщение скрыто: автор заблокирован" })
            assertFalse("Стружку убрать" in hidden || "Срочно" in hidden)
            assertTrue("Автор заблокирован: Мастер" in hidden)
            assertEquals(setOf("Мастер"), locator.prefs.blockedSenders())

            // Unblocking brings both messages back and empties the blocked set.
            activity.requireViewById<View>(R.id.unblockButton).performClick()
            waitFor { texts(activity.window.decorView).containsAll(listOf("Стружку убрать", "Срочно", "Автор разблокирован: Мастер")) }
            assertEquals(emptySet<String>(), locator.prefs.blockedSenders())
        }
    }

    private fun openChat(): MainActivity {
        val activity = AppHarness.launchMain()
        // Signs in directly through the session instead of through the login screen.
        runBlocking { ServiceLocator.get().session.loginByPassword("operator", "operator1234") }
        idle()
        activity.showChat()
        idle()
        // Fails early unless the chat fragment is the one in the container.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ChatFragment)
        return activity
    }

    /**
     * The latest dialog must be on screen, so a stale one that is already closed is not returned.
     */
    private fun rulesDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).also {
        assertTrue(it.isShowing)
    }

    private fun send(activity: MainActivity, text: String) {
        activity.requireViewById<TextView>(R.id.messageInput).text = text
        activity.requireViewById<View>(R.id.sendButton).performClick()
        idle()
    }

    /** Long-presses the first message and picks [item] of its menu. */
    private fun messageAction(activity: MainActivity, item: Int) {
        val list = activity.requireViewById<RecyclerView>(R.id.messagesRecycler)
        // Requires the list to be laid out with at least one item, otherwise the !! throws.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // The menu's list is clicked with a null view, so only the position and id matter to the
        // handler.
        menu.listView.performItemClick(null, item, item.toLong())
        idle()
    }

    private fun postFromOtherClient(stub: CloudStub, sender: String, text: String) {
        val login = JSONObject().put("login", stub.login).put("password", stub.password)
        // The bearer token comes from the access_token field of the stub's login response.
        val token = JSONObject(httpPost("${stub.url}/auth/login", login, null)).getString("access_token")
        httpPost("${stub.url}/workshop/chat", JSONObject().put("sender", sender).put("text", text), token)
    }

    /**
     * Sends the JSON body as a POST, adding a Bearer header only when a token is given; reading
     * inputStream throws IOException on an HTTP error status.
     */
    private fun httpPost(url: String, body: JSONObject, token: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
