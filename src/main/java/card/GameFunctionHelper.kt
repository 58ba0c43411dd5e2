package card

import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.viewModel.GameFunctionButton

/**
 * Builds the row of function buttons that a game's header shows from the game's own data:
 * its detail page when it has one, and its tool link when one is set.
 */
class GameFunctionHelper {
    companion object {
        fun getFunctions(gameEx: AbTestGame?): MutableList<GameFunctionButton> {
            val list = ArrayList<GameFunctionButton>()
            if (gameEx == null) {
                return list
            }
            if (gameEx.hasDetail) {
                list.add(GameFunctionButton(list.size + 1, "", "detail", gameEx.packageName))
            }
            if (gameEx.toolActionUrl.isNotEmpty()) {
                list.add(GameFunctionButton(list.size + 1, gameEx.toolActionName, "normal_url", gameEx.packageName))
            }
            return list
        }
    }
}
