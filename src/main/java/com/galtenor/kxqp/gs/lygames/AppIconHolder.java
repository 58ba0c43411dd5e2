/*
 * Holds the name text and icon image views of one app item, looked up once when the holder is
 * created so binding only sets their content.
 */
package com.galtenor.kxqp.gs.lygames;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;

public class AppIconHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    ImageView iconView;

    public AppIconHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_app_name);
        iconView = itemView.findViewById(R.id.iv_app_icon);
    }
}
