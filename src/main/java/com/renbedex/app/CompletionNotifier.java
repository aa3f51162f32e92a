package com.renbedex.app;

/**
 * Told once an asynchronous job (such as EnvironmentsViewModel.scanAllEnvironments) has finished.
 * It may be called off the main thread.
 */
public interface CompletionNotifier {
    void onCompletion();
}
