package appversion

/**
 * The game a VIP membership was just bought for on its accelerate page: the page posts
 * "action_acc_game_after_buy_vip" right after, and the game to accelerate is the one kept here.
 */
object VersionUtils {

    @Volatile
    private var vipBoughtGame: String? = null

    @JvmStatic
    fun onVipBought(gamePackage: String?) {
        vipBoughtGame = gamePackage
    }

    /** The game of the last VIP purchase, or null when none was made in this process. */
    @JvmStatic
    fun vipBoughtGame(): String? = vipBoughtGame
}
