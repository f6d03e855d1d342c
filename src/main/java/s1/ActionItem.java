package s1;

import request.RequestHost;

/**
 * 发起请求的宿主, 与 RequestHost 相同, 传给 ResponseCallback
 */
public interface ActionItem extends RequestHost {
}
