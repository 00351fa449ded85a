/*
 * Shows a document whose Uri arrives as the launching intent's data, paging through it in a
 * ViewPager2 filled by MyFragmentAdapter. Previous and next buttons each vibrate briefly and move
 * one page. The screen is kept on while the activity is shown. The activity closes itself when a
 * local broadcast on event-close-activity carries a FINISH extra equal to FINISH.
 */
package com.valrorel.gfm_v3;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public class Viewer_GFM extends AppCompatActivity {
    ViewPager2 pager;
    Vibrator vibrator;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the activity exists.
     */
    final private BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("FINISH");
            if (action.equals("FINISH")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_gfm);
        //не даём экрану погаснуть
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity, new IntentFilter("event-close-activity"));

        Intent intent = getIntent();
        Uri fileUri = intent.getData();
        Log.d("FRAGMENT", "received fileUri --- " + fileUri);

        // The pager and its adapter are only set up when a data Uri is present.
        if (fileUri != null) {
            DocumentFile documentFile = DocumentFile.fromSingleUri(this, fileUri);
            ContentResolver contentResolver = this.getContentResolver();
            pager = findViewById(R.id.pager);
//При переключении фрагментов используем анимацию
            pager.setPageTransformer(new ZoomOutPageTransformer());
            FragmentStateAdapter pagerAdapter = new MyFragmentAdapter(this, documentFile, contentResolver);
            pager.setAdapter(pagerAdapter);
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
    }

    public void onClickPreviousButton(View view) {
        // createOneShot(200, 5) vibrates for 200 ms at amplitude 5 on the 1 to 255 scale.
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        // The move is relative to the page currently shown, one step back here and one step
        // forward in the next-button handler.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    public void onClickNextButton(View view) {
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }
}
