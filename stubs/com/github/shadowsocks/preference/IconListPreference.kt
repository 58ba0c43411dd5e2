// Stand-in for the list preference of the built-in outer accelerator module (com.github.shadowsocks), which is not
// in this build: a plain list preference (its entries without icons).
package com.github.shadowsocks.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

open class IconListPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ListPreference(context, attrs)
