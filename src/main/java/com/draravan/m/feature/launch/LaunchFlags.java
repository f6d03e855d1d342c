/*
 * Source-only bit values for launch stages; SplashActivity ORs them together and proceeds once all
 * three, 0x7, are set.
 */
package com.draravan.m.feature.launch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Launch preparation stage flags.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LaunchFlags {

    int FLAG_TASK_DONE = 0x1;
    int FLAG_CALLBACK_DONE = 0x2;
    int FLAG_LAUNCH_STARTED = 0x4;
}
