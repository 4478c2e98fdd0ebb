/*
 * Runs one of three deferred jobs chosen by mode. Mode 0 checks the target with Checks.verify and
 * then calls FacebookSdk.b(). Mode 1 passes the target to TaskRunner.runPending. Any other mode
 * returns FirebaseInstallations.a applied to the target.
 */
package app.login;

import app.checks.Checks;
import app.tasks.TaskRunner;

import com.facebook.FacebookSdk;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final int mode;
    public final Object target;

    public TaskCallable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object call() throws FirebaseInstallationsException {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                Checks.verify(obj);
                FacebookSdk.b();
                return null;
            case 1:
                TaskRunner.runPending((TaskRunner) obj);
                return null;
            default:
                // Modes 0 and 1 return null; only this branch returns a value.
                return FirebaseInstallations.a((FirebaseInstallations) obj);
        }
    }
}
