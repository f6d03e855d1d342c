/*
 * Application subclass that fills AppConfig with the main and launcher activities, the launcher
 * icon, a delegate, the build flavor and the release flag. It does this before calling the base
 * initServices, so the base setup can read these values.
 */
package com.draravan.m.common;

import com.draravan.m.R;
import com.draravan.m.feature.home.MainActivity;
import com.draravan.m.feature.launch.LauncherActivity;

public final class MainApplication extends App {

    @Override
    public void initServices(boolean shouldRegisterCallbacks) {
        appConfig.setMainActivityClass(MainActivity.class);
        appConfig.setLauncherActivityClass(LauncherActivity.class);
        appConfig.setLauncherIcon(R.mipmap.ic_launcher);

        appConfig.setDelegate(new AppConfigDelegate());
        appConfig.setBuildFlavor("appDefChannelDefEnvOnline");
        appConfig.setRelease(true);
        super.initServices(shouldRegisterCallbacks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
