/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the base of the chat input panels (faces, more actions, the app's games panel).
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import androidx.fragment.app.Fragment;

/**
 * A panel shown below the chat input; the panels themselves build their views.
 */
public class BaseInputFragment extends Fragment {
}
