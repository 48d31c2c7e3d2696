package com.payment.laundry

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.payment.laundry.utils.Preferences
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * What a user sees and does on a Compose screen under Robolectric: the screen's texts, a tap on a
 * text, typing into the field under a label. It reads the composition's semantics, as an
 * accessibility service would.
 */
object Screen {
    /** Lets the main looper run frames and posted work for [millis] of clock time. */
    fun settle(millis: Long = 500) {
        repeat((millis / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }

    /** Lets the program run (main looper, clock, other threads) until [done] holds; fails after 30 s. */
    fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            settle(100)
            Thread.sleep(20)
        }
    }

    private fun roots(activity: Activity): List<ViewRootForTest> {
        fun walk(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
            else -> emptyList()
        }
        // The activity's window and the dialogs' windows above it
        val windows = android.view.WindowManagerGlobal.getInstance()
        return windows.viewRootNames.flatMap { walk(windows.getRootView(it)) }.ifEmpty { walk(activity.window.decorView) }
    }

    private fun nodes(activity: Activity): List<SemanticsNode> =
        roots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text) ?: emptyList<AnnotatedString>()).map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text on the screen, top to bottom. */
    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { it.texts() }

    /** Taps the clickable element that holds [text]. */
    fun click(activity: Activity, text: String) {
        val node = nodes(activity).first { text in it.texts() }
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        checkNotNull(target) { "$text is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types [value] into the first text field at or below the text [label]. */
    fun type(activity: Activity, label: String, value: String) {
        val all = nodes(activity).sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        val field = all.drop(all.indexOfFirst { label in it.texts() })
            .first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    /**
     * Connects the receipt printer (at TCP:127.0.0.1) from the screen's list, drops it and clears the
     * screen's [log], checking each step as the screen and the preferences show it.
     */
    fun connectDropPrinterAndClearLog(activity: Activity, log: () -> String) {
        click(activity, "Printer Connect")
        await("printer found") { "Receipt printer" in texts(activity) }
        click(activity, "Receipt printer")
        val preferences = Preferences(activity)
        assertEquals("TCP:127.0.0.1", preferences.getString("connected_printer"))
        assertTrue("Printer Connected Successfully!" in log().lines())
        click(activity, "Printer Disconnect")
        assertEquals("", preferences.getString("connected_printer"))
        click(activity, "Clear Logs")
        assertEquals("", log())
    }
}
