/*
 * Decides which work items have all their constraints met, using seven controllers that cover
 * battery, storage and network states. Controllers report back through the ConstraintsListener
 * methods; met reports are re-checked against every controller before reaching the callback, while
 * not-met reports pass straight through. replaceWorkSpecs gives the controllers a new work list
 * and reset resets them, with one lock serializing all of it.
 */
package solmetor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import constraints.BatteryChargingController;
import constraints.BatteryNotLowController;
import constraints.ConstraintController;
import constraints.NetworkConnectedController;
import constraints.NetworkMeteredController;
import constraints.NetworkNotRoamingController;
import constraints.NetworkUnmeteredController;
import constraints.StorageNotLowController;

import model.WorkSpec;
import executor.TaskExecutor;

public class SolmeTorTracker implements ConstraintController.ConstraintsListener {
    private static final String TAG = Logger.tagWithPrefix("SolmeTorTracker");
    private final ConstraintController<?>[] constraintControllers;

    private final ConstraintsCallback listener;
    private final Object lock;

    public SolmeTorTracker(Context context, TaskExecutor taskExecutor, ConstraintsCallback listener) {
        // Controllers get the application context, not the one passed in.
        Context appContext = context.getApplicationContext();
        this.listener = listener;
        this.constraintControllers = new ConstraintController[]{
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        // Every entry point takes this lock, so reports, checks and replacements never interleave
        // across threads.
        this.lock = new Object();
    }

    @Override
    public void onConstraintsMet(List<String> workSpecIds) {
        synchronized (this.lock) {
            List<String> allowedWorkSpecIds = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                // Each reported id is re-checked against all seven controllers, and only those
                // none constrains are passed on; an empty report still delivers an empty list.
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().info(TAG, String.format("Constraints met for %s", workSpecId));
                    allowedWorkSpecIds.add(workSpecId);
                }
            }
            // The callback may be null, in which case results are dropped.
            if (this.listener != null) {
                this.listener.onAllConstraintsMet(allowedWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintsNotMet(List<String> workSpecIds) {
        synchronized (this.lock) {
            // Not-met reports skip the re-check, since one unmet constraint is enough.
            if (this.listener != null) {
                this.listener.onAllConstraintsNotMet(workSpecIds);
            }
        }
    }

    public boolean areConstraintsMet(String workSpecId) {
        synchronized (this.lock) {
            for (ConstraintController<?> controller : this.constraintControllers) {
                // Stops at the first controller that constrains the id: if
                // NetworkConnectedController does, its name is logged and false returned without
                // asking the three after it.
                if (controller.isConstrained(workSpecId)) {
                    Logger.get().info(TAG, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    public void replaceWorkSpecs(Iterable<WorkSpec> workSpecs) {
        synchronized (this.lock) {
            ConstraintController<?>[] constraintControllerArr = this.constraintControllers;
            for (ConstraintController<?> controller : constraintControllerArr) {
                // Callbacks are detached before replacing and reattached after, so no controller
                // calls back into this tracker while others still hold the old work list.
                controller.setCallback(null);
            }
            ConstraintController<?>[] constraintControllerArr2 = this.constraintControllers;
            for (ConstraintController<?> controller : constraintControllerArr2) {
                controller.replace(workSpecs);
            }
            ConstraintController<?>[] constraintControllerArr3 = this.constraintControllers;
            for (ConstraintController<?> controller : constraintControllerArr3) {
                controller.setCallback(this);
            }
        }
    }

    public void reset() {
        synchronized (this.lock) {
            ConstraintController<?>[] constraintControllerArr = this.constraintControllers;
            for (ConstraintController<?> controller : constraintControllerArr) {
                controller.reset();
            }
        }
    }
}
