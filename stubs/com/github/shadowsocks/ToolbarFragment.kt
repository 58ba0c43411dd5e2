// Stand-in for the base of the built-in outer accelerator module's pages (com.github.shadowsocks), which is not in
// this build: a fragment whose layout holds a Toolbar (id toolbar), found once its view is created.
package com.github.shadowsocks

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

open class ToolbarFragment : Fragment() {
    lateinit var toolbar: Toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)
    }
}
