/*
 * Handles an uninstall request for this app. On an IO thread it looks up a configured uninstall
 * jump URL. If there is none, it switches to the main thread and opens the system uninstall screen
 * for this package. Otherwise it opens that URL in CommonWebViewActivity with action=unInstall
 * appended. Both paths report the same click event and then finish this activity, and the
 * remaining overrides give the base class fixed or empty values.
 */
package com.galtenor.kxqp.gs.ui.shortcut

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.BasePresenter
import com.galtenor.kxqp.gs.base.GSBaseActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.StringUtils

class TransparentActivity : GSBaseActivity<BasePresenter>(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent)
        // The URL lookup runs off the main thread; only the system-uninstall branch switches back
        // to the main thread before starting an activity.
        ThreadPool.io {
            runUninstallFlow()
        }
    }

    private fun runUninstallFlow() {
        val unInstallJumpUrl =GSUtil.getUnInstallJumpUrl(this)
        if (StringUtils.isEmpty(unInstallJumpUrl)) {
            ThreadPool.mainThread {
                launchSystemUninstall()
            }
        } else {
            val builder = Uri.parse(unInstallJumpUrl).buildUpon()
            // appendQueryParameter encodes the value and keeps any existing query, so a URL with
            // query x=1 ends with ?x=1&action=unInstall.
            builder.appendQueryParameter("action", "unInstall")
            val uri = builder.build()
            val unInstallH5 = uri.toString()
            BiUploadHelper.getInstance().reportClickWithDialogAndApp("","","","","","","自定义卸载OP弹窗")
            CommonWebViewActivity.startActivity(this, unInstallH5);
            finish()
        }
    }

    private fun launchSystemUninstall() {
        // The package: scheme with this app's own package name makes ACTION_DELETE target this
        // app.
        val packageURI = Uri.parse("package:${packageName}")
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
        startActivity(uninstallIntent)
        BiUploadHelper.getInstance().reportClickWithDialogAndApp("","","","","","","自定义卸载OP弹窗")
        // Finishing right after starting the uninstall screen takes this activity off the back
        // stack.
        finish()
    }

    override fun getLayout(): View {
        return LayoutInflater.from(this).inflate(R.layout.activity_transparent,null,false)
    }

    override fun customAnimation(): Boolean {
        return false;
    }

    override fun deepStatus(): Boolean {
        return true;
    }

    override fun initId() {

    }

    override fun initPresenter(): BasePresenter? {
        // The presenter is built with a callback that does nothing.
        return BasePresenter { doNothing() }
    }

    override fun singleClick(v: View?) {

    }

    private fun doNothing(){}

}
