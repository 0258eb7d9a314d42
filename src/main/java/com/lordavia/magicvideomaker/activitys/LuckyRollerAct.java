/*
 * Hosts the lucky roller screen: the back view and the home menu item both close it, and the
 * roller fragment is added to the content container on first creation only.
 */
package com.lordavia.magicvideomaker.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.lordavia.pro.reversevideomakerhr.R;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;

public class LuckyRollerAct extends BaseActivity{
    private LuckyRollerFragment rollerFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lucky_roller);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself and adding again would stack a second copy; in that case rollerFragment
        // stays null.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            rollerFragment = LuckyRollerFragment.newInstance();
            transaction.add(R.id.content, rollerFragment, "LucyRollerFgt");
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a page view each time the screen becomes visible, not only on creation.
        AnalyticsTracker.getInstance().trackPage("\u62bd\u5956\u754c\u9762");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
