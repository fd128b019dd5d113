/*
 * Shows the info layout; as a MenuScreen, its Up arrow starts Menu again.
 */
package com.syveLix.potatoesOnD1

import android.os.Bundle

class Info : MenuScreen() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
    }
}
