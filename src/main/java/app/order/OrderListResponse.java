package app.order;

import annotations.Nullable2;

import java.io.Serializable;
import java.util.List;

/**
 * getOrderList may return null, so check it before iterating.
 */
public final class OrderListResponse implements Serializable {

    @Nullable2
    private List<RebookOrder> order_list;

    @Nullable2
    public final List<RebookOrder> getOrderList() {
        return order_list;
    }

    public final void setOrderList(@Nullable2 List<RebookOrder> order_list) {
        this.order_list = order_list;
    }
}
