/*
 * Hosts the change-phone flow in one container, swapping one fragment at a time. Each fragment's
 * "key_title" argument sets the toolbar title, and currentFragment tracks which fragment's title
 * applies. The back button and system back both go through goBack, which pops the back stack and
 * finishes once only the first page is left. showToast shows a message and also reports it as a BI
 * dialog event.
 */
package com.galtenor.kxqp.gs.user.changephonenumber

import com.mibelor.bytedancebi.upload.BiEventUploader
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zero.support.core.AppContext
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper as ScreenStyleUtil

class NewChangePhoneNumberActivity : BaseActivity() {
    /**
     * These lazy views depend on rootView, so they must not be touched before onCreate assigns it.
     */
    private val ivBack: ImageView by lazy { rootView.findViewById(ResourceUtil2.getId(activity, "iv_back")) }
    private val tvTitle: TextView by lazy { rootView.findViewById(ResourceUtil2.getId(activity, "tv_title")) }
    private lateinit var rootView: View
    private val fragmentContainerId: Int by lazy { ResourceUtil2.getId(activity, "fl_container") }
    /**
     * The shown fragment, used only to read the title; goBack refreshes it from the container
     * after a pop.
     */
    private var currentFragment: Fragment? = null

    companion object

    /**
     * The title stays unchanged when the fragment has no arguments or an empty "key_title".
     */
    fun updateTitle() {
        currentFragment?.let {
            if (it.arguments != null) {
                val title = it.requireArguments().getString("key_title")
                if (!title.isNullOrEmpty()) {
                    tvTitle.text = title
                }
            }
        }
    }

    /**
     * A null fragment is ignored. The fragment is tagged with its canonical class name, and the
     * back-stack entry gets the same name when it is added.
     */
    fun switchFragment(fragment: Fragment?, addToBackStack: Boolean) {
        if (supportFragmentManager == null) {
            return
        }
        if (fragment != null) {
            if (fragment.arguments != null) {
                val title = fragment.requireArguments().getString("key_title")
                if (!title.isNullOrEmpty()) {
                    tvTitle.text = title
                }
            }
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.replace(fragmentContainerId, fragment, fragment.javaClass.canonicalName)
            if (addToBackStack) {
                beginTransaction.addToBackStack(fragment.javaClass.canonicalName)
            }
            // commit() schedules the transaction rather than running it at once, so the title is
            // set from the arguments rather than from the container.
            beginTransaction.commit()
            currentFragment = fragment
            updateTitle()
        }
    }

    fun goBack() {
        if (supportFragmentManager == null) {
            return
        }
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        // The first page is itself on the back stack from onCreate, so popping at a count of 1
        // would leave the container empty. For example, the first page plus one pushed page gives
        // a count of 2, which pops; a count of 1 finishes the activity.
        if (backStackEntryCount > 1) {
            // The immediate pop lets findFragmentById see the restored fragment on the next line.
            supportFragmentManager.popBackStackImmediate()
            val f = supportFragmentManager.findFragmentById(fragmentContainerId)
            currentFragment = f
            if (f == null) {
                return
            }
            updateTitle()
        } else {
            finish()
        }
    }

    fun showToast(toastName: String?) {
        ToastUtil.showToast(AppContext.getContext(), toastName, null, 1)
        // Each toast is also uploaded as a dialog-show event of type "toast" that carries the
        // message text.
        val event = BiEventDialogShow()
        event.toast_name = toastName
        event.dialog_type = "toast"
        BiEventUploader.getInstance().uploadDialogShowEvent(event)

    }

    override fun onBackPressed() {
        // System back uses the same stack logic as the on-screen back icon.
        goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated by name and kept as rootView because the lazy view lookups search
        // it.
        rootView = ResourceUtil2.getLayout(activity, "activity_new_change_phone_number")
        setContentView(rootView)
        // The activity itself is the click listener; singleClick below handles the back icon.
        ivBack.setOnClickListener(this)
        ScreenStyleUtil.applyWindowStyle(this)
        ScreenStyleUtil.applyStatusBarStyle(this)
        // The first page gets the "page_confirm_account" title before it is shown. It is tagged
        // "select" and placed on the back stack, which goBack's count check relies on.
        currentFragment = SelectResetWayFragment.create()
        val bundle = Bundle()
        bundle.putString("key_title", ResourceUtil2.getString(activity, "page_confirm_account"))
        currentFragment!!.arguments = bundle
        updateTitle()
        supportFragmentManager.beginTransaction().replace(
            fragmentContainerId,
            currentFragment as SelectResetWayFragment, "select"
        )
            .addToBackStack(SelectResetWayFragment::class.java.canonicalName).commit()
    }

    override fun singleClick(v: View?) {
        if (v === ivBack) {
            goBack()
        }
    }
}
