/*
 * Turns the platform's count-down timer into a count-up timer that reports whole elapsed seconds
 * about once per second and ends by reporting the full duration.
 */
package com.valrorel.gfm_v3;

import android.os.CountDownTimer;

public abstract class CountUpTimer extends CountDownTimer {

    private static final long INTERVAL_MS = 1000;
    private final long duration;


    protected CountUpTimer(long durationMs) {

        super(durationMs, INTERVAL_MS);

        this.duration = durationMs;

    }


    public abstract void onTick(int second);


    @Override
    public void onTick(long msUntilFinished) {

        // Example: 5000 ms duration with 3000 ms left gives 2.
        int second = (int) ((duration - msUntilFinished) / 1000);

        onTick(second);

    }


    @Override
    public void onFinish() {

        onTick((int) (duration / 1000));

    }

}
