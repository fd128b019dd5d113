/*
 * Checks the menu's stock trading under Robolectric, on a fresh Menu for each test, starting from
 * first-run stocks of 100 each. confirm() sets the action spinner (0 make, 1 sell, 2 buy), the
 * material spinner (0 potatoes, 1 fries, 2 soup, 3 seeds) and the count, then clicks confirm.
 * stocks() reads the five Folder values back in the order money, potatoes, fries, soup, seeds.
 * Refusals are checked through the latest toast.
 */
package com.syveLix.potatoesOnD1

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2 to 7: the menu's stocks, make, sell, buy, orders and play. */
@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var menu: Menu

    @Before
    fun open() {
        menu = Robolectric.buildActivity(Menu::class.java).setup().get()
    }

    private fun stocks() = listOf("money", "potatoes", "fries", "soup", "seeds").map { Folder.read(it, context).toInt() }

    private fun shown(vararg ids: Int) = ids.map { menu.findViewById<TextView>(it).text.toString().toInt() }

    private fun confirm(action: Int, material: Int, count: String) {
        menu.findViewById<Spinner>(R.id.action).setSelection(action)
        menu.findViewById<Spinner>(R.id.raw_materials).setSelection(material)
        menu.findViewById<EditText>(R.id.count).setText(count)
        menu.findViewById<Button>(R.id.confirm).performClick()
    }

    private fun assertToast(message: Int) = assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast())

    /**
     * Parses the stored order, whose fields are potatoes|fries|soups|price as the send test writes
     * them.
     */
    private fun order() = Order().apply { fromString(Folder.read("order", context)) }

    private fun shownOrder() = shown(R.id.potatoes_order, R.id.fries_order, R.id.soup_order, R.id.price_order)

    @Test
    fun firstRunSeedsStocksAndShowsThemWithAnOrder() {
        assertEquals(listOf(100, 100, 100, 100, 100), stocks())
        assertEquals(stocks(), shown(R.id.money, R.id.potatoes, R.id.fries, R.id.soup, R.id.seeds))
        val order = order()
        assertEquals(listOf(order.potatoes, order.fries, order.soups, order.price), shownOrder())
        // A new order asks for 10 to 39 potatoes.
        assertTrue(order.potatoes in 10..39)
    }

    @Test
    fun makeTakesPotatoesForFriesSoupAndSeeds() {
        // Fries cost one potato each (5: 100 → 95) and soup three each (4: 95 → 83), while 5 seeds
        // cost 3 potatoes (83 → 80).
        confirm(0, 1, "5")
        assertEquals(listOf(100, 95, 105, 100, 100), stocks())
        confirm(0, 2, "4")
        assertEquals(listOf(100, 83, 105, 104, 100), stocks())
        confirm(0, 3, "5")
        assertEquals(listOf(100, 80, 105, 104, 105), stocks())
        assertEquals(stocks(), shown(R.id.money, R.id.potatoes, R.id.fries, R.id.soup, R.id.seeds))
    }

    @Test
    fun makeRefusesPotatoesAnEmptyCountAndTooFewPotatoes() {
        confirm(0, 0, "5")
        assertToast(R.string.make_potatoes)
        confirm(0, 1, "")
        assertToast(R.string.empty_count)
        // 34 soups would need 102 of the 100 potatoes, and each refusal leaves every stock at 100.
        confirm(0, 2, "34")
        assertToast(R.string.little_raw_materials)
        assertEquals(listOf(100, 100, 100, 100, 100), stocks())
    }

    @Test
    fun sellPaysEachItemsPriceAndRefusesMoreThanInStock() {
        confirm(1, 0, "2")
        confirm(1, 1, "2")
        confirm(1, 2, "2")
        confirm(1, 3, "2")
        // Selling two of each pays 10 per potato, 60 per fries, 35 per soup and 4 per seed: 100 +
        // 218 = 318.
        assertEquals(listOf(100 + 20 + 120 + 70 + 8, 98, 98, 98, 98), stocks())
        // 99 fries exceed the 98 left.
        confirm(1, 1, "99")
        assertToast(R.string.little_raw_materials)
        assertEquals(98, stocks()[2])
    }

    @Test
    fun buyChargesThePriceAndFeeAndBuysNothingWithoutMoney() {
        // 3 potatoes cost 32 (100 → 68) and 2 seeds cost 8 (→ 60); the fries and soup purchases
        // that follow change nothing.
        confirm(2, 0, "3")
        assertEquals(listOf(68, 103, 100, 100, 100), stocks())
        confirm(2, 3, "2")
        assertEquals(listOf(60, 103, 100, 100, 102), stocks())
        confirm(2, 1, "1")
        confirm(2, 2, "2")
        assertEquals(listOf(60, 103, 100, 100, 102), stocks())
    }

    @Test
    fun sendFillsAnOrderInStockAndSavesANewOne() {
        // The order asks for 10 potatoes, 20 fries and 30 soups for 400. Sending it pays 400 (→
        // 500), takes the goods, then saves and shows a different order.
        Folder.override("order", "10|20|30|400", context)
        menu.findViewById<Button>(R.id.send).performClick()
        assertEquals(listOf(500, 90, 80, 70, 100), stocks())
        assertNotEquals("10|20|30|400", Folder.read("order", context))
        val order = order()
        assertEquals(listOf(order.potatoes, order.fries, order.soups, order.price), shownOrder())

        // 101 soups exceed the 70 left, so nothing moves.
        Folder.override("order", "10|20|101|400", context)
        menu.findViewById<Button>(R.id.send).performClick()
        assertToast(R.string.little_raw_materials)
        assertEquals(listOf(500, 90, 80, 70, 100), stocks())
    }

    @Test
    fun easyAndHardStoreTheDifficultyAndStartGame() {
        // Easy stores "false" and hard stores "true" under difficult; Menu then starts Game and
        // finishes.
        for ((button, difficult) in listOf(R.id.game_easy to "false", R.id.game_hard to "true")) {
            menu = Robolectric.buildActivity(Menu::class.java).setup().get()
            menu.findViewById<Button>(button).performClick()
            assertEquals(difficult, Folder.read("difficult", context))
            assertEquals(Game::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
            assertTrue(menu.isFinishing)
        }
    }
}
