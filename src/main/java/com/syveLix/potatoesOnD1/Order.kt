/*
 * Holds randomly sized counts of potatoes, fries and soups with a price derived from them. save()
 * writes them as potatoes|fries|soups|price, the text fromString() reads back.
 */
package com.syveLix.potatoesOnD1

import android.content.Context
import java.util.Random
import kotlin.math.roundToInt

class Order {
    /**
     * nextInt(30) + 10 yields 10..39.
     */
    var potatoes: Int = Math.abs(Random().nextInt(30) + 10)
    var fries: Int = Math.abs(Random().nextInt(30) + 10)
    var soups: Int = Math.abs(Random().nextInt(30) + 10)
    /**
     * Every Random(3) shares one seed, so all three terms use the same double d: price =
     * round(d*potatoes*10) + round(d*fries*60) + round(d*soups*35).
     */
    var price = ((Random(3).nextDouble() * potatoes * 10).roundToInt()
            + (Random(3).nextDouble() * fries * 60).roundToInt()
            + (Random(3).nextDouble() * soups * 35).roundToInt())

    // Parses the "potatoes|fries|soups|price" format written by save()
    fun fromString(string: String){
        var temp = ""
        var part = 0
        var isPart = true
        for(i in 0..string.length){
            // The extra last step acts as a "|", so the final field is stored without a trailing
            // separator.
            var char = if(i != string.length)string.substring(i,i + 1) else "|"
            if(char == "|")when(part){
                0 -> {
                    // toInt() throws NumberFormatException on an empty or non-numeric field, such
                    // as an empty input.
                    potatoes = temp.toInt()
                    part++
                    temp = ""
                    continue
                }
                1 -> {
                    fries = temp.toInt()
                    part++
                    temp = ""
                    continue
                }
                2 -> {
                    if(isPart) {
                        soups = temp.toInt()
                        part++
                        temp = ""
                        isPart = false
                    }
                    else {
                        price = temp.toInt()
                        temp = ""
                    }
                    continue
                }
                3 -> {
                    // Any later fields overwrite price again. With fewer than four fields, the
                    // rest keep their old values: "12|20" sets only potatoes and fries.
                    price = temp.toInt()
                    temp = ""
                    continue
                }
            }
            else temp += char
        }
    }
    fun save(context: Context){Folder.override("order", "$potatoes|$fries|$soups|$price",context)}
}
