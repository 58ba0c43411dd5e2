/*
 * Lists saved article drafts and sends row taps and delete requests to ArticleDraftsViewModel.
 * ListAdapter diffs each submitted list, matching drafts by id and treating a pair as unchanged
 * only when the two are equal. Tapping a row selects its draft. Tapping delete opens a
 * confirmation dialog when the context resolves to a FragmentActivity, and otherwise deletes the
 * draft at once. Position lookups go through getDraftAt, which returns null for out-of-range
 * positions instead of throwing.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.ArticleDraft
import com.galtenor.kxqp.community.vm.ArticleDraftsViewModel
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.DialogFactory
import com.galtenor.kxqp.gs.ui.medal.ui.TitleDialog

/**
 * 帖子草稿箱列表项适配器
 */
class ArticleDraftsAdapter(val viewModel: ArticleDraftsViewModel) :
    ListAdapter<ArticleDraft, ArticleDraftsAdapter.ArticleDraftsViewHolder>(object :
        LoadingStateAdapter.PayloadItemCallback<ArticleDraft>() {
        override fun areItemsTheSame(oldItem: ArticleDraft, newItem: ArticleDraft): Boolean {
            // Drafts with the same id are treated as the same row, even if their content changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ArticleDraft, newItem: ArticleDraft): Boolean {
            // Equality through equals; a changed draft with the same id is rebound in place rather
            // than removed and inserted.
            return oldItem == newItem
        }
    }) {

    inner class ArticleDraftsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val timeView = itemView.findViewById<TextView>(R.id.tv_datetime)
        private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        private val introView = itemView.findViewById<TextView>(R.id.tv_content)
        private val deleteView = itemView.findViewById<View>(R.id.v_delete)
        /**
         * The dialog opened by this holder, kept so a repeated delete tap closes the old one
         * before a new one opens.
         */
        private var dialog: DialogFragment? = null

        init {
            itemView.setOnClickListener(this)
            deleteView.setOnClickListener(this)
        }

        fun bindDraft(draft: ArticleDraft?) {
            draft ?: return
            timeView.text = draft.time
            // Empty or null fields get fixed placeholder text, so recycled rows never keep the
            // previous draft's title or intro.
            titleView.text = if (draft.title.isNullOrEmpty()) "[暂无标题]" else draft.title
            introView.text = if (draft.intro.isNullOrEmpty()) "[暂无文字内容]" else draft.intro
        }

        override fun onClick(v: View) {
            Tracker.onClick(v)
            if (ClickGuard.isFastClick(v)) {
                return
            }
            if (v == itemView) {
                // If adapterPosition is NO_POSITION (-1), getDraftAt returns null and that null is
                // what gets passed to selectDraft.
                viewModel.selectDraft(getDraftAt(adapterPosition))
            } else if (v == deleteView) {
                var fragmentActivity = ActivityUtils.toActivity(itemView.context)
                // Without a FragmentActivity there is nothing to host the dialog, so the draft is
                // deleted with no confirmation.
                if (fragmentActivity !is FragmentActivity) {
                    viewModel.deleteDraft(getDraftAt(adapterPosition))
                } else {
                    dismissDialog()
                    dialog = DialogFactory.showDeleteDraftDialog(fragmentActivity, object: TitleDialog.TitleDialogCallback{
                        override fun onConfirm() {
                            // The position is read when the user confirms, not when delete was
                            // tapped, so this is the draft at the row's position at confirm time.
                            viewModel.deleteDraft(getDraftAt(adapterPosition))
                            dismissDialog()
                        }
                        override fun onCancel() {}
                    })
                }
            }
        }

        /**
         * 关闭正在显示的弹框
         */
        private fun dismissDialog() {
            // The dialog is dismissed and the reference cleared only while it is visible.
            if (dialog != null && dialog!!.isVisible) {
                dialog!!.dismiss()
                dialog = null
            }
        }
    }

    // Made public and routed through getDraftAt, so outside callers get null instead of an
    // exception for a bad position.
    public override fun getItem(position: Int): ArticleDraft? {
        return getDraftAt(position)
    }

    protected fun getDraftAt(position: Int): ArticleDraft? {
        // With three drafts, positions 0 to 2 return drafts, while -1 or 3 return null.
        return if (position < 0 || position >= itemCount) {
            null
        } else super.getItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleDraftsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_article_draft, parent, false)
        return ArticleDraftsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ArticleDraftsViewHolder, position: Int) {
        // bindDraft returns early on null and leaves the row as it was.
        holder.bindDraft(getDraftAt(position))
    }
}
