package com.galtenor.kxqp.gs.ui.launch

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.galtenor.kxqp.repository.AppRepository
import com.mibelor.ggspace.main.R

/**
 * Lets the user pick the game of the home tab's favorite game card among the games in the app
 * list, or none. The picked package, empty for none, goes to the callback.
 */
class ChooseFavoriteGameDialog : DialogFragment() {
    private var callback: ((String) -> Unit)? = null

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // The stored choice is checked; without one, the game the card shows now.
        val selected = arguments?.getString(KEY_FAVORITE_PKG).orEmpty()
            .ifEmpty { arguments?.getString(KEY_CURRENT_PKG).orEmpty() }
        val names = mutableListOf(context.getString(R.string.favorite_game_none))
        val packages = mutableListOf("")
        for (app in AppRepository.getInstance(context).getVisibleApps()) {
            names.add(app.getAppName() ?: app.getAppPackageName())
            packages.add(app.getAppPackageName())
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.choose_favorite_game_title)
            .setSingleChoiceItems(names.toTypedArray(), packages.indexOf(selected).coerceAtLeast(0)) { dialog, which ->
                callback?.invoke(packages[which])
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY_FAVORITE_PKG = "favorite_pkg"
        private const val KEY_CURRENT_PKG = "current_pkg"

        fun newInstance(favoritePkg: String?, currentPkg: String?): ChooseFavoriteGameDialog {
            return ChooseFavoriteGameDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_FAVORITE_PKG, favoritePkg)
                    putString(KEY_CURRENT_PKG, currentPkg)
                }
            }
        }
    }
}
