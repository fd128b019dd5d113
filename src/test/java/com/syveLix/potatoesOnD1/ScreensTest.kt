/*
 * Checks the screens around the menu under Robolectric. Each options item starts its screen while
 * Menu finishes, and that screen's Up item starts Menu again and finishes, through MenuScreen. The
 * shop test follows the improvement prices step by step through Folder. The last two tests read
 * the Help and Info text and the values the Settings switches store.
 */
package com.syveLix.potatoesOnD1

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 8 to 11: the options menu, the shop, Help, Info and Settings. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Class name of the activity this one last started; it throws if none was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun optionsItemsOpenTheirScreensWhichGoBackUpToMenu() {
        val screens = mapOf(R.id.action_help to Help::class.java, R.id.action_info to Info::class.java,
            R.id.action_improvement to Improvements::class.java, R.id.action_settings to Settings::class.java)
        for ((item, screen) in screens) {
            val menu = Robolectric.buildActivity(Menu::class.java).setup().get()
            shadowOf(menu).clickMenuItem(item)
            assertEquals(screen.name, started(menu))
            assertTrue(menu.isFinishing)

            val opened = Robolectric.buildActivity(screen).setup().get()
            // android.R.id.home is the Up arrow, which MenuScreen.supportNavigateUpTo handles.
            shadowOf(opened).clickMenuItem(android.R.id.home)
            assertEquals(Menu::class.java.name, started(opened))
            assertTrue(opened.isFinishing)
        }
    }

    @Test
    fun shopSellsTheNextMultiplierAndRefusesWithTooLittleMoney() {
        // 1999 is one short of the first price of 2000, so buying is refused and improvement stays
        // empty.
        Folder.override("money", "1999", context)
        var shop = Robolectric.buildActivity(Improvements::class.java).setup().get()
        assertEquals(context.getString(R.string.double_potato), text(shop, R.id.improvements))
        assertEquals("2000 CZK", text(shop, R.id.price))
        shop.findViewById<Button>(R.id.confirm).performClick()
        assertEquals(context.getString(R.string.little_money), ShadowToast.getTextOfLatestToast())
        assertEquals("", Folder.read("improvement", context))

        // A new shop reads the new money: 24000 − 2000 leaves 22000 with improvement 2, and the
        // next price is 6000.
        Folder.override("money", "24000", context)
        shop = Robolectric.buildActivity(Improvements::class.java).setup().get()
        shop.findViewById<Button>(R.id.confirm).performClick()
        assertEquals("2", Folder.read("improvement", context))
        assertEquals("22000", text(shop, R.id.money))
        assertEquals(context.getString(R.string.triple_potato), text(shop, R.id.improvements))
        assertEquals("6000 CZK", text(shop, R.id.price))
        // 6000 and then 15000 more leave 1000 with improvement 4. After that the shop shows
        // everything bought, and a further confirm changes nothing.
        shop.findViewById<Button>(R.id.confirm).performClick()
        shop.findViewById<Button>(R.id.confirm).performClick()
        assertEquals(listOf("4", "1000"), listOf(Folder.read("improvement", context), Folder.read("money", context)))
        assertEquals(context.getString(R.string.all_bought), text(shop, R.id.improvements))

        shop.findViewById<Button>(R.id.confirm).performClick()
        assertEquals(listOf("4", "1000"), listOf(Folder.read("improvement", context), Folder.read("money", context)))
    }

    @Test
    fun helpAndInfoShowTheirText() {
        for ((screen, text) in listOf(Help::class.java to R.string.help_text, Info::class.java to R.string.info_text)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            // The layout's root is a container whose first child holds the text.
            val scroll = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            assertEquals(context.getString(text), (scroll.getChildAt(0) as TextView).text.toString())
        }
    }

    @Test
    fun settingsSwitchesStoreFalseUnderTheKeysTheCodeReads() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        val fragment = settings.supportFragmentManager.fragments[0] as PreferenceFragmentCompat
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Position i is clicked for key i, so the keys must follow the order of the rows. Reading
        // with a default of true means false can only come from a stored value.
        listOf("intro", "sounds", "game", "warning", "potatoes").forEachIndexed { position, key ->
            assertTrue(fragment.findPreference<SwitchPreferenceCompat>(key)!!.isChecked)
            fragment.listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            assertEquals(false, prefs.getBoolean(key, true))
        }
    }
}
