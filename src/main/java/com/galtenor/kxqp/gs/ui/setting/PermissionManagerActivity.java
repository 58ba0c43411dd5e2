package com.galtenor.kxqp.gs.ui.setting;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.databinding.ItemPermissionManagerBinding;
import com.zero.support.recycler.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私权限设置: lists the permissions the app asks for, shows whether each is granted and opens
 * its system setting on tap.
 */
public class PermissionManagerActivity extends TitleActivity {
    private final List<PermissionCell> cells = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.permission_manager_title);
        cells.add(new PermissionCell(getString(R.string.zm_permission_phone),
                getString(R.string.phone_permission_content), Manifest.permission.READ_PHONE_STATE));
        cells.add(new PermissionCell(getString(R.string.zm_permission_location),
                getString(R.string.user_for_login_google_account), Manifest.permission.ACCESS_FINE_LOCATION));
        cells.add(new PermissionCell(getString(R.string.zm_permission_microphone),
                getString(R.string.authority_microphone_content), Manifest.permission.RECORD_AUDIO));
        cells.add(new PermissionCell(getString(R.string.zm_permission_camera),
                getString(R.string.camera_permission_content), Manifest.permission.CAMERA));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CellAdapter());
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user may have changed a permission in the system settings meanwhile.
        for (PermissionCell cell : cells) {
            cell.refresh(this);
        }
    }

    private class CellAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemPermissionManagerBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    R.layout.item_permission_manager, parent, false);
            return new ItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            PermissionCell cell = cells.get(position);
            holder.setItem(cell);
            ItemPermissionManagerBinding binding = (ItemPermissionManagerBinding) holder.getBinding();
            binding.setPermissionCell(cell);
            binding.setItem(holder);
            binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            return cells.size();
        }
    }
}
