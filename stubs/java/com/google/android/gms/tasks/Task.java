/*
 * Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks): here only
 * a finished task, holding a result or the exception it failed with (made by Tasks).
 */
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The result; throws the failure itself if it is of the given type, otherwise wrapped in a
     * RuntimeException.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }
}
