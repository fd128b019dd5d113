/*
 * Sells potato upgrades one tier at a time. The stored "improvement" value decides which offer and
 * price are shown, and the confirm button pays for that offer. A paid offer stores the new tier,
 * deducts the money and shows the next offer. `balance`, `price` and `toBuy` are locals captured
 * by the click listener, so each purchase updates what the next click will charge.
 */
package com.syveLix.potatoesOnD1

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

class Improvements : MenuScreen() {
    private val improvements = arrayListOf(R.string.double_potato, R.string.triple_potato, R.string.quadruple_potato)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_improvements)

        val money = findViewById<TextView>(R.id.money)
        // Throws if the stored money is not an integer; nothing here catches it.
        var balance = Folder.read("money", baseContext).toInt()
        money.text = balance.toString()

        var price: Int
        var toBuy: Int
        var improvement = Folder.read("improvement", baseContext)
        val offer = findViewById<TextView>(R.id.improvements)
        val priceView = findViewById<TextView>(R.id.price)

        // Tier table: no tier yet offers tier 2 for 2000, "2" offers 3 for 6000, and "3" offers 4
        // for 15000. Any other value, such as "4", shows everything as bought at price 0.
        when(improvement){
            "" -> {
                offer.text = getString(improvements[0])
                price = 2000
                toBuy = 2
            }
            "2" -> {
                offer.text = getString(improvements[1])
                price = 6000
                toBuy = 3
            }
            "3" -> {
                offer.text = getString(improvements[2])
                price = 15000
                toBuy = 4
            }
            else -> {
                offer.text = getString(R.string.all_bought)
                price = 0
                toBuy = 4
            }
        }
        priceView.text = "$price ${getString(R.string.czk)}"

        val confirm = findViewById<Button>(R.id.confirm)
        confirm.setOnClickListener {
            // Example: with 2500 money and no tier, a click stores tier 2 and 500 money, then
            // shows the triple offer at 6000. Once everything is bought the price is 0, so a click
            // still passes and rewrites tier "4" with the money unchanged.
            if(balance >= price){
                Folder.override("improvement", toBuy.toString(), baseContext)
                Folder.override("money", (balance - price).toString(), baseContext)
                improvement = toBuy.toString()
                // The balance is read back from storage rather than computed, so the shown figure
                // is what was saved.
                balance = Folder.read("money", baseContext).toInt()
                money.text = balance.toString()

                when(improvement){
                    "" -> {
                        offer.text = getString(improvements[0])
                        price = 2000
                        toBuy = 2
                    }
                    "2" -> {
                        offer.text = getString(improvements[1])
                        price = 6000
                        toBuy = 3
                    }
                    "3" -> {
                        offer.text = getString(improvements[2])
                        price = 15000
                        toBuy = 4
                    }
                    else -> {
                        offer.text = getString(R.string.all_bought)
                        price = 0
                        toBuy = 4
                    }
                }
                priceView.text = "$price ${getString(R.string.czk)}"
            }else
                Toast.makeText(baseContext, R.string.little_money, Toast.LENGTH_LONG).show()
        }
    }
}
