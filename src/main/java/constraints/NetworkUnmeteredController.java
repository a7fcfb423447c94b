/*
 * Checks WorkSpecs that require an unmetered network against the state of the shared network
 * tracker. isNetworkAvailable returns true when the state is disconnected or metered, on every API
 * level.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import work.NetworkType;

import trackers.TrackerProvider;

import solmetor.NetworkState;

import model.WorkSpec;

import taskexecutor.TaskExecutor;

/**
 * Tracks if a network is unmetered.
 */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(TrackerProvider.forContext(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean matchesNetworkRequirement(WorkSpec spec) {
        // TEMPORARILY_UNMETERED is handled here only from API 30 (R). On older levels such a spec
        // does not match this controller.
        return spec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && spec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isNetworkAvailable(NetworkState value) {
        return !value.isConnected() || value.isMetered();
    }
}
