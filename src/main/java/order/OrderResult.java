/*
 * Immutable pair of a calendar operation type and its result code.
 */
package order;

/**
 * 订单日历操作结果
 * type: 1 = 删除日历事件, 2 = 保存到日历, 3 = 查询
 * code: 结果码，含义随 type 而定
 */
public class OrderResult {
    private final int type;
    private final int code;

    public OrderResult(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
