// Stand-in for the list-preference dialog of the built-in outer accelerator module (com.github.shadowsocks), which
// is not in this build: preferencex creates it for an IconListPreference; it shows the preference's entries as a
// plain single-choice list dialog (not a bottom sheet) and saves the one picked.
package com.github.shadowsocks.preference

import androidx.preference.ListPreferenceDialogFragmentCompat

class BottomSheetPreferenceDialogFragment : ListPreferenceDialogFragmentCompat()
