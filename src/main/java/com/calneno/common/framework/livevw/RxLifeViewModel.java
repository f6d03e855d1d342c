package com.calneno.common.framework.livevw;

import androidx.lifecycle.ViewModel;

import request.RequestHost;

/**
 * ViewModel 基类，可作为网络回调 ResponseCallback 的宿主
 */
public class RxLifeViewModel extends ViewModel implements RequestHost {
}
