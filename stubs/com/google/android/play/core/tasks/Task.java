package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task: already complete with its result, which it hands to each success
 * listener as it is added.
 */
public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        // Calls back at once, unlike Play Core's asynchronous task.
        listener.onSuccess(result);
        return this;
    }
}
