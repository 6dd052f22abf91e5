/*
 * Replacement of the galago library's Timer, written from the game's calls: counts frames at 60 a
 * second while running; made stopped.
 */
package com.solrarix.galago.util;

public class Timer {

    private final float max;
    private float counter = 0;
    private boolean running = false;

    public Timer(float max) {
        this.max = max;
    }

    public void update(float tpf) {
        if (running) {
            counter += tpf * 60;
        }
    }

    public boolean finished() {
        return running && counter >= max;
    }

    public void start() {
        reset();
    }

    public void reset() {
        counter = 0;
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void setCounterTo(float value) {
        counter = value;
    }
}
