/*
 * Serializable holder for a nullable list of RebookOrder entries, with a plain getter and setter.
 */
package app.order;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

public final class OrderListResponse implements Serializable {

    @Nullable
    private List<RebookOrder> order_list;

    /**
     * Returns the stored list itself, which is null until set.
     */
    @Nullable
    public final List<RebookOrder> getOrderList() {
        return order_list;
    }

    public final void setOrderList(@Nullable List<RebookOrder> order_list) {
        this.order_list = order_list;
    }
}
