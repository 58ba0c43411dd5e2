/*
 * Keeps a horizontal strip of game function items in step with the current game, driven by event
 * bus messages. The constructor gives the RecyclerView a horizontal layout and an empty adapter,
 * then registers this object with the fragment's lifecycle. On create it subscribes to four event
 * types on the main thread, and every handler ends in bindGameEx, which stores the game and hands
 * its function list to the adapter. On destroy the subscriptions are disposed.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.adapter.GameFunctionFunAdapter
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.zero.support.core.AppContext
import bus.EventBus
import event.UpdateEvent
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame
import event.RefreshEvent
import card.GameFunctionHelper

class GameFunctionHeader(fragment: Fragment, recyclerView: RecyclerView) : DefaultLifecycleObserver {
    private var fragment: Fragment? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: GameFunctionFunAdapter? = null
    /**
     * Replaced in onCreate when already disposed, because RxJava disposes anything added to a
     * disposed CompositeDisposable at once.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()


    /**
     * Last bound game; refresh and update events rebind this same value, so they redraw without
     * changing it.
     */
    private var gameEx: AbTestGame? = null

    init {
        this.fragment = fragment
        this.recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(fragment.context, RecyclerView.HORIZONTAL, false)
        adapter = GameFunctionFunAdapter(fragment, R.layout.ab_ap_game_function_item_samall, ArrayList(), null)
        recyclerView.adapter = adapter
        // Lifecycle replays the events up to the owner's current state to a new observer, so
        // onCreate still runs if the fragment is already created.
        fragment.lifecycle.addObserver(this)
    }

    private fun handleGameExEvent(ex: AbTestGame?) {
        bindGameEx(ex)
    }
    
    private fun handleAppInfoEvent(appInfoEvent: SelectGame){
        val appInfo = appInfoEvent.app
        // With no game on the selected app the field becomes null, but the list is only rebound,
        // and so cleared, while offline; online, the adapter keeps its previous functions until a
        // later bind.
        gameEx = appInfo?.gameEx
        if(gameEx != null){
            bindGameEx(gameEx)
        } else{
            val isNetworkAvailable = NetworkStateUtils.isNetworkAvailable(AppContext.getContext())
            if(!isNetworkAvailable){
                bindGameEx(gameEx)
            }
        }
    }

    private fun handleRefreshEvent(event: RefreshEvent){
        bindGameEx(gameEx)
    }

    private fun handleUpdateEvent(event: UpdateEvent){
        bindGameEx(gameEx)
    }

    /**
     * Also callable from outside; the field is updated first so later refresh or update events
     * reuse this game.
     */
    fun bindGameEx(gameEx: AbTestGame?) {
        this.gameEx = gameEx
        adapter?.updateFunctions(GameFunctionHelper.Companion.getFunctions(gameEx), gameEx)
    }

    fun show(){
        recyclerView?.visibility = View.VISIBLE
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if(disposables.isDisposed){
            disposables = CompositeDisposable()
        }

        val subUseGameEx = EventBus.getInstance().toObservable(AbTestGame::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            handleGameExEvent(it)
        }
        disposables.add(subUseGameEx)
        val subUseAppInfoEx = EventBus.getInstance().toObservable(SelectGame::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            handleAppInfoEvent(it)
        }
        disposables.add(subUseAppInfoEx)

        val refreshEvent = EventBus.getInstance().toObservable(RefreshEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            handleRefreshEvent(it)
        }
        disposables.add(refreshEvent)

        val updateEvent = EventBus.getInstance().toObservable(UpdateEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            handleUpdateEvent(it)
        }
        disposables.add(updateEvent)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // After this, a new onCreate makes a fresh container rather than reusing the disposed one.
        disposables.dispose()
        super.onDestroy(owner)
    }

    /**
     * These overrides only forward to the default implementations.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
