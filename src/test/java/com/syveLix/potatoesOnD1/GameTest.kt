/*
 * Drives the game screen under Robolectric the way a player would. play() opens Menu, clicks the
 * easy or hard button and builds Game from the intent Menu started, so it must run before any
 * helper reads game. select(), touch() and performClick() act on the screen, while idle() moves
 * the paused main looper's clock so the game's delayed steps fire at exact moments. Every media
 * player created is kept in sounds, and the canvas's Car children stand for the traffic. Stocks
 * are checked through Folder.
 */
package com.syveLix.potatoesOnD1

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import android.widget.VideoView
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Jobs 12 to 16: the game screen as Menu starts it. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Filled in creation order by the listener set in play(), so players can be found later by
     * resource and their state checked.
     */
    private val sounds = arrayListOf<ShadowMediaPlayer>()
    private lateinit var game: Game

    private fun play(difficulty: Int): Game {
        // Gives every media source an empty description so the game's players can be prepared
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds.add(shadow) }
        val menu = Robolectric.buildActivity(Menu::class.java).setup().get()
        menu.findViewById<TextView>(difficulty).performClick()
        // Starts Game from the intent Menu really started, so it begins with the difficulty Menu
        // stored.
        game = Robolectric.buildActivity(Game::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        return game
    }

    /**
     * Runs everything posted to the main looper up to millis ahead; the timed tests add these
     * steps up, so changing one shifts every later check.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun select(action: Int) = game.findViewById<ToggleButton>(action).performClick()

    private fun touch(x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Sends only an ACTION_DOWN, through the decor view, as a finger landing at (x, y).
        game.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    private fun canvas() = game.findViewById<RelativeLayout>(R.id.canvas)

    private fun vehicles() = (0 until canvas().childCount).map { canvas().getChildAt(it) }.filterIsInstance<Car>()

    /**
     * Leaves plant selected and the clock 500 ms later, past the half-second gap between
     * plantings.
     */
    private fun plant(): Potatoes {
        select(R.id.plant)
        touch(100f, 300f)
        idle(500)
        return game.potatoes.last()
    }

    @Test
    fun actionsActAsOneRadioGroupAndTheToolbarShowsStocks() {
        play(R.id.game_easy)
        val actions = listOf(R.id.plant, R.id.water, R.id.fertilize, R.id.reap, R.id.bomb)
        for (action in actions) {
            select(action)
            assertEquals(actions.map { it == action }, actions.map { game.findViewById<ToggleButton>(it).isChecked })
        }
        assertEquals(listOf("100", "100"), listOf(R.id.potatoes, R.id.seeds).map { game.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aTouchPlantsOnePotatoPerHalfSecondForASeed() {
        play(R.id.game_easy)
        select(R.id.plant)
        touch(100f, 300f)
        // The second touch comes in the same instant and is ignored, so there is one potato and
        // one seed used (100 → 99), both in Folder and in the toolbar.
        touch(150f, 300f)
        assertEquals(1, game.potatoes.size)
        assertEquals("99", Folder.read("seeds", context))
        assertEquals("99", game.findViewById<TextView>(R.id.seeds).text.toString())
        assertTrue(sounds.any { it.sourceResId == R.raw.potatoe_plant })
        idle(500)
        touch(150f, 300f)
        assertEquals(2, game.potatoes.size)
        idle(1000)
        // The plant sound's player has been released within 1500 ms of starting.
        assertEquals(ShadowMediaPlayer.State.END, sounds.first { it.sourceResId == R.raw.potatoe_plant }.state)
    }

    @Test
    fun waterFertilizeAndReapFollowInOrderAfterTheirDelays() {
        // With multiplier 3, the final reap adds 3 potatoes (100 → 103).
        Folder.override("improvement", "3", context)
        play(R.id.game_easy)
        val potato = plant()
        val size = { potato.layoutParams.width }
        val planted = size()

        // Fertilizing first, and watering 500 ms after planting, both leave the size unchanged;
        // watering at 2000 ms makes the potato grow.
        select(R.id.fertilize)
        potato.performClick()
        select(R.id.water)
        potato.performClick()
        assertEquals(planted, size())
        idle(1500)
        potato.performClick()
        assertTrue(size() > planted)
        val watered = size()

        // Fertilizing is timed from the watering: 3900 ms later is too early, and 4000 ms makes
        // the potato grow.
        select(R.id.fertilize)
        idle(3900)
        potato.performClick()
        assertEquals(watered, size())
        idle(100)
        potato.performClick()
        assertTrue(size() > watered)

        // Reaping is timed from the fertilizing: 5900 ms is too early, while 6000 ms reaps the
        // potato and takes it off the list and the canvas.
        select(R.id.reap)
        idle(5900)
        potato.performClick()
        assertEquals("100", Folder.read("potatoes", context))
        idle(100)
        potato.performClick()
        assertEquals("103", Folder.read("potatoes", context))
        assertEquals("103", game.findViewById<TextView>(R.id.potatoes).text.toString())
        assertFalse(potato in game.potatoes)
        assertEquals(null, potato.parent)
    }

    @Test
    fun growingTakesTwiceAsLongOnHard() {
        // On hard, watering 2500 ms after planting does nothing, and only 4000 ms makes the potato
        // grow.
        play(R.id.game_hard)
        val potato = plant()
        val planted = potato.layoutParams.width
        select(R.id.water)
        idle(2000)
        potato.performClick()
        assertEquals(planted, potato.layoutParams.width)
        idle(1500)
        potato.performClick()
        assertTrue(potato.layoutParams.width > planted)
    }

    @Test
    fun carsAndTrucksComeWarnAndDriveOverPotatoes() {
        play(R.id.game_easy)
        val potato = plant()
        val warnings = sounds.count { it.sourceResId == R.raw.car_warning }
        val before = vehicles()
        // Counting plant()'s 500 ms, nothing arrives by 9900 ms. At 10000 ms one drawn plain car
        // arrives with one warning sound, it moves within 300 ms, and a truck has followed by
        // 14000 ms.
        idle(9400)
        assertEquals(before, vehicles())
        idle(100)
        val car = (vehicles() - before).single()
        assertTrue(car.drawable != null && car !is Truck)
        assertEquals(warnings + 1, sounds.count { it.sourceResId == R.raw.car_warning })
        val y = car.y
        idle(300)
        assertTrue(car.y != y)
        idle(3700)
        assertTrue((vehicles() - before).last() is Truck)

        // Car compares screen rectangles, and the car's turns with the car: lay its corner on the
        // potato's, whichever way the car drives.
        val (carAt, potatoAt) = IntArray(2) to IntArray(2)
        car.getLocationOnScreen(carAt)
        potato.getLocationOnScreen(potatoAt)
        car.x += potatoAt[0] - carAt[0]
        car.y += potatoAt[1] - carAt[1]
        // One 60 ms step is enough for the overlap to crush the potato and vibrate the device for
        // 500 ms.
        idle(60)
        assertFalse(potato in game.potatoes)
        assertEquals(null, potato.parent)
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        assertEquals(500, shadowOf(vibrator).milliseconds)
    }

    /**
     * Waits 7000 ms on hard or 14000 ms on easy so that a car and a truck both arrive, then
     * returns the last of each.
     */
    private fun bomb(): Pair<Car, Truck> {
        val before = vehicles()
        select(R.id.bomb)
        idle(if (Folder.read("difficult", context) == "true") 7000 else 14000)
        val added = vehicles() - before
        return added.last { it !is Truck } to added.filterIsInstance<Truck>().last()
    }

    private fun explosions() = (0 until canvas().childCount).map { canvas().getChildAt(it) }.filterIsInstance<VideoView>()

    @Test
    fun onHardBombsPayAndExplodeWithAClip() {
        play(R.id.game_hard)
        val (car, truck) = bomb()
        // On hard, a car dies to one bomb and pays 2 (100 → 102). A truck takes two bombs and pays
        // 7 each (→ 109 → 116). Each kill leaves an explosion clip on the canvas.
        car.performClick()
        assertFalse(car in vehicles())
        assertEquals("102", Folder.read("money", context))
        assertTrue(shadowOf(explosions().single()).videoURIString.contains("/raw/explosion_"))
        truck.performClick()
        assertTrue(truck in vehicles())
        assertEquals("109", Folder.read("money", context))
        truck.performClick()
        assertFalse(truck in vehicles())
        assertEquals("116", Folder.read("money", context))
        assertEquals(2, explosions().size)
    }

    @Test
    fun onEasyBombsPayNothingAndWithoutGameSoundsShowNoClip() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("game", false).commit()
        play(R.id.game_easy)
        val (car, truck) = bomb()
        // On easy the same three bombs still remove both vehicles, but money stays at 100, and
        // with game sounds switched off no clip is added.
        car.performClick()
        truck.performClick()
        truck.performClick()
        assertFalse(car in vehicles() || truck in vehicles())
        assertEquals("100", Folder.read("money", context))
        assertEquals(listOf<VideoView>(), explosions())
    }

    @Test
    fun theBackButtonAndTheBackKeyOpenMenuAndStopTheTraffic() {
        // Both lambdas read game only when they are called, after play() in the same pass has set
        // it.
        for (leave in listOf({ game.findViewById<ImageButton>(R.id.back).performClick() }, { game.onBackPressed() })) {
            play(R.id.game_easy)
            val canvas = canvas()
            val count = canvas.childCount
            leave()
            assertEquals(Menu::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
            assertTrue(game.isFinishing)
            // Thirty seconds pass with no new canvas children, which shows the traffic stopped
            // along with the screen.
            idle(30000)
            assertEquals(count, canvas.childCount)
        }
    }
}
