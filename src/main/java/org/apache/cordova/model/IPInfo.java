/*
 * Plain location record with public fields; the coordinates are 0 until set.
 */
package org.apache.cordova.model;

/**
 * 用户位置(EventBus 事件), 以 JSON 形式传给页面
 */
public class IPInfo {
    public String ip;
    public String countryCode;
    public String country;
    public String city;
    public double latitude;
    public double longitude;
}
