package com.draravan.m.common.base;

import com.calneno.common.ui.AppFragment;

/**
 * Base of the app's native fragments.
 */
public abstract class BaseAppFragment extends AppFragment {
}
