package com.tt.hwsdk.pay;

import com.tt.hwsdk.bean.BaseBean;

/**
 * The "pay" reply: the order that the server made.
 */
public class AggregationOrderBean extends BaseBean {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
