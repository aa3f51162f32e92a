/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), which is not
 * served here: called once a Task finishes, whether it succeeded or failed.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
