/*
 * A plain ViewHolder around the wheel's blank item view; it adds no fields or behavior.
 */
package com.galtenor.kxqp.community.widgets.wheelview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class WheelViewHolder extends RecyclerView.ViewHolder {
    WheelViewHolder(View itemView) {
        super(itemView);
    }
}
