package com.mibelor.lysdk.app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.vo.DialogObject;
import com.mibelor.lysdk.databinding.LysdkDialogHintBinding;
import com.mibelor.lysdk.databinding.LysdkDialogHintBindingImpl;
import com.mibelor.lysdk.engine.StubViewModel;

/**
 * The SDK's hint dialog: shows the {@link DialogObject} the stub screen's {@link StubViewModel}
 * keeps for this fragment's class (title, message, and the negative button when enabled); the
 * buttons go to the object's onClick. It can't be cancelled by a touch outside or back.
 */
public class HintFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StubViewModel model = new ViewModelProvider(requireActivity()).get(StubViewModel.class);
        DialogObject dialogObject = model.getCurrentViewObject(getClass());
        Dialog dialog = new Dialog(requireContext());
        View root = LayoutInflater.from(requireContext()).inflate(R.layout.lysdk_dialog_hint, null, false);
        LysdkDialogHintBinding binding = new LysdkDialogHintBindingImpl(null, root);
        binding.setDialog(dialog);
        binding.setDialogObject(dialogObject);
        binding.executePendingBindings();
        dialog.setContentView(binding.getRoot());
        setCancelable(false);
        return dialog;
    }
}
