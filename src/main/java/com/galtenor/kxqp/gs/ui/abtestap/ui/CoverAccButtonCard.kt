/*
 * A card view that shows an acceleration button for one game entry and fades itself in or out in
 * response to bus messages. setUp subscribes to two RxBus streams. GameEntry events rebind the
 * button through updateGame. The string events "show_cover_vip" and "hide_cover_vip" call show or
 * hide on the main thread. updateAppInfoFromList swaps in fresh app info when its package matches
 * the current game, and clear disposes both subscriptions, so each setUp should be paired with
 * clear to avoid duplicate handlers.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.abtestap.GameEntry
import com.galtenor.kxqp.gs.ui.abtestap.adapter.CardBindable
import com.galtenor.kxqp.gs.view.AccButton
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CoverAccButtonCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, CardBindable<GameEntry> {

    var TAG: String = "CoverAccButtonCard"
    /**
     * Holds both bus subscriptions made in setUp; clear() disposes them but leaves the container
     * usable for a later setUp.
     */
    var mCompositeDisposable = CompositeDisposable()

    private var accButton: AccButton? = null
    /**
     * The running fade-out, kept so show() can cancel it before its end listener hides the view
     * again.
     */
    private var hideAnim: ObjectAnimator? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        accButton = findViewById(R.id.cover_ap_acc_btn)
    }

    var currentGameEx: GameEntry? = null

    fun updateGame(gameEx: GameEntry?) {
        // Entries without appInfo are ignored entirely, leaving the previous game and binding in
        // place.
        val info = gameEx?.appInfo ?: return
        currentGameEx = gameEx
        accButton?.bind(info)
    }

    fun updateAppInfoFromList(list: List<GaltenorAppInfo>) {
        if (list.isNotEmpty() && currentGameEx != null) {
            // Matching is by package name, and the first match wins if the list holds duplicates.
            val find = list.find {
                TextUtils.equals(it.appPackageName, currentGameEx?.packageName)
            }
            if (find != null) {
                // Replaces appInfo on the shared entry object itself, so any other holder of this
                // GameEntry sees the new info too.
                currentGameEx?.appInfo = find
                if (accButton != null) {
                    accButton!!.bind(currentGameEx!!.appInfo!!)
                }
            }
        }
    }

    override fun setUp(fragment: Fragment) {
        mCompositeDisposable.add(
            RxBus.getInstance().toObservable(GameEntry::class.java)
                .subscribe {
                    it?.let {
                        updateGame(it)
                        Log.d(TAG, "  ABAP  setUp   ${it.appInfo?.appName}")
                    }
                })
        mCompositeDisposable.add(
            RxBus.getInstance().toObservable<String>(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    it?.let {
                        if (TextUtils.equals(it, "show_cover_vip")) {
                            // show
                            show()
                        } else if (TextUtils.equals(it, "hide_cover_vip")) {
                            // hide
                            hide()
                        }
                    }
                })
    }

    fun show() {
        // Cancelling fires the cancel listener, which sets GONE at once, so the check below then
        // fades in from 0. For example, a show during a hide sets GONE, then alpha goes 0 to 1
        // over 400 ms.
        hideAnim?.cancel()
        hideAnim = null
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE

            val anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
            anim.duration = 400
            anim.start()
        }
    }

    fun hide() {
        if (visibility != View.GONE) {
            // Alpha is reset to 1 so every fade-out runs the full range, even if a fade-in was
            // still partway.
            alpha = 1f
            val anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
            hideAnim = anim
            anim.duration = 400
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    visibility = View.GONE
                }

                // A cancelled fade also ends GONE, which show() relies on to restart its fade-in
                // from zero.
                override fun onAnimationCancel(animation: Animator?) {
                    visibility = View.GONE
                }
            })
            anim.start()
        }
    }

    override fun clear() {
        mCompositeDisposable.clear()
    }
    override val cardName: String
        get() = "acc_button_card"

    /**
     * Empty; data reaches this card through the bus or updateGame instead.
     */
    override fun setValue(data: GameEntry) {
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
    }

}
