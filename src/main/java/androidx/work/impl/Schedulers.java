/*
 * Reads work specs from the database and hands them to each v_2 scheduler. Between db.c() and
 * db.f() it stamps the current time as the last-scheduled time on eligible specs, and on API 24
 * and above on already scheduled ones too, then reads all unfinished work. Afterwards, schedulers
 * whose d() returns true get the eligible array, and the rest get the unfinished array.
 */
package androidx.work.impl;

import android.os.Build;

import java.util.List;

import workcore.Clock;
import workcore.Logger;

import workmodel.WorkSpec;
import workmodel.WorkSpecDao;

/**
 * Internal backend class that schedules eligible work on the relevant {@link v_2}s.
 */
public final class Schedulers {
    static {
        a = 0;
        Logger.setTag("Schedulers");
    }

    public static void b(androidx.work.a_2 configuration,
            WorkDatabase db,
            List<v_2> schedulers) {

        // A null or empty scheduler list returns before any database access.
        if (schedulers == null || schedulers.size() == 0)
            return;
        WorkSpecDao workSpecDao = db.z();

        db.c();
        List<WorkSpec> eligible, allUnfinished;
        try {
            List<WorkSpec> scheduled = null;
            // Already scheduled specs are stamped and later appended to the eligible list, so the
            // schedulers whose d() is true receive them again alongside new work.
            if (Build.VERSION.SDK_INT >= 24) {
                scheduled = workSpecDao.getScheduledWork();
                a(
                        workSpecDao, configuration.a(), scheduled);
            }
            eligible = workSpecDao.getEligibleWorkSpecs(configuration.f());
            a(workSpecDao, configuration.a(), eligible);

            //noinspection ConstantConditions
            if (scheduled != null) {
                eligible.addAll(scheduled);
            }

            allUnfinished = workSpecDao.getAllUnfinishedWork();
            db.s();
        } finally {
            // f() sits in finally, so it follows c() even when a query throws, and the lists are
            // used only after it.
            db.f();
        }

        if (eligible.size() > 0) {
            WorkSpec[] eligibleArray = eligible.toArray(new WorkSpec[eligible.size()]);
            // Delegate to the underlying schedulers.
            for (v_2 scheduler : schedulers) {
                // Each scheduler gets exactly one of the two arrays, decided by its d() result.
                if (scheduler.d())
                    scheduler.c(eligibleArray);
            }
        }

        if (allUnfinished.size() > 0) {
            WorkSpec[] unfinishedArray = allUnfinished.toArray(
                    new WorkSpec[allUnfinished.size()]);
            // Delegate to the underlying schedulers.
            for (v_2 scheduler : schedulers) {
                if (!scheduler.d())
                    scheduler.c(unfinishedArray);
            }
        }
    }


    public static final int a;

    private static void a(WorkSpecDao dao, Clock clock,
                          List<WorkSpec> eligible) {
        // The time is read once from System.currentTimeMillis(), so every spec in one call gets
        // the same stamp.
        if (eligible.size() <= 0) return;
        clock.getClass();
        long now = System.currentTimeMillis();
        for (WorkSpec spec : eligible) {
            dao.setLastScheduledTime(now, spec.id);
        }
    }
}
