/*
 * Builds the terms and policy screen in code with no layout file. A vertical LinearLayout holds
 * only the title bar, and the bar's back button routes through onBackPressed, so a tap on it and
 * the hardware back key leave the screen the same way.
 */
package com.quanotra.mih.Controllers.Others.TermsAndPolicy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.R;

/**
 * The terms and privacy policy screen, opened from sign-up and from the Others menu: a title bar
 * whose back button returns to the caller.
 */
public class TermsAndPolicyActivity extends Activity {
    private static final String TAG = TermsAndPolicyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        SimpleTitleBar titleBar = new SimpleTitleBar(this, null);
        titleBar.setTitle(getResources().getString(R.string.OTHERS_TERMS_N_POLICY));
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which finishes the activity, so that this slide pair replaces the
        // default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
