/*
 * Shows a splash screen and then opens Menu when a countdown ends. The intro sound plays for a 7 s
 * wait only when both the "intro" and "sounds" preferences are on, and each is on by default when
 * unset; otherwise the wait is 2 s and silent. onDestroy cancels any pending timer and frees the
 * player.
 */
package com.syveLix.potatoesOnD1

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

class MainActivity : AppCompatActivity() {

    /**
     * Kept so onDestroy can cancel the countdown before it fires.
     */
    private var timer: CountDownTimer? = null
    private var player: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val settings = PreferenceManager.getDefaultSharedPreferences(baseContext)

        val intro: Boolean = settings.getBoolean("intro", true)
        val sounds: Boolean = settings.getBoolean("sounds", true)

        if (sounds and intro) {

            player = MediaPlayer.create(this, R.raw.intro)
            player?.start()

            // Only onFinish does anything; the 100 ms ticks are empty.
            timer = object : CountDownTimer(7000, 100) {
                override fun onFinish() {
                    val intent = Intent(baseContext, Menu::class.java)
                    startActivity(intent)
                    // The intro is over here, and nulling the player turns the later release in
                    // onDestroy into a no-op.
                    player?.release()
                    player = null
                }

                override fun onTick(millisUntilFinished: Long) {

                }

            }.start()

        } else {
            // Silent path: a 2 s wait before the menu, and no player is created.
            timer = object : CountDownTimer(2000, 2000) {
                override fun onFinish() {
                    val intent = Intent(baseContext, Menu::class.java)
                    startActivity(intent)
                }

                override fun onTick(millisUntilFinished: Long) {

                }

            }.start()

        }
    }

    // A recreated splash starts its own intro and timer, so this one's must not open the menu too.
    override fun onDestroy() {
        timer?.cancel()
        player?.release()
        player = null
        super.onDestroy()
    }
}
