/*
 * Serializable record of one rebooked order: an id, a status and a RebookOrderInfo detail object.
 * Each is nullable and stored unchanged through plain setters.
 */
package app.order;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class RebookOrder implements Serializable {

    /**
     * 当前rebook的orderId
     */
    @Nullable
    private String order_id;
    /**
     * 当前rebook订单状态
     */
    @Nullable
    private String order_status;

    /**
     * RebookOrderInfo is itself Serializable, which Java serialization of this object needs. It
     * stays null until setRebookOrderInfo is called, so callers must null-check it.
     */
    @Nullable
    private RebookOrderInfo rebook_order_info;


    @Nullable
    public final String getOrderId() {
        return order_id;
    }

    public final void setOrderId(@Nullable String order_id) {
        this.order_id = order_id;
    }

    @Nullable
    public final String getOrderStatus() {
        return order_status;
    }

    public final void setOrderStatus(@Nullable String order_status) {
        this.order_status = order_status;
    }

    @Nullable
    public final RebookOrderInfo getRebookOrderInfo() {
        return rebook_order_info;
    }

    public final void setRebookOrderInfo(@Nullable RebookOrderInfo rebook_order_info) {
        this.rebook_order_info = rebook_order_info;
    }
}
