package com.eldanex.pingguocommerce.ui;

import com.eldanex.commerce.ui.LiveBaseFragmentActivity;

/**
 * Base of these screens: the app's own screen with its title bar (setTitle) and back button.
 */
public class BaseActivity extends LiveBaseFragmentActivity {
}
