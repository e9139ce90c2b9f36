package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's success callback of a task.
 */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
