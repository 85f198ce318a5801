package com.obnevel.video.util;

import java.util.ArrayList;

/** The timers of a live room's two gift banners: task 0 for the first banner, task 1 for the second. */
public class GiftAnimationManager {

    private final ArrayList<GiftAnimTask> tasks = new ArrayList<>();

    public GiftAnimationManager() {
        tasks.add(new GiftAnimTask());
        tasks.add(new GiftAnimTask());
    }

    public ArrayList<GiftAnimTask> getTasks() {
        return tasks;
    }
}
