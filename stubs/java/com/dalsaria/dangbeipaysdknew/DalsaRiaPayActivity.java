/*
 * Stand-in for the Dangbei pay activity, a billing service that is not rebuilt here. It takes no
 * payment: it finishes at once with RESULT_CANCELED, so every order comes back unpaid.
 */
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.os.Bundle;

public class DalsaRiaPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
