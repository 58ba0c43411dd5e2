package com.mibelor.lysdk.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.vo.ALiPay;
import com.mibelor.lysdk.app.vo.PayObject;
import com.mibelor.lysdk.app.vo.WXPay;
import com.mibelor.lysdk.databinding.LysdkDialogPayWayBinding;
import com.mibelor.lysdk.databinding.LysdkDialogPayWayBindingImpl;
import com.mibelor.lysdk.engine.StubViewModel;

/**
 * The SDK's pay-way dialog, opened when an order may be paid in more than one way: shows the
 * {@link PayObject} the pay engine posted for this class (the goods and price) with a row for
 * WeChat Pay and one for Alipay (a row posts its platform to the pay engine); its close row
 * cancels the payment. It can't be cancelled by a touch outside or back.
 */
public class PayFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StubViewModel model = new ViewModelProvider(requireActivity()).get(StubViewModel.class);
        PayObject payObject = model.getCurrentViewObject(PayFragment.class);
        Dialog dialog = new Dialog(requireContext());
        View root = LayoutInflater.from(requireContext()).inflate(R.layout.lysdk_dialog_pay_way, null, false);
        LysdkDialogPayWayBinding binding = new LysdkDialogPayWayBindingImpl(null, root);
        binding.setDialogInterface(dialog);
        binding.setPayObject(payObject);
        binding.setWxPay(new WXPay());
        binding.setAliPay(new ALiPay());
        binding.executePendingBindings();
        dialog.setContentView(binding.getRoot());
        setCancelable(false);
        return dialog;
    }
}
