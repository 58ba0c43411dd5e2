package com.galtenor.kxqp.gs.bean;

import java.util.List;

/**
 * Pay channels offered for a goods type (data of the pay channel query).
 */
public class PayChannelList {
    public List<PayChannelItem> payList;
}
