/*
 * Serializable detail record for a rebooked order. It holds nullable strings for the pay-at-pickup
 * amount, the confirmation and reference numbers, the driver name, a link, the new order id and a
 * title, plus PlaceInfo objects for pickup and dropoff. Every value is stored and returned
 * unchanged through getters and setters, with no validation, defaults or derived fields, so any
 * member never set stays null.
 */
package app.order;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class RebookOrderInfo implements Serializable {

    /**
     * 金额
     */
    @Nullable
    private String amount_pay_at_pickup;
    /**
     * 预定完成之后，确认号
     */
    @Nullable
    private String confirmation_number;
    /**
     * 司机名称
     */
    @Nullable
    private String driver_name;

    /**
     * drop off完整信息
     */
    @Nullable
    private PlaceInfo dropoff_info;

    /**
     * link路径
     */
    @Nullable
    private String jump_url;

    /**
     * 新的orderid
     */
    @Nullable
    private String new_order_id;

    /**
     * pickup完整信息
     */
    @Nullable
    private PlaceInfo pickup_info;
    /**
     * 参考号
     */
    @Nullable
    private String reference_number;
    /**
     * 预定完成之后，展示内容
     */
    @Nullable
    private String title;

    /**
     * Describes one place as six nullable strings. It implements Serializable because
     * RebookOrderInfo holds PlaceInfo fields and Java serialization needs every referenced object
     * to be serializable.
     */
    public static final class PlaceInfo implements Serializable {
        @Nullable
        private String address;
        @Nullable
        private String datetime_format;
        /**
         * lat and lng are plain strings; nothing here checks that they parse as numbers.
         */
        @Nullable
        private String lat;
        @Nullable
        private String lng;
        @Nullable
        private String location;
        /**
         * Stored as a string rather than a long, so its unit and format are whatever the producer
         * supplies.
         */
        @Nullable
        private String timestamp;

        public final void setTimestamp(@Nullable String timestamp) {
            this.timestamp = timestamp;
        }

        public final void setAddress(@Nullable String address) {
            this.address = address;
        }

        @Nullable
        public final String getAddress() {
            return address;
        }

        @Nullable
        public final String getDatetimeFormat() {
            return datetime_format;
        }

        @Nullable
        public final String getLat() {
            return lat;
        }

        @Nullable
        public final String getLng() {
            return lng;
        }

        @Nullable
        public final String getLocation() {
            return location;
        }

        @Nullable
        public final String getTimestamp() {
            return timestamp;
        }

        public final void setDatetimeFormat(@Nullable String datetime_format) {
            this.datetime_format = datetime_format;
        }

        public final void setLat(@Nullable String lat) {
            this.lat = lat;
        }

        public final void setLng(@Nullable String lng) {
            this.lng = lng;
        }

        public final void setLocation(@Nullable String location) {
            this.location = location;
        }
    }

    /**
     * The amount stays a string, so no currency or decimal handling happens here.
     */
    public final void setAmountPayAtPickup(@Nullable String amount_pay_at_pickup) {
        this.amount_pay_at_pickup = amount_pay_at_pickup;
    }

    /**
     * Stored verbatim; no format check is done on the link.
     */
    public final void setJumpUrl(@Nullable String jump_url) {
        this.jump_url = jump_url;
    }

    public final void setConfirmationNumber(@Nullable String confirmation_number) {
        this.confirmation_number = confirmation_number;
    }

    public final void setNewOrderId(@Nullable String new_order_id) {
        // Kept independently of RebookOrder's order id; nothing here links the two.
        this.new_order_id = new_order_id;
    }

    public final void setDriverName(@Nullable String driver_name) {
        this.driver_name = driver_name;
    }

    /**
     * Stores the given PlaceInfo reference directly, so later changes made through that object
     * show up here too.
     */
    public final void setPickupInfo(@Nullable PlaceInfo pickup_info) {
        this.pickup_info = pickup_info;
    }

    public final void setReferenceNumber(@Nullable String reference_number) {
        this.reference_number = reference_number;
    }

    @Nullable
    public final String getAmountPayAtPickup() {
        return amount_pay_at_pickup;
    }
    @Nullable
    public final String getConfirmationNumber() {
        return confirmation_number;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public final String getDriverName() {
        return driver_name;
    }

    @Nullable
    public final PlaceInfo getDropoffInfo() {
        return dropoff_info;
    }

    @Nullable
    public final String getJumpUrl() {
        return jump_url;
    }

    @Nullable
    public final String getNewOrderId() {
        return new_order_id;
    }

    @Nullable
    public final PlaceInfo getPickupInfo() {
        // May be null when no pickup place was set, so callers need a null check before reading
        // its fields.
        return pickup_info;
    }

    @Nullable
    public final String getReferenceNumber() {
        return reference_number;
    }

    public final void setDropoffInfo(@Nullable PlaceInfo dropoff_info) {
        this.dropoff_info = dropoff_info;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }
}
