package com.galtenor.kxqp.gs.ui.pay.member.card.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <br>description: 会员购买页列表项的 holder，视图由 BaseMemberAdapter#bindItem 绑定
 */
public class MemberViewHolder extends RecyclerView.ViewHolder {

    public MemberViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
