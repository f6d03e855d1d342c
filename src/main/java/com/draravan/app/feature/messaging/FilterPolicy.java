package com.draravan.app.feature.messaging;

import java.io.Serializable;

/**
 * The app_init response data. city_cn is sent to the server under the key "city".
 */
public class FilterPolicy implements Serializable {

    public String ip; /* 用户的IP */
    public String region_code; /* 用户的 IP 所在国家 */
    public String city_cn; /* 用户的 IP 所在城市 */
    public String version_code; /* 用户的 IP 推荐的版本号 */

}
