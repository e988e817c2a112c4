/* Stand-in for Play services tasks, as the sign-in stand-in uses them: a task that is already complete. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
