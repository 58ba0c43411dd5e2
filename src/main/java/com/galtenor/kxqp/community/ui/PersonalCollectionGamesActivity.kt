/*
 * Hosts PersonalCollectionGamesFragment in fragment_container inside a fixed-scale activity that
 * uses the app's status bar styling.
 */
package com.galtenor.kxqp.community.ui

import android.annotation.SuppressLint
import android.os.Bundle
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.FixedScaleActivity
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper

class PersonalCollectionGamesActivity : FixedScaleActivity() {

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_collection_games)
        StatusBarHelper.setStatusBar(this)

        // After recreation the fragment manager restores the fragment on its own, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, PersonalCollectionGamesFragment.newInstance(), "collectionGames")
                .commit()
        }
    }

}
