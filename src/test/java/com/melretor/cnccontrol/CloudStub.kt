package com.melretor.cnccontrol

import java.io.File

/**
 * The cloud server's stand-in (stubs/cloud_server.py) started for one test on a free port of this
 * machine, with [login] and [password] as its service account; [extra] are more of its options.
 */
class CloudStub(vararg extra: String) : AutoCloseable {
    val login = "cloud"
    val password = "cloud-secret"
    private val process = ProcessBuilder(
        listOf("python3", File("stubs/cloud_server.py").absolutePath, "--port", "0",
            "--login", login, "--password", password) + extra,
    ).redirectErrorStream(true).start()
    val url: String

    init {
        val output = process.inputStream.bufferedReader()
        val first = output.readLine() ?: error("cloud stub did not start")
        url = "http://127.0.0.1:" + Regex("""127\.0\.0\.1:(\d+)""").find(first)!!.groupValues[1]
        // The pipe is drained so the server never blocks on it.
        Thread { output.forEachLine { } }.apply { isDaemon = true }.start()
    }

    override fun close() = process.destroy()
}
