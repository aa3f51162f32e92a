/*
 * Fans out sync queue events to any number of registered listeners. The singleton registers itself
 * as SyncQueueRunner's listener when first created, so runner events reach listeners only after
 * getInstance has been called once. Listeners are held through weak references, so registration
 * does not keep them alive; cleared entries are skipped on dispatch and pruned on the next add.
 * Callbacks are delivered on the main thread, and the reference is read again when the posted task
 * runs because the listener may have been collected in between.
 */
package com.renbedex.sdk.backend.sync;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.SyncQueueListener;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class SyncQueueListenersManager implements SyncQueueListener {

    private static SyncQueueListenersManager instance;

    /**
     * Registration with SyncQueueRunner happens only on the call that creates the instance.
     */
    public static SyncQueueListenersManager getInstance() {
        if (instance == null) {
            instance = new SyncQueueListenersManager();

            SyncQueueRunner.setListener(instance);
        }

        return instance;
    }

    private SyncQueueListenersManager() {}

    private List<WeakReference<SyncQueueListener>> listeners = new ArrayList<>();

    /**
     * Prunes cleared references first, so the duplicate check below calls get() only on surviving
     * entries. A null observer is ignored only after that pruning, and an observer equal to one
     * already held is not added twice.
     */
    public void addSyncQueueListener(SyncQueueListener observer) {
        Iterator<WeakReference<SyncQueueListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }

        if (observer == null) {
            return;
        }

        for (WeakReference<SyncQueueListener> aListener : listeners) {
            if (aListener.get().equals(observer)) {
                return;
            }
        }

        listeners.add(new WeakReference<>(observer));
    }

    public void removeSyncQueueListener(SyncQueueListener observer) {
        if (observer == null) {
            return;
        }

        // Cleared entries are skipped here, not pruned; only the first entry equal to the observer
        // is removed.
        for (WeakReference<SyncQueueListener> aListener : listeners) {
            if (aListener.get() == null) {
                continue;
            }
            SyncQueueListener actualListener = aListener.get();

            if (actualListener.equals(observer)) {
                // Stopping right after the removal is required: continuing the for-each over the
                // modified list would throw ConcurrentModificationException.
                listeners.remove(aListener);
                break;
            }
        }
    }

    @Override
    public void syncQueueItemChanged(final SyncTransactionItem syncItem) {
        // Posts one main-thread task per live listener, and each task checks its reference again
        // before calling.
        for (final WeakReference listener : listeners) {
            if (listener == null || listener.get() == null) {
                continue;
            }

            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override
                public void executeOnMainThread() {
                    if (listener.get() == null) {
                        return;
                    }

                    ((SyncQueueListener) listener.get()).syncQueueItemChanged(syncItem);
                }
            });
        }
    }

    @Override
    public void transactionIdUpdated(final String oldId, final String newId) {
        for (final WeakReference listener : listeners) {
            if (listener == null || listener.get() == null) {
                continue;
            }

            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override
                public void executeOnMainThread() {
                    SyncQueueListener actualListener = (SyncQueueListener) listener.get();
                    if (actualListener != null) {
                        actualListener.transactionIdUpdated(oldId, newId);
                    }
                }
            });
        }
    }

    @Override
    public void syncQueueForceStopPerformed() {
        for (final WeakReference listener : listeners) {
            if (listener == null || listener.get() == null) {
                continue;
            }

            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override
                public void executeOnMainThread() {
                    SyncQueueListener actualListener = (SyncQueueListener) listener.get();
                    if (actualListener != null) {
                        actualListener.syncQueueForceStopPerformed();
                    }
                }
            });
        }
    }

    @Override
    public void syncQueueSyncStarted() {
        for (final WeakReference listener : listeners) {
            if (listener == null || listener.get() == null) {
                continue;
            }

            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override
                public void executeOnMainThread() {
                    SyncQueueListener actualListener = (SyncQueueListener) listener.get();
                    if (actualListener != null) {
                        actualListener.syncQueueSyncStarted();
                    }
                }
            });
        }
    }

    @Override
    public void synchronizationCompleted() {
        // Unlike the other callbacks, one main-thread task walks the list, so it reaches the
        // listeners registered when the task runs, not when the event fired.
        Util.runOnMainThread(new Util.MainThreadListener() {
            @Override
            public void executeOnMainThread() {
                for (WeakReference listener : listeners) {
                    if (listener == null || listener.get() == null) {
                        continue;
                    }

                    ((SyncQueueListener) listener.get()).synchronizationCompleted();
                }
            }
        });
    }

    @Override
    public void syncQueueItemsNumberChanged(final int itemsNumber) {
        for (final WeakReference listener : listeners) {
            if (listener == null || listener.get() == null) {
                continue;
            }

            Util.runOnMainThread(new Util.MainThreadListener() {
                @Override
                public void executeOnMainThread() {
                    SyncQueueListener actualListener = (SyncQueueListener) listener.get();
                    if (actualListener != null) {
                        actualListener.syncQueueItemsNumberChanged(itemsNumber);
                    }
                }
            });
        }
    }
}
