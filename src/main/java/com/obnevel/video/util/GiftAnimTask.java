/*
 * Runs the hide timer of one gift banner in a live room. bind() and setFrameLayout() must come
 * before start(), since finish() uses the handler, banner, shared lists and room they set. start()
 * runs a one-shot Timer whose callback is posted to the main looper and calls finish() there.
 * finish() acts only while active is true: it hides the banner, removes its gift from the showing
 * list and passes the first waiting gift to room.queueGift().
 */
package com.obnevel.video.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.obnevel.video.activity.BaseActivity;
import com.obnevel.video.view.GiftFrameLayout;
import com.obnevel.video.view.GiftSendModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The timer of one gift banner of a live room. Each gift of a combo starts it again; when it runs
 * out, the banner is hidden, its gift leaves the showing queue and the first waiting gift is
 * handed back to the room.
 */
public class GiftAnimTask {

    /**
     * The delay counts from the latest start(), so a combo gift arriving 2000 ms in keeps the
     * banner up for another full 3000 ms.
     */
    private static final long SHOW_MILLIS = 3000;

    private String timerName;
    /**
     * finish() acts only while this is true and then clears it, so one activation hides the banner
     * and hands on a waiting gift at most once; the room sets it true again for the next gift.
     */
    private boolean active;
    private Handler uiHandler;
    private GiftSendModel model;
    private ArrayList<GiftSendModel> showingGifts;
    private ArrayList<GiftSendModel> waitingGifts;
    private BaseActivity room;
    private GiftFrameLayout frameLayout;
    private Timer timer;

    public void setTimerName(String timerName) {
        this.timerName = timerName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void bind(Context context, GiftSendModel model, ArrayList<GiftSendModel> showingGifts,
                     ArrayList<GiftSendModel> waitingGifts, BaseActivity room) {
        // The main-looper handler lets the timer thread's callback change views and the shared
        // lists on the UI thread.
        this.uiHandler = new Handler(context.getMainLooper());
        this.model = model;
        this.showingGifts = showingGifts;
        this.waitingGifts = waitingGifts;
        this.room = room;
    }

    public void setFrameLayout(GiftFrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void start() {
        // Cancelling the pending timer first drops the earlier deadline, so only the newest
        // start() decides when the banner hides.
        cancel();
        timer = new Timer(timerName, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, SHOW_MILLIS);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void finish() {
        if (!active) {
            return;
        }
        active = false;
        frameLayout.setShowing(false);
        frameLayout.setVisibility(View.INVISIBLE);
        // Only the first waiting gift is passed on, and it is not removed from waitingGifts here.
        showingGifts.remove(model);
        if (!waitingGifts.isEmpty()) {
            room.queueGift(waitingGifts.get(0));
        }
    }
}
