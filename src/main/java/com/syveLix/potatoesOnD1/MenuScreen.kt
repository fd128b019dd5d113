package com.syveLix.potatoesOnD1

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that Menu finishes itself for (Help, Info, Improvements, Settings). Menu is no longer
 * below it, so its Up arrow starts the parent activity from the manifest, Menu, again.
 */
open class MenuScreen : AppCompatActivity() {

    /**
     * Starts Menu anew instead of returning to an entry below this screen.
     */
    override fun supportNavigateUpTo(upIntent: Intent) {
        startActivity(upIntent)
        // Finishing keeps this screen from staying under the new Menu.
        finish()
    }
}
