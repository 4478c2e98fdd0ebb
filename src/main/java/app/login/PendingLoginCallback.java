/*
 * Carries the state of one pending request batch into its completion callback. The constructor
 * captures a refresh state, an access token, a shared completion flag, three permission sets and
 * the ExecutionListener. onBatchCompleted forwards all of them, together with the finished batch,
 * to ExecutionListener.handleBatchResult.
 */
package app.login;

import com.facebook.AccessToken;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PendingLoginCallback implements RequestBatch.Callback {
    public final ExecutionListener.RefreshState loginResultLauncher;
    public final AccessToken accessToken;
    /**
     * Stored as the same AtomicBoolean reference the creator passed in, so any change made through
     * it is seen by every holder.
     */
    public final AtomicBoolean completed;
    public final Set declinedPermissions;
    public final Set grantedPermissions;
    public final ExecutionListener loginManager;
    public final Set otherPermissions;

    public PendingLoginCallback(ExecutionListener.RefreshState refreshState, AccessToken accessToken,
                                AtomicBoolean atomicBoolean, HashSet hashSet, HashSet hashSet2, HashSet hashSet3,
                                ExecutionListener executionListener) {
        this.loginResultLauncher = refreshState;
        this.accessToken = accessToken;
        this.completed = atomicBoolean;
        // The three sets arrive in the order granted, declined, other. All three are HashSet, so a
        // call site that swaps them still compiles and silently mixes them up.
        this.grantedPermissions = hashSet;
        this.declinedPermissions = hashSet2;
        this.otherPermissions = hashSet3;
        this.loginManager = executionListener;
    }

    @Override
    public final void onBatchCompleted(RequestBatch batch) {
        ExecutionListener.handleBatchResult(loginResultLauncher, accessToken, completed, grantedPermissions,
                declinedPermissions, otherPermissions, loginManager, batch);
    }
}
