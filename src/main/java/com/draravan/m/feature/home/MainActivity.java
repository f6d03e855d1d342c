package com.draravan.m.feature.home;

/**
 * The app's home screen, registered as the main activity class in MainApplication.
 */
public class MainActivity extends HomeActivity {
}
