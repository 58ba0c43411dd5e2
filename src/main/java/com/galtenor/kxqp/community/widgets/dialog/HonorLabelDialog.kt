/*
 * Fragment dialog that lists UserTag items in a horizontal RecyclerView through HonorLabelAdapter.
 * newInstance stores the list in the arguments under "key_data", and onViewCreated reads it back,
 * so the list is taken from the arguments rather than from fields. onStart makes the window
 * background transparent and sets its width to the screen width minus a margin. The confirm button
 * dismisses the dialog while allowing state loss.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.HonorLabelAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.model.entity.UserTag

class HonorLabelDialog : DialogFragment() {

    private var titleView: TextView? = null
    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var confirmView: View

    companion object {
        @JvmStatic
        fun newInstance(data: ArrayList<UserTag>): HonorLabelDialog {
            return HonorLabelDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("key_data", data)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_decorations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView = view.findViewById(R.id.tv_title)
        recyclerView = view.findViewById(R.id.rv_decorations)
        confirmView = view.findViewById(R.id.btn_confirm)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        val adapter = HonorLabelAdapter()
        // With no stored list, setData is never called and the adapter keeps its initial data.
        arguments?.getParcelableArrayList<UserTag>("key_data")?.let {
            adapter.setData(it)
        }
        recyclerView.adapter = adapter
        confirmView.setOnClickListener {
            if (!ClickGuard.isFastClick(it)) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * The window exists only once the dialog has been created. When there is no dialog or window,
     * this block is skipped.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The DisplayUtils.dpToPx(40f) result is subtracted from the screen width. For
            // example, a result of 120 on a 1080px-wide screen gives a 960px window.
            val margins = DisplayUtils.dpToPx(40f)
            it.setLayout(it.context.resources.displayMetrics.widthPixels - margins, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Uses a fixed tag, so FragmentManager can find the dialog by that name.
     */
    fun showIn(manager: FragmentManager) {
        show(manager, "HonorLabelDialog")
    }

}
