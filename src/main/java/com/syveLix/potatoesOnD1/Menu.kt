/*
 * Runs the main trading screen. Stocks of money, potatoes, fries, soup and seeds, plus one pending
 * order, are kept through Folder as strings under fixed keys. Each use parses them with toInt, and
 * each change writes them back. The confirm button routes to make, sell or buy by the action
 * spinner, then hides the keyboard and redraws. The send button fills the stored Order when stock
 * allows and replaces it. updateRawMaterials seeds starting values on first use. Both difficulty
 * buttons and the four handled menu entries open another activity and finish this one, and back is
 * ignored.
 */
package com.syveLix.potatoesOnD1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class Menu : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // An exception while wiring the views is only printed, and any listeners not yet set by
        // then stay unset.
        try {

            // Runs first so that on a first launch the starting values are written before any
            // listener reads and parses them.
            updateRawMaterials()

            //Обработчик кнопки подтвердить
            val confirm = findViewById<Button>(R.id.confirm)
            confirm.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    val action: Spinner = findViewById(R.id.action)
                    // Position 0 makes, 1 sells and 2 buys; any other position only hides the
                    // keyboard and refreshes.
                    when (action.selectedItemPosition) {
                        0 -> make()
                        1 -> sell()
                        2 -> buy()
                    }
                    // Runs after the action, so the keyboard closes whether or not stock changed;
                    // updateRawMaterials then redraws both the counts and the order.
                    hideKeyboard(this@Menu)
                    updateRawMaterials()
                }

            })

            // Attaches the send button that fulfils the stored order.
            order()

            val easyGame = findViewById<Button>(R.id.game_easy)
            val hardGame = findViewById<Button>(R.id.game_hard)

            // Both difficulty buttons share this listener. The clicked view's id picks the value
            // stored under "difficult" before Game opens.
            val listener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when(v?.id) {
                        R.id.game_easy -> Folder.override("difficult", "false", baseContext)
                        R.id.game_hard -> Folder.override("difficult", "true", baseContext)
                    }
                    val intent = Intent(baseContext, Game::class.java)
                    startActivity(intent)
                    // Finishing keeps this screen off the back stack beneath Game.
                    finish()
                }
            }

            easyGame.setOnClickListener(listener)
            hardGame.setOnClickListener(listener)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun order() {
        try {
            //Обработчик кнопки отправить
            val send = findViewById<Button>(R.id.send)
            send.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {

                    // The order is rebuilt from its stored string on each click, so the check uses
                    // what is currently stored.
                    val order = Order()
                    val string = Folder.read("order", baseContext)
                    order.fromString(string)
                    val potatoes = Folder.read("potatoes", baseContext).toInt()
                    val fries = Folder.read("fries", baseContext).toInt()
                    val soup = Folder.read("soup", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    // All three stocks must cover the order, or nothing is written and a shortage
                    // toast appears. Example: 100 potatoes and an order for 20 leave 80, and money
                    // grows by the order's price.
                    if ((potatoes >= order.potatoes) and (fries >= order.fries) and (soup >= order.soups)) {
                        Folder.save("potatoes", (potatoes - order.potatoes).toString(), baseContext)
                        Folder.save("fries", (fries - order.fries).toString(), baseContext)
                        Folder.save("soup", (soup - order.soups).toString(), baseContext)
                        Folder.save("money", (money + order.price).toString(), baseContext)
                        // A freshly built Order is saved over the fulfilled one, and updateOrder
                        // below displays it.
                        Order().apply { save(baseContext) }
                    } else {
                        Toast.makeText(baseContext, R.string.little_raw_materials, Toast.LENGTH_LONG).show()
                    }

                    // Runs after success and after failure alike, so the screen matches what is
                    // stored.
                    updateRawMaterials()
                    updateOrder()
                }
            })


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Функция для создания сырья
    private fun make() {
        // Every conversion consumes potatoes. Position 1 turns count potatoes into count fries,
        // position 2 uses three potatoes per soup, and position 3 gives count seeds for count / 2
        // + 1 potatoes.
        try {
            //Присвоение переменных
            val materials: Spinner = findViewById(R.id.raw_materials)
            val actionCount: EditText = findViewById(R.id.count)
            // Stays 0 when the field is empty or not a number, and every making branch needs count
            // > 0, so a bad entry changes nothing.
            var count = 0

            try {
                count = actionCount.text.toString().toInt()
            } catch (e: NumberFormatException) {
                // Position 0 does not use the count here, so the empty_count toast is skipped for
                // it.
                if (materials.selectedItemPosition != 0)
                    Toast.makeText(baseContext, R.string.empty_count, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }

            //Создание сырья
            when (materials.selectedItemPosition) {
                // The first item is not made from anything; only the make_potatoes message is
                // shown and no stock changes.
                0 -> Toast.makeText(baseContext, R.string.make_potatoes, Toast.LENGTH_LONG).show()
                1 -> if (count > 0) {
                        val potatoes = Folder.read("potatoes", baseContext).toInt()
                        val fries = Folder.read("fries", baseContext).toInt()

                        // Fries are one for one: count 30 with 100 potatoes leaves 70 potatoes and
                        // adds 30 fries.
                        if (potatoes - count >= 0) {
                            Folder.override("potatoes", (potatoes - count).toString(),
                                baseContext)
                            Folder.override("fries", (fries + count).toString(),
                                baseContext)
                        } else {
                            Toast.makeText(baseContext, R.string.little_raw_materials,
                                Toast.LENGTH_LONG).show()
                        }
                    }
                2 -> if (count > 0) {
                        val potatoes = Folder.read("potatoes", baseContext).toInt()
                        val soup = Folder.read("soup", baseContext).toInt()

                        // Each soup costs three potatoes: count 4 needs 12, so 100 potatoes drop
                        // to 88 and soup rises by 4.
                        if (potatoes - count * 3 >= 0) {
                            Folder.override("potatoes", (potatoes - count * 3).toString(),
                                baseContext)
                            Folder.override("soup", (soup + count).toString(),
                                baseContext)
                        } else {
                            Toast.makeText(baseContext, R.string.little_raw_materials,
                                Toast.LENGTH_LONG).show()
                        }
                    }
                3 -> if (count > 0) {
                        val potatoes = Folder.read("potatoes", baseContext).toInt()
                        val seeds = Folder.read("seeds", baseContext).toInt()

                        // Integer division rounds down before one is added. Count 5 costs 5 / 2 +
                        // 1 = 3 potatoes, count 1 costs 1, and count 10 costs 6.
                        if (potatoes - (count / 2 + 1) >= 0) {
                            Folder.override("potatoes",
                                (potatoes - (count / 2 + 1)).toString(), baseContext)
                            Folder.override("seeds", (seeds + count).toString(),
                                baseContext)
                        } else {
                            Toast.makeText(baseContext, R.string.little_raw_materials,
                                Toast.LENGTH_LONG).show()
                        }
                    }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Функкция для продажи сырья
    private fun sell() {
        // Sells at fixed unit prices per spinner position: 10 for potatoes, 60 for fries, 35 for
        // soup and 4 for seeds. A sale goes through only when stock covers the count; otherwise a
        // shortage toast is shown.
        try {
            //Присвоение переменных
            val materials: Spinner = findViewById(R.id.raw_materials)
            val actionCount: EditText = findViewById(R.id.count)
            // A failed parse leaves count 0. With position 0 selected no toast appears, and
            // selling zero writes back the same amounts.
            var count = 0
            try {
                count = actionCount.text.toString().toInt()
            } catch (e: NumberFormatException) {
                if (materials.selectedItemPosition != 0)
                    Toast.makeText(baseContext, R.string.empty_count, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }

            when (materials.selectedItemPosition) {
                0 -> {
                    val potatoes = Folder.read("potatoes", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    if (potatoes - count >= 0) {
                        Folder.override("potatoes", (potatoes - count).toString(), baseContext)
                        Folder.override("money", (money + count * 10).toString(), baseContext)
                    } else {
                        Toast.makeText(baseContext, R.string.little_raw_materials, Toast.LENGTH_LONG).show()
                    }
                }
                1 -> {
                    val fries = Folder.read("fries", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    if (fries - count >= 0) {
                        Folder.override("fries", (fries - count).toString(), baseContext)
                        // Example: selling 2 fries out of 5 leaves 3 and adds 2 * 60 = 120 money.
                        Folder.override("money", (money + count * 60).toString(), baseContext)
                    } else {
                        Toast.makeText(baseContext, R.string.little_raw_materials, Toast.LENGTH_LONG).show()
                    }
                }
                2 -> {
                    val soup = Folder.read("soup", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    if (soup - count >= 0) {
                        Folder.override("soup", (soup - count).toString(), baseContext)
                        Folder.override("money", (money + count * 35).toString(), baseContext)
                    } else {
                        Toast.makeText(baseContext, R.string.little_raw_materials, Toast.LENGTH_LONG).show()
                    }
                }
                3 -> {
                    val seeds = Folder.read("seeds", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    if (seeds - count >= 0) {
                        Folder.override("seeds", (seeds - count).toString(), baseContext)
                        Folder.override("money", (money + count * 4).toString(), baseContext)
                    } else {
                        Toast.makeText(baseContext, R.string.little_raw_materials, Toast.LENGTH_LONG).show()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Функция для покупки сырья
    private fun buy() {
        // Buys at the same unit prices that sell pays, plus a flat fee of 2 for potatoes, fries
        // and soup but not for seeds. When money falls short nothing changes and no message is
        // shown.
        try {
            //Присвоение переменных
            val materials: Spinner = findViewById(R.id.raw_materials)
            val actionCount: EditText = findViewById(R.id.count)
            var count = 0
            try {
                count = actionCount.text.toString().toInt()
            } catch (e: NumberFormatException) {
                if (materials.selectedItemPosition != 0)
                    Toast.makeText(baseContext, R.string.empty_count, Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }

            when (materials.selectedItemPosition) {
                0 -> {
                    val potatoes = Folder.read("potatoes", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    // Example: 3 potatoes cost 3 * 10 + 2 = 32, so 100 money becomes 68.
                    if (money - (count * 10 + 2) >= 0) {
                        Folder.override("potatoes", (potatoes + count).toString(), baseContext)
                        Folder.override("money", (money - (count * 10 + 2)).toString(), baseContext)
                    }
                }
                1 -> {
                    val fries = Folder.read("fries", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    // The fee applies once per purchase, not per unit: 2 fries cost 2 * 60 + 2 =
                    // 122.
                    if (money - (count * 60 + 2) >= 0) {
                        Folder.override("fries", (fries + count).toString(), baseContext)
                        Folder.override("money", (money - (count * 60 + 2)).toString(), baseContext)
                    }
                }
                2 -> {
                    val soup = Folder.read("soup", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    if (money - (count * 35 + 2) >= 0) {
                        Folder.override("soup", (soup + count).toString(), baseContext)
                        Folder.override("money", (money - (count * 35 + 2)).toString(), baseContext)
                    }
                }
                3 -> {
                    val seeds = Folder.read("seeds", baseContext).toInt()
                    val money = Folder.read("money", baseContext).toInt()

                    // Seeds carry no fee, so 10 seeds cost exactly 40.
                    if (money - count * 4 >= 0) {
                        Folder.override("seeds", (seeds + count).toString(), baseContext)
                        Folder.override("money", (money - count * 4).toString(), baseContext)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Функция вызывает меню
    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean {
        // Returning true lets the inflated menu_main be shown.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    //Обработчик нажатий в меню гл. страницы
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled entry opens its screen and finishes Menu. The result of super is returned
        // for every item, handled or not.
        when (item.itemId) {
            R.id.action_help -> {
                val intent = Intent(baseContext, Help::class.java)
                startActivity(intent)
                finish()
            }
            R.id.action_info -> {
                val intent = Intent(baseContext, Info::class.java)
                startActivity(intent)
                finish()
            }
            R.id.action_improvement -> {
                val intent = Intent(baseContext, Improvements::class.java)
                startActivity(intent)
                finish()
            }
            R.id.action_settings -> {
                val intent = Intent(baseContext, Settings::class.java)
                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //Функция для обновления информации на экране
    private fun updateRawMaterials() {
        // Failures while reading or drawing are only printed, so the screen keeps its previous
        // values.
        try {

            //Запись изначальных данных
            if (Folder.read("use", baseContext) == "") {
                // First launch only, detected when the "use" key reads as an empty string. Every
                // stock is set to 100, the flag is stored and a new Order is saved, so later toInt
                // calls have values to parse.
                Folder.override("money", "100", baseContext)
                Folder.override("potatoes", "100", baseContext)
                Folder.override("fries", "100", baseContext)
                Folder.override("soup", "100", baseContext)
                Folder.override("seeds", "100", baseContext)
                Folder.override("use", "true", baseContext)
                Order().apply { save(baseContext) }
            }

            //Присвоение данным экраных полей
            val money: TextView = findViewById(R.id.money)
            // The stored strings are shown as they are, with no parsing.
            val potatoes: TextView = findViewById(R.id.potatoes)
            val fries: TextView = findViewById(R.id.fries)
            val soup: TextView = findViewById(R.id.soup)
            val seeds: TextView = findViewById(R.id.seeds)

            //Присвоение данных экранным значениям
            money.text = Folder.read("money", baseContext)
            potatoes.text = Folder.read("potatoes", baseContext)
            fries.text = Folder.read("fries", baseContext)
            soup.text = Folder.read("soup", baseContext)
            seeds.text = Folder.read("seeds", baseContext)

            // Because of this call, every stock refresh also redraws the order panel.
            updateOrder()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun updateOrder() {

        try {
            //Получение параметров заказа
            val order = Order()
            // Rebuilds the order from its stored string and shows its three quantities and its
            // price.
            order.fromString(Folder.read("order", baseContext))
            val totalPotatoes: TextView = findViewById(R.id.potatoes_order)
            val totalFries: TextView = findViewById(R.id.fries_order)
            val totalSoups: TextView = findViewById(R.id.soup_order)
            val price: TextView = findViewById(R.id.price_order)

            //Присвоение данных экранным значениям
            totalPotatoes.text = order.potatoes.toString()
            totalFries.text = order.fries.toString()
            totalSoups.text = order.soups.toString()
            price.text = order.price.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //Функция убирает клавиатуру
    private fun hideKeyboard(activity: Activity) {
        try {
            // Closes the soft keyboard using the window token of the view that currently has
            // focus.
            val imm: InputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Находим текущий фокус на экране и присваиваем его переменной ввода
            var view: View? = activity.currentFocus
            //Если фокус равняется null, то...
            if (view == null) {
                //Создание пустого представления
                view = View(activity)
            }
            // When nothing has focus, a newly created View supplies the token instead.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back does nothing on this screen; the exits coded here are the difficulty buttons and the
     * options menu.
     */
    override fun onBackPressed() {

    }
}
