/*
 * Tracks which of the phases 0 to 3 is current and when it began. getRemainingMillis returns the
 * time since that phase started minus a per-phase delay: 3000 ms for phase 0, 2000 for 1, and 5000
 * for 2 and 3. The result is negative until the delay has passed; for example, phase 1 started 500
 * ms ago gives -1500.
 */
package app.listeners;

/**
 * Tracks the current phase and when it started; each phase has its own delay.
 */
public final class PhaseTimer {
    private int phase;
    private long startTime = System.currentTimeMillis();
    private long pausedStart;
    private long activeStart;
    private long resumedStart;

    public long getRemainingMillis() {
        final int p = phase;
        if (p == 1) {
            return System.currentTimeMillis() - activeStart - 2000L;
        }
        if (p == 2) {
            return System.currentTimeMillis() - pausedStart - 5000L;
        }
        if (p == 3) {
            return System.currentTimeMillis() - resumedStart - 5000L;
        }
        // Any other phase value gives 0, but the methods here only ever set phases 0 to 3.
        return p == 0 ? (System.currentTimeMillis() - startTime - 3000L) : 0L;
    }

    public int getPhase() {
        return phase;
    }

    public void startActive() {
        phase = 1;
        activeStart = System.currentTimeMillis();
    }

    public void startPaused() {
        phase = 2;
        pausedStart = System.currentTimeMillis();
    }

    public void startResumed() {
        // During phase 1, startResumed is ignored, so the active phase and its start time stay in
        // place.
        if (phase != 1) {
            phase = 3;
            resumedStart = System.currentTimeMillis();
        }
    }

    public void reset() {
        phase = 0;
        pausedStart = 0L;
        activeStart = 0L;
        resumedStart = 0L;
        // Only the phase-0 clock restarts; the other start times are zeroed until their phase
        // begins again.
        startTime = System.currentTimeMillis();
    }
}
