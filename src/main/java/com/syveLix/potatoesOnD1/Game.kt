/*
 * Runs the potato-field screen. Five toggle buttons act as a single-choice tool bar. A touch with
 * the plant tool selected creates a `Potatoes` view at the touch point, adds it to `layout` and
 * records it in `potatoes`. Two endless timers drop cars and trucks into `canvas` at intervals set
 * by the stored difficulty, and each vehicle is handed the five toggles and the potato list. The
 * `destroy` flag, set when leaving the screen, makes those timers cancel themselves on their next
 * tick.
 */
package com.syveLix.potatoesOnD1

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager

class Game : AppCompatActivity() {
    /**
     * Read only by the car and truck timers. Once it is true, the next tick cancels that timer
     * instead of spawning a vehicle.
     */
    var destroy = false
    /**
     * The tool toggles, in the order they are handed to every potato, car and truck.
     */
    private val actions = arrayListOf(R.id.plant, R.id.water, R.id.fertilize, R.id.reap, R.id.bomb)
    var potatoes = arrayListOf<Potatoes>()
    /**
     * Gate that allows at most one planting per 500 ms. It is cleared on planting and restored by
     * `waitAvailable`.
     */
    private var plantAvailable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        try {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            setSupportActionBar(toolbar)

            // Both spawn timers start here and keep running until `destroy` is seen.
            addCars()
            addTrucks()
            updateProgress()

            val back = findViewById<ImageButton>(R.id.back)
            back.setOnClickListener {
                val intent = Intent(baseContext, Menu::class.java)
                // Set before leaving so the spawn timers stop adding vehicles once this screen is
                // gone.
                destroy = true
                finish()
                startActivity(intent)
            }

            // Makes the toggles behave as a radio group. The clicked button ends up checked, even
            // if the click had just unchecked it, and every other button is unchecked. So the
            // selection can be changed but never cleared.
            val listener = View.OnClickListener { view ->
                val id = view.id
                for (actionId in actions) {
                    val button = findViewById<ToggleButton>(actionId)
                    button.isChecked = button.id == id
                    button.animate()
                }
            }

            for (id in actions) {
                val button = findViewById<ToggleButton>(id)
                button.setOnClickListener(listener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every touch event reaches this, including moves and releases. Without the `plantAvailable`
     * gate, one drag would plant a potato for each event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            val plant = findViewById<ToggleButton>(R.id.plant)
            if (plant.isChecked && plantAvailable) {
                plantAvailable = false
                val layout = findViewById<RelativeLayout>(R.id.layout)

                val list = arrayListOf<ToggleButton>()
                for (id in actions) {
                    list.add(findViewById(id))
                }

                // The raw touch coordinates become the potato's position, and it gets its own list
                // of the toggles.
                val potato = object : Potatoes(baseContext, event.x, event.y, list) {
                    // Removing and re-adding the view moves it to the end of the child list, so it
                    // is drawn above the other potatoes.
                    override fun onWater() {
                        layout.removeView(this)
                        layout.addView(this)
                    }

                    override fun onDestroy() {
                        layout.removeView(this)
                        potatoes.remove(this)
                    }

                    override fun onFertilize() {
                        layout.removeView(this)
                        layout.addView(this)
                    }

                    // Unlike `onDestroy`, reaping also refreshes the counters, since the stored
                    // totals may have changed.
                    override fun onReap() {
                        layout.removeView(this)
                        potatoes.remove(this)
                        updateProgress()
                    }
                }

                // The potato is listed before `plant()` and before the counters refresh. It is
                // attached to the layout last, then planting is locked for 500 ms.
                potatoes.add(potato)
                potato.plant()
                updateProgress()
                layout.addView(potato)
                waitAvailable()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return false
    }

    /**
     * Shows the stored potato and seed totals. The local `potatoes` here hides the list field of
     * the same name.
     */
    fun updateProgress() {
        try{
            val potatoes = findViewById<TextView>(R.id.potatoes)
            val seeds = findViewById<TextView>(R.id.seeds)
            potatoes.text =  Folder.read("potatoes", baseContext)
            seeds.text =  Folder.read("seeds", baseContext)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun waitAvailable() {
        // Used only as a one-shot 500 ms delay; the ticks are ignored.
        object : CountDownTimer(500, 100) {
            override fun onTick(ms: Long) {}
            override fun onFinish() {
                plantAvailable = true
            }
        }.start()
    }

    /**
     * Does the same teardown as the back button, and also empties the layout and swaps in a fresh
     * potato list.
     */
    override fun onBackPressed() {
        try{
            super.onBackPressed()
            startActivity(Intent(baseContext, Menu::class.java))
            destroy = true
            val layout = findViewById<RelativeLayout>(R.id.layout)
            layout.removeAllViews()
            potatoes = arrayListOf()
            finish()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun addCars() {
        val canvas = findViewById<RelativeLayout>(R.id.canvas)
        val layout = findViewById<RelativeLayout>(R.id.layout)

        val list = arrayListOf<ToggleButton>()
        for (id in actions) {
            list.add(findViewById(id))
        }

        // Cars spawn twice as often on the difficult setting
        object : CountDownTimer(Long.MAX_VALUE, if (Folder.read("difficult", baseContext).toBoolean()) 5000 else 10000) {
            override fun onTick(ms: Long) {
                if (destroy) cancel()
                else{
                    // The layout width and canvas height are read at each tick, so every car uses
                    // the current sizes.
                    val car = object : Car(baseContext, layout.width, canvas.height, list, potatoes) {
                        override fun potatoes(): List<Potatoes> = potatoes

                        override fun onExplosion() {
                            // The explosion clip plays only when both the "game" and "sounds"
                            // preferences are true, and each defaults to true when unset.
                            val shared = PreferenceManager.getDefaultSharedPreferences(context)
                            val gameSounds = shared.getBoolean("game", true)
                            val sounds = shared.getBoolean("sounds", true)

                            if (gameSounds && sounds) {
                                val video = VideoView(baseContext)
                                video.x = x
                                video.y = y

                                // Picks the clip by colour and direction. For example, a blue car
                                // that is not up gives "explosion_blue_down".
                                val name = if(this.isBlue()) if (!this.isUp()) "explosion_blue_down" else "explosion_blue_up" else if (!this.isUp()) "explosion_red_down" else "explosion_red_up"

                                video.setVideoURI(Uri.parse("android.resource://$packageName/raw/$name"))
                                canvas.removeView(this)
                                // The clip is placed at the car's x and y, sized 162 by 90 pixels,
                                // and takes the car's place in `canvas`.
                                canvas.addView(video, 162, 90)
                                video.start()
                                // Each clip removes itself from the canvas once it has played to
                                // the end.
                                video.setOnCompletionListener { canvas.removeView(video) }
                            }
                            // Runs whether or not a clip played. When it did, the car was already
                            // removed above and this call has no further effect.
                            canvas.removeView(this)
                        }
                    }
                    canvas.addView(car)
                }
            }

            override fun onFinish() {}
        }.start()
    }

    private fun addTrucks() {
        val canvas = findViewById<RelativeLayout>(R.id.canvas)
        val layout = findViewById<RelativeLayout>(R.id.layout)

        val list = arrayListOf<ToggleButton>()
        for (id in actions) {
            list.add(findViewById(id))
        }

        // Same endless-timer spawner as for cars, with a 7000 ms interval on difficult and 14000
        // ms otherwise.
        object : CountDownTimer(Long.MAX_VALUE, if (Folder.read("difficult", baseContext).toBoolean()) 7000 else 14000) {
            override fun onTick(ms: Long) {
                if (destroy) cancel()
                else{
                    val truck = object : Truck(baseContext, layout.width, canvas.height, list, potatoes) {
                        override fun potatoes(): List<Potatoes> = potatoes

                        override fun onExplosion() {
                            val shared = PreferenceManager.getDefaultSharedPreferences(context)
                            val gameSounds = shared.getBoolean("game", true)
                            val sounds = shared.getBoolean("sounds", true)

                            if (gameSounds && sounds) {
                                val video = VideoView(baseContext)
                                video.x = x
                                video.y = y

                                // Trucks have no colour variants, so only the direction picks the
                                // clip. For example, a truck that is not up gives
                                // "explosion_truck_down".
                                val name = if (!this.isUp()) "explosion_truck_down" else "explosion_truck_up"

                                video.setVideoURI(Uri.parse("android.resource://$packageName/raw/$name"))
                                canvas.removeView(this)
                                canvas.addView(video, 162, 90)
                                video.start()
                                video.setOnCompletionListener { canvas.removeView(video) }
                            }
                            canvas.removeView(this)
                        }
                    }
                    canvas.addView(truck)
                }
            }

            override fun onFinish() {}
        }.start()
    }
}
