/*
 * Full-screen host that places CommunityHomeFragment into fragment_container.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.FixedScaleActivity

class CommunityHomeActivity : FixedScaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_home)

        // On recreation the fragment manager restores the earlier fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, CommunityHomeFragment.newInstance(), "CommunityHomeFragment")
                .commitAllowingStateLoss()
        }
    }
}
