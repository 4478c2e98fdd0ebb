package androidx.work.impl;

import java.util.List;
import java.util.concurrent.Executor;

import taskexec.TaskExecutor;

import workmodel.WorkSpecId;

/**
 * A callback which, once work has executed, cancels it on every {@link v_2}
 * and schedules pending work again through {@link Schedulers}.
 */
public final class w_2 implements e_2 {

    public final Executor a;
    public final androidx.work.a_2 c;
    public final List<v_2> b;
    public final WorkDatabase d;

    public w_2(TaskExecutor executor,
               List<v_2> schedulers,
               androidx.work.a_2 configuration,
               WorkDatabase workDatabase) {

        this.a = executor;
        this.b = schedulers;
        this.c = configuration;
        this.d = workDatabase;
    }

    /**
     * The flag is ignored. The cancel-and-reschedule work runs on the task executor rather than
     * the calling thread.
     */
    @Override
    public final void a(WorkSpecId workSpecId, boolean b) {
        a.execute(() -> {
            for (v_2 scheduler : this.b) {
                scheduler.e(workSpecId.getId());
            }
            Schedulers.b(this.c, this.d, this.b);
        });

    }

}
