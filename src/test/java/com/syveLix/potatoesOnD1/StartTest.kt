/*
 * Starts the app through the launcher intent and times the splash. The intent must name
 * MainActivity, and every created media player is kept in players. assertMenuOpensAfter() checks
 * that nothing has started 50 ms before the given delay and that Menu has started 50 ms after it.
 */
package com.syveLix.potatoesOnD1

import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Job 1: the app started as the launcher starts it, through the splash to the menu. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val players = arrayListOf<ShadowMediaPlayer>()

    private fun launch(): MainActivity {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun assertMenuOpensAfter(activity: MainActivity, millis: Long) {
        // The ±50 ms window pins the delay without depending on the exact order of posted steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 50))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(Menu::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun introPlaysAndMenuOpensAfterSevenSeconds() {
        val activity = launch()
        // With the intro switch at its default, only the intro sound is playing.
        assertEquals(listOf(R.raw.intro), players.filter { it.state == ShadowMediaPlayer.State.STARTED }.map { it.sourceResId })
        assertMenuOpensAfter(activity, 7000)
    }

    @Test
    fun withoutIntroMenuOpensAfterTwoSecondsInSilence() {
        // Stored before launch so MainActivity reads intro as off: no player is created at all,
        // and Menu follows after 2000 ms.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("intro", false).commit()
        val activity = launch()
        assertEquals(listOf<ShadowMediaPlayer>(), players)
        assertMenuOpensAfter(activity, 2000)
    }
}
