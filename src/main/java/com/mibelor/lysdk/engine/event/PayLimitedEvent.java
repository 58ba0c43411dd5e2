package com.mibelor.lysdk.engine.event;

import android.app.Dialog;

import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.vo.DialogObject;
import com.mibelor.lysdk.data.Order;
import com.mibelor.lysdk.router.EventBus;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * The spending-limit hint of a pay request the order server refused (116): shows the server's
 * message; closing it posts this event, and the pay engine answers the request with the refusal.
 */
public class PayLimitedEvent extends DialogObject {
    private final ApiResponse<Order> response;

    public PayLimitedEvent(ApiResponse<Order> response) {
        super(R.string.lysdk_hint, R.string.lysdk_state_not_support);
        this.response = response;
        if (response.getMessage() != null && !response.getMessage().isEmpty()) {
            setMessage(response.getMessage());
        }
    }

    public ApiResponse<Order> getResponse() {
        return response;
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        super.onClick(dialog, which);
        EventBus.get().post(this);
    }
}
