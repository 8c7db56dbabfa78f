package com.eldanex.commerce.ui.page;

import android.os.Bundle;

/**
 * Receives the result a page hands back with PageModel.setResult.
 */
public interface PageResult {

    void onPagementResult(int requestCode, int resultCode, Bundle data);
}
