/*
 * Checks WorkSpecs that require a connected network against the state of the shared network
 * tracker from TrackerProvider. A spec matches only when its required type is CONNECTED.
 * isNetworkAvailable returns true when the state is disconnected or, from API 26 on, suspended.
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
 * Tracks if the device has connectivity.
 */
public class NetworkConnectedController extends ConstraintController<NetworkState> {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(TrackerProvider.forContext(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean matchesNetworkRequirement(WorkSpec requirement) {
        return requirement.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isNetworkAvailable(NetworkState value) {
        // Suspension is part of the check only from API 26 (O); older levels look only at
        // isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !value.isConnected() || !value.isNotSuspended();
        } else {
            return !value.isConnected();
        }
    }
}
