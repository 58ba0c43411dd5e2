package com.mibelor.lysdk.app;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mibelor.lysdk.DataBinderMapperImpl;
import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.vo.VerifyInfo;
import com.mibelor.lysdk.databinding.LysdkDialogVerifyIdBinding;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.engine.StubViewModel;

/**
 * The SDK's real-name form: shows the {@link VerifyInfo} the login engine posted for this class
 * (the user found limited), on the form of the request's origin (lysdk_dialog_verify_id for a
 * game's own request, lysdk_dialog_verify_id_non_ly for one from this app). The engine's errors
 * (a field left empty, a failed check) show as the form's hint. It can't be cancelled by a touch
 * outside or back; its close button answers the login.
 */
public class VerifyIDFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StubViewModel model = new ViewModelProvider(requireActivity()).get(StubViewModel.class);
        final VerifyInfo info = model.getCurrentViewObject(VerifyIDFragment.class);
        StubRequest request = model.getRequest();
        int layoutId = request != null && request.isFromOurPlay()
                ? R.layout.lysdk_dialog_verify_id_non_ly : R.layout.lysdk_dialog_verify_id;
        View root = LayoutInflater.from(requireContext()).inflate(layoutId, null, false);
        LysdkDialogVerifyIdBinding binding = (LysdkDialogVerifyIdBinding)
                new DataBinderMapperImpl().getDataBinder(null, root, layoutId);
        Dialog dialog = new Dialog(requireContext());
        binding.setDialog(dialog);
        binding.setData(info);
        binding.executePendingBindings();
        dialog.setContentView(binding.getRoot());
        setCancelable(false);
        model.error().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                if (info != null && !TextUtils.isEmpty(message)) {
                    info.setHint(message);
                }
            }
        });
        return dialog;
    }
}
