/*
 * Wraps one WorkSpecId, set at construction and returned unchanged by a().
 */
package androidx.work.impl;

import workmodel.WorkSpecId;

public final class z_2 {

    private final WorkSpecId a;

    public z_2(WorkSpecId workSpecId) {
        this.a = workSpecId;
    }

    public final WorkSpecId a() { return a; }
}
