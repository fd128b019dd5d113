/*
 * Shows the help layout; as a MenuScreen, its Up arrow starts Menu again.
 */
package com.syveLix.potatoesOnD1

import android.os.Bundle

class Help : MenuScreen() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
    }
}
