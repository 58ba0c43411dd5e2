package com.galtenor.kxqp.gs.ui.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.databinding.FragmentFriendsPayBinding;
import com.galtenor.kxqp.gs.bean.FriendsPayParams;
import com.galtenor.kxqp.gs.model.FriendsPayViewModel;
import com.galtenor.kxqp.gs.ui.tencentpage.CommonFragmentActivity;

/**
 * The friends-pay page of CommonFragmentActivity (TYPE_FRIENDS_PAY): binds fragment_friends_pay to a
 * FriendsPayViewModel set up with the FriendsPayParams passed as EXTRA_DATA; the view model does
 * the ordering, messaging and copying.
 */
public class FriendsPayFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentFriendsPayBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_friends_pay, container, false);
        FriendsPayViewModel viewModel = ViewModelProviders.of(this).get(FriendsPayViewModel.class);
        FriendsPayParams params = getArguments() != null
                ? (FriendsPayParams) getArguments().getParcelable(CommonFragmentActivity.EXTRA_DATA) : null;
        if (params != null && getActivity() instanceof CommonFragmentActivity) {
            viewModel.setup(params, (CommonFragmentActivity) getActivity());
        }
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }
}
