/*
 * Full-screen page that shows `activity_make_money` under a transparent status bar in dark mode.
 */
package com.galtenor.kxqp.gs.ui.make_money

import android.content.Context
import android.os.Bundle
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.FixedScaleActivity
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper

class MakeMoneyActivity : FixedScaleActivity() {
  companion object {
    @JvmStatic
    fun start(context: Context?) {
      ActivityUtils.startActivity(context, MakeMoneyActivity::class.java)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_make_money)
    StatusBarHelper.setTransparent(this)
    StatusBarHelper.setDarkMode(this)
  }
}
