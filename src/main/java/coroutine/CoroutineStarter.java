/*
 * Starts a coroutine from a block that takes a receiver: it builds the coroutine around the
 * completion, passes it through intercepted, then resumes it once.
 */
package coroutine;

import functions.Function2;

import internal.Intrinsics;

import core.Result;
import core.Unit;

import intrinsics.CoroutineIntrinsics;

public final class CoroutineStarter {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Resuming with a successful Unit result is what begins the block's body.
        continuation.resumeWith(Result.constructorImpl(Unit.INSTANCE));
    }
}
