/*
 * Checks WorkSpecs that require a not-roaming network against the state of the shared network
 * tracker. From API 24 on, isNetworkAvailable returns true when the state is disconnected or
 * roaming. Below API 24 it logs a warning and looks only at whether a network is connected.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import work.Logger;

import work.NetworkType;

import trackers.TrackerProvider;

import solmetor.NetworkState;

import model.WorkSpec;

import taskexecutor.TaskExecutor;

/**
 * Tracks if the device is connected to a not-roaming network.
 *
 * The constraint is currently API 24+.  Devices below API 24 will only track at
 * connected/disconnected status.
 */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(TrackerProvider.forContext(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean matchesNetworkRequirement(WorkSpec spec) {
        return spec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isNetworkAvailable(NetworkState value) {
        // On API 23, a connected roaming network returns false here, which is the same result as a
        // non-roaming one, because roaming is never read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().warning(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !value.isConnected();
        }
        return !value.isConnected() || !value.isNotRoaming();
    }
}
