package androidx.work.impl;

import workmodel.WorkSpec;

/**
 * An interface to model implementations that can schedule work.
 */
public interface v_2 {

    /**
     * Takes a work spec id string. It is called on every scheduler once that work has executed.
     */
    void e(String name);

    /**
     * Whether this instance receives the eligible work specs rather than all unfinished ones.
     */
    boolean d();

    /**
     * Schedules the given work specs.
     *
     * @param w {@link WorkSpec} array to schedule
     */
    void c(WorkSpec... w);
}
