/*
 * A ConstraintLayout that inflates its own layout and shows a list of mini-games in a RecyclerView
 * arranged by a FlexboxLayoutManager. The host pushes data with setGameData and can then attach
 * installed-app records with bindLocalAppInfo. Both change the one shared games list that the
 * adapter reads, then redraw every row. Item and "more" clicks go to listeners the host sets at
 * any time. Each row bind reports an exposure through BiUploadHelper, which collects subscriptions
 * in disposables until disposeAll is called.
 */
package com.galtenor.kxqp.gs.ab.abContent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.model.AppInfo
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.google.android.flexbox.FlexboxLayoutManager
import event.HanHuaEventType
import com.mibelor.glide.ImageLoader
import io.reactivex.disposables.CompositeDisposable

/**
 * 小游戏推荐组件
 */
class MiniGameRecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The same list instance is handed to the adapter, so it must be changed in place and followed
     * by notifyDataSetChanged.
     */
    private val games = mutableListOf<AppInfo>()
    /**
     * Filled by exposure tracking during each row bind and released only by disposeAll.
     */
    private val disposables = CompositeDisposable()
    private val viewTracker = ViewTrackerRxBus()

    private val recyclerView: RecyclerView
    private val moreText: TextView
    private val titleText: TextView
    
    /**
     * Read at click time, so a listener set after init still takes effect; while it is null,
     * clicks do nothing.
     */
    private var onGameClickListener: ((AppInfo) -> Unit)? = null
    private var onMoreClickListener: (() -> Unit)? = null

    /**
     * Declared above init on purpose: property initializers and init blocks run in order, so the
     * adapter exists by the time setupRecycler attaches it.
     */
    private val adapter: MiniGameAdapter = MiniGameAdapter(games) { info ->
        onGameClickListener?.invoke(info)
    }

    init {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_mini_game_recommend, this, true)
        recyclerView = findViewById(R.id.rv_mini_games)
        moreText = findViewById(R.id.tv_more)
        titleText = findViewById(R.id.tv_title)
        
        setupRecycler()
        setupMoreClick()
    }

    /**
     * Clears and refills rather than reassigning, because the adapter holds a reference to this
     * exact list.
     */
    fun setGameData(gamesList: List<AppInfo>) {
        games.clear()
        games.addAll(gamesList)
        adapter.notifyDataSetChanged()
    }

    fun setOnGameClickListener(listener: (AppInfo) -> Unit) {
        this.onGameClickListener = listener
    }

    fun setOnMoreClickListener(listener: () -> Unit) {
        this.onMoreClickListener = listener
    }

    fun setTitle(title: String) {
        titleText.text = title
    }

    /**
     * 绑定本地已安装信息
     */
    fun bindLocalAppInfo(installedApps: List<GaltenorAppInfo>) {
        // When package names repeat, associateBy keeps the last one. Games with no match get null,
        // which clears any earlier binding.
        val installedMap = installedApps.associateBy { it.appPackageName }
        games.forEach { game ->
            game.localAppInfo = installedMap[game.packageName]
        }
        adapter.notifyDataSetChanged()
    }

    private fun setupRecycler() {
        val layoutManager = FlexboxLayoutManager(context).apply {
            V(0)
            X(3)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun setupMoreClick() {
        moreText.setOnClickListener {
            onMoreClickListener?.invoke()
        }
    }

    /**
     * Inner, so row binding can reach the outer viewTracker and disposables.
     */
    inner class MiniGameAdapter(
        private val games: List<AppInfo>,
        private val onItemClick: (AppInfo) -> Unit
    ) : RecyclerView.Adapter<MiniGameAdapter.GameViewHolder>() {

        inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(R.id.iv_game_icon)
            val nameText: TextView = itemView.findViewById(R.id.tv_game_name)

            /**
             * Holders are recycled, so the click listener is replaced on every bind. Position is
             * reported as 1-based, so the first row sends "1".
             */
            fun bind(game: AppInfo, position: Int) {
                nameText.text = game.name
                ImageLoader.with(itemView.context).load(game.icon).roundedCorners(12).into(icon)
                itemView.setOnClickListener { onItemClick(game) }
                
                // 上报激活PV
                BiUploadHelper
                    .getInstance()
                    .trackItemExposure(
                        itemView,
                        true,
                        true,
                        viewTracker,
                        disposables,
                        HanHuaEventType.MINI_GAME_RECOMMEND,
                        (position + 1).toString(),
                        game
                    )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mini_game, parent, false)
            return GameViewHolder(view)
        }

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            holder.bind(games[position], position)
        }

        override fun getItemCount(): Int = games.size
    }

    /**
     * Once disposed, the RxJava CompositeDisposable disposes at once anything added later.
     */
    fun disposeAll() {
        disposables.dispose()
    }
}
