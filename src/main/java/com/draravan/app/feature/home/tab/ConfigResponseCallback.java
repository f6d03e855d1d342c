package com.draravan.app.feature.home.tab;

import callback.ApiCallback;
import request.RequestHost;

class ConfigResponseCallback extends ApiCallback<TabConfig> {
    final Runnable onFinished;
    final HomeTabManager manager;
    ConfigResponseCallback(HomeTabManager homeTabManager, RequestHost host, Runnable runnable) {
        super(host);
        this.manager = homeTabManager;
        this.onFinished = runnable;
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
    public void onResponse(TabConfig tabConfig2) {
        // The fetch time is stamped for any non-null response. Only a valid config with a
        // different version becomes pending for the next renderTabs and is saved to disk.
        if (tabConfig2 != null) {
            this.manager.lastFetchTime = System.currentTimeMillis();
            if (tabConfig2.isValid() && HomeTabManager.hasVersionChanged(this.manager, this.manager.config.version, tabConfig2.version)) {
                HomeTabManager.setPendingConfig(this.manager, tabConfig2);
                this.manager.saveConfig(tabConfig2);
            }
        }
    }
}
