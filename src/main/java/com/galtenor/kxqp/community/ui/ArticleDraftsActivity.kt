/*
 * Shows the saved article drafts in a list and returns the one the user picks to the screen that
 * started it. bindViews builds the ArticleDraftsAdapter on the shared view model, so a pick made
 * in the list reaches the activity through getSelectedDraft, which ends the page with that draft
 * as a RESULT_OK result. The getDraftsLive stream fills the list and switches between the empty
 * view and the clear button, while each getDrafts emission is passed back to saveDrafts. The clear
 * button shows a confirmation dialog, and confirming calls loadDrafts.
 */
package com.galtenor.kxqp.community.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.ArticleDraftsAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.ArticleDraft
import com.galtenor.kxqp.community.vm.ArticleDraftsViewModel
import com.galtenor.kxqp.gs.base.FixedScaleActivity
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.DialogFactory
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.ui.medal.ui.TitleDialog

private const val KEY_DRAFT = "key_draft"

class ArticleDraftsActivity : FixedScaleActivity(), View.OnClickListener {
    private var dialogFragment: DialogFragment? = null
    /**
     * NONE does no locking, so this is only correct while every access stays on the main thread,
     * as it does in this class; the first access happens inside bindViews.
     */
    private val viewModel: ArticleDraftsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(ArticleDraftsViewModel::class.java)
    }

    private lateinit var vClearDrafts: View
    private lateinit var rvDrafts: RecyclerView
    private lateinit var vEmpty: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_drafts)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightStatusBar(this)
        bindViews()

        viewModel.getDrafts().observe(this) { drafts ->
            viewModel.saveDrafts(drafts)
        }
        viewModel.getDraftsLive().observe(this) { drafts ->
            updateEmptyState(drafts)
        }
        viewModel.getSelectedDraft().observe(this) { draft ->
            returnDraft(draft)
        }
    }

    /**
     * 返回所选草稿并关闭页面
     */
    private fun returnDraft(draft: ArticleDraft) {
        val intent = Intent()
        // The draft travels under KEY_DRAFT, so the screen that receives the result must read it
        // with the same key.
        intent.putExtra(KEY_DRAFT, draft)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun updateEmptyState(drafts: List<ArticleDraft>?) {
        (rvDrafts.adapter as? ArticleDraftsAdapter)?.submitList(drafts)
        // The views change only when vEmpty switches state, and vClearDrafts is flipped along with
        // it, so the two stay opposite only if the layout starts them that way; a null list counts
        // as empty.
        if (drafts.isNullOrEmpty()) {
            if (vEmpty.visibility != View.VISIBLE) {
                vEmpty.visibility = View.VISIBLE
                vClearDrafts.visibility = View.GONE
            }
        } else {
            if (vEmpty.visibility != View.GONE) {
                vEmpty.visibility = View.GONE
                vClearDrafts.visibility = View.VISIBLE
            }
        }
    }

    private fun bindViews() {
        vClearDrafts = findViewById(R.id.v_clear_drafts)
        rvDrafts = findViewById(R.id.rv_drafts)
        vEmpty = findViewById(R.id.v_empty)

        vClearDrafts.setOnClickListener(this)
        rvDrafts.layoutManager = LinearLayoutManager(this)
        rvDrafts.adapter = ArticleDraftsAdapter(viewModel)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker logs the click before the fast-click check, so repeat taps that are ignored are
        // still recorded.
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            vClearDrafts -> {
                // Any dialog still showing is closed first, so dialogFragment refers to at most
                // one dialog.
                dismissDialog()
                dialogFragment = DialogFactory.showClearDraftDialog(this,
                    object : TitleDialog.TitleDialogCallback {
                        override fun onConfirm() {
                            viewModel.loadDrafts()
                            dismissDialog()
                        }

                        override fun onCancel() {
                        }
                    })
            }
        }
    }

    private fun dismissDialog() {
        // A dialog that is not visible keeps its reference here and is simply replaced on the next
        // show.
        if (dialogFragment?.isVisible == true) {
            dialogFragment?.dismiss()
            dialogFragment = null
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, requestCode: Int) {
            ActivityUtils.startActivityForResult(context, ArticleDraftsActivity::class.java, requestCode)
        }
    }
}
