/*
 * Handles the reply to the tab config request sent by HomeTabManager.fetchConfig. A valid reply
 * whose version differs from the manager's held config becomes the pending config and is written
 * to the cache file. onFinish then runs the completion action it was given.
 */
package com.draravan.app.feature.home.tab;

import callback.ApiCallback;
import request.RequestHost;

class ConfigResponseCallback extends ApiCallback<TabConfig> {
    final Runnable onFinished;
    final HomeTabManager manager;
    ConfigResponseCallback(HomeTabManager homeTabManager, RequestHost host, Runnable onFinished) {
        super(host);
        this.manager = homeTabManager;
        this.onFinished = onFinished;
    }

    @Override
    public boolean isHandleError() {
        return false;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (this.onFinished != null) {
            this.onFinished.run();
        }
    }

    @Override
    public void onResponse(TabConfig tabConfig) {
        if (tabConfig != null) {
            // The fetch time is set for every non-null reply, even one that changes nothing, which
            // restarts isConfigExpired's 30 second window.
            this.manager.lastFetchTime = System.currentTimeMillis();
            if (tabConfig.isValid() && HomeTabManager.hasVersionChanged(this.manager, this.manager.config.version, tabConfig.version)) {
                HomeTabManager.setPendingConfig(this.manager, tabConfig);
                this.manager.saveConfig(tabConfig);
            }
        }
    }
}
