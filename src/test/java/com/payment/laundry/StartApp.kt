package com.payment.laundry

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.BraterixApi
import standin.CardAuthorisation
import standin.LaundryBackend

/**
 * The program's start, as Android starts it: Robolectric reads src/main/AndroidManifest.xml, creates
 * MyApplication and launches the launcher activity, StartUpActivity, with the stand-ins up and the
 * settings pointing at them; then prints what the screen holds. Run it with
 * `mvn -B -o test -Dtest=StartApp` (the suite's own run skips it: it is no test).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = LaundryBackend().start()
        val braterix = BraterixApi().start()
        val authorisation = CardAuthorisation().start()
        System.setProperty("laundry.backend.url", "${backend.url}laundry_app/")
        System.setProperty("laundry.braterix.sandbox.url", "${backend.url}braterix/")
        System.setProperty("laundry.braterix.live.url", "${backend.url}braterix/")
        System.setProperty("braterix.cardpresent.url", braterix.url)
        System.setProperty("braterix.api.url", braterix.url)
        System.setProperty("laundry.payment.auth.url", authorisation.authUrlSetting)
        System.setProperty("laundry.printer.target", "TCP:127.0.0.1")
        // The launcher activity, as the manifest names it
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        Screen.settle()
        println("Started ${activity.application.javaClass.name}, then ${activity.javaClass.name}. The screen holds:")
        Screen.texts(activity).filter { it.isNotBlank() }.forEach { println("  $it") }
        listOf(backend::stop, braterix::stop, authorisation::stop).forEach { it() }
    }
}
