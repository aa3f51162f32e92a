package com.renbedex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.app_view_model.UserViewModel;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.sync.SyncQueueRunner;
import com.renbedex.sdk.datamodel.TransactionsOverview;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.preparation.Group;
import com.renbedex.sdk.preparation.TemplateViewModel;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point. setContextProvider must be called before anything else, and the server
 * address must be set before the first request. Most calls hand on to the view models; results
 * that reach the host's views are delivered on the main thread.
 */
@Keep
public class RenbeDex {

    private static final String TAG = "RenbeDex";

    /**
     * Sent to the server as "Android <version>" in each new transaction's data.
     */
    private static final String SDK_VERSION = "1.0";

    private static RenbeDex instance;
    private static RenbeDexContextProvider contextProvider;
    private static CreateTransactionViewModel.CreateTransactionListener createTransactionListener;

    @Nullable private RenbeDexListener listener;
    @Nullable private RenbeDexRootActivityProvider rootActivityProvider;
    @Nullable private CreateTransactionAddDocumentListener addDocumentListener;
    private boolean autoSync = true;
    private boolean syncOnWifiOnly = false;
    private Tracker gaTracker;

    private RenbeDex() {
    }

    public static synchronized RenbeDex getInstance() {
        if (instance == null) {
            instance = new RenbeDex();
        }
        return instance;
    }

    // Configuration

    public static void setContextProvider(RenbeDexContextProvider provider) {
        contextProvider = provider;
    }

    /**
     * The context of the host application, from the context provider; null before one is set.
     */
    public static Context getApplicationContext() {
        return contextProvider == null ? null : contextProvider.getApplicationContext();
    }

    /**
     * Every request goes to this address. One trailing "/" is dropped.
     */
    public static void setServerAddress(String serverAddress) {
        APICall.setServerUrl(serverAddress);
    }

    public static String getServerAddress() {
        return APICall.getServerUrl();
    }

    public void setListener(@Nullable RenbeDexListener listener) {
        this.listener = listener;
    }

    @Nullable
    public RenbeDexListener getListener() {
        return listener;
    }

    /**
     * The SDK's screens are started from the activity this provider returns. Null is allowed.
     */
    public void setRootActivityProvider(@Nullable RenbeDexRootActivityProvider rootActivityProvider) {
        this.rootActivityProvider = rootActivityProvider;
    }

    public void setAddDocumentListener(@Nullable CreateTransactionAddDocumentListener addDocumentListener) {
        this.addDocumentListener = addDocumentListener;
    }

    @Nullable
    public CreateTransactionAddDocumentListener getAddDocumentListener() {
        return addDocumentListener;
    }

    public static void setCreateTransactionListener(@Nullable CreateTransactionViewModel.CreateTransactionListener listener) {
        createTransactionListener = listener;
    }

    @Nullable
    public CreateTransactionViewModel.CreateTransactionListener getCreateTransactionListener() {
        return createTransactionListener;
    }

    /**
     * With auto-sync on, queued changes are sent as they come (items wait their turn); with it off,
     * they stay pending until synced by hand.
     */
    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
        SyncQueueRunner.updateAllItemsStatus(autoSync);
        if (autoSync) {
            SyncQueueRunner.sync();
        }
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    /**
     * With this on, auto-sync runs only over Wi-Fi.
     */
    public void setSyncOnWifiOnly(boolean syncOnWifiOnly) {
        this.syncOnWifiOnly = syncOnWifiOnly;
    }

    public boolean isSyncOnWifiOnly() {
        return syncOnWifiOnly;
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    /**
     * No extra key is configured, so the local stores use their built-in key alone.
     */
    @Nullable
    public String getEncryptionKey() {
        return null;
    }

    public boolean isRestrictedEnvironmentForEventLogging() {
        return false;
    }

    @Nullable
    public Tracker getGATracker() {
        if (gaTracker == null) {
            gaTracker = new Tracker();
        }
        return gaTracker;
    }

    // User

    public void login(String email, String password, AuthenticationListener listener) {
        UserViewModel.login(email, password, listener);
    }

    public void reloadUserData(UserInfoListener listener) {
        UserViewModel.reloadUserData(listener);
    }

    /**
     * The user stored at the last online login, or null when nobody has logged in.
     */
    @Nullable
    public User getCachedUserInfo() {
        Identity identity = Identity.getIdentity();
        return identity == null ? null : identity.getUser();
    }

    public void updateCurrentUserInfo(User user, final UpdateUserInfoListener listener) {
        UserViewModel.updateUserInfo(user, listener == null ? null : new UpdateUserInfoListener() {
            @Override
            public void userInfoUpdateSucceeded() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.userInfoUpdateSucceeded();
                    }
                });
            }

            @Override
            public void userInfoUpdateFailed(final Error error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.userInfoUpdateFailed(error);
                    }
                });
            }
        });
    }

    public void updatePassword(String currentPassword, String newPassword, UpdatePasswordListener listener) {
        UserViewModel.changePassword(currentPassword, newPassword, listener);
    }

    // Transactions

    public void transactionsActivityOverview(final TransactionsOverviewListener listener) {
        TransactionViewModel.transactionsActivityOverview(listener == null ? null : new TransactionsOverviewListener() {
            @Override
            public void transactionsOverviewFetchSucceeded(final TransactionsOverview overview) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.transactionsOverviewFetchSucceeded(overview);
                    }
                });
            }

            @Override
            public void transactionsOverviewFetchFailed(final Error error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.transactionsOverviewFetchFailed(error);
                    }
                });
            }
        });
    }

    /**
     * Lists one page of transactions from the server.
     *
     * @param from     0-based index of the first transaction wanted.
     * @param pageSize Number of transactions wanted.
     */
    public void getTransactionList(Transaction.TransactionFilter filter, int from, int pageSize, final TransactionListListener listener) {
        TransactionViewModel.getTransactionList(filter, null, from, pageSize, false, listener == null ? null : new TransactionListListener() {
            @Override
            public void downloadTransactionListSucceeded(final Transaction.TransactionFilter filter, final int pageNumber, final ArrayList<Transaction> transactionList, final int totalCount) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.downloadTransactionListSucceeded(filter, pageNumber, transactionList, totalCount);
                    }
                });
            }

            @Override
            public void downloadTransactionListFailed(final Error error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.downloadTransactionListFailed(error);
                    }
                });
            }
        });
    }

    /**
     * The locally stored copy of a transaction, or null when there is none.
     */
    @Nullable
    public Transaction getCachedTransactionInfo(String transactionId) {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = TransactionViewModel.getLocalTransactionObj(transactionId);
        return transaction == null ? null : transaction.getSimpleTransaction();
    }

    /**
     * True when a copy of the transaction is stored locally, so it can be opened offline.
     */
    public boolean isTransactionPreFetched(String transactionId) {
        return TransactionViewModel.getLocalTransactionObj(transactionId) != null;
    }

    /**
     * Fetches the transaction with its documents and opens it in the SDK's signing screen, started
     * from the root activity. The listener hears transactionStartedSuccessfully or
     * transactionStartFailed.
     *
     * @param transactionId ID of the transaction to open.
     * @param flag          Passed by the callers; the SDK does not read it.
     */
    public void startTransactionWithId(final String transactionId, boolean flag) {
        TransactionViewModel.getTransaction(transactionId, true, new TransactionViewModel.TransactionFetchListener() {
            @Override
            public void transactionFetched(@Nullable final com.renbedex.sdk.ui.models.Transaction result, @Nullable final Error error) {
                // Downloads report on a worker thread, so the screen is started from the main one.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            reportTransactionStartFailed(transactionId, error);
                            return;
                        }
                        Activity rootActivity = getRootActivity();
                        if (rootActivity == null) {
                            reportTransactionStartFailed(transactionId, rootActivityMissingError());
                            return;
                        }
                        MainActivity.transaction = result;
                        rootActivity.startActivity(new Intent(rootActivity, MainActivity.class));
                        if (listener != null) {
                            listener.transactionStartedSuccessfully(transactionId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the SDK's create-transaction screen from the root activity; the screen creates the new
     * draft itself once it has a name. The listener hears transactionStartedSuccessfully or
     * transactionStartFailed, with a null transaction id.
     */
    public void createNewTransactionUsingSdkUserInterface() {
        Activity rootActivity = getRootActivity();
        if (rootActivity == null) {
            reportTransactionStartFailed(null, rootActivityMissingError());
            return;
        }
        CreateTransactionActivity.transaction = null;
        CreateTransactionActivity.isInEditMode = false;
        rootActivity.startActivity(new Intent(rootActivity, CreateTransactionActivity.class));
        if (listener != null) {
            listener.transactionStartedSuccessfully(null);
        }
    }

    /**
     * Queues the deletion on the server and trashes or removes the local copy, then tells the
     * listener.
     *
     * @param transactionName Shown in the sync queue while the deletion waits.
     */
    public void deleteTransaction(String transactionId, boolean permanently, String transactionName) {
        TransactionViewModel.deleteTransaction(transactionId, permanently, transactionName);
        if (listener != null) {
            listener.didDeleteTransaction(transactionId, permanently);
        }
    }

    // Templates

    public void getTemplateList(Template.TemplateFilter filter, int from, int size, final TemplateListListener listener) {
        TemplateViewModel.getTemplateList(filter, null, from, size, listener == null ? null : new TemplateListListener() {
            @Override
            public void downloadingTemplateListSucceeded(final Template.TemplateFilter filter, final int pageNumber, final ArrayList<Template> templateList, final int templateCount) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.downloadingTemplateListSucceeded(filter, pageNumber, templateList, templateCount);
                    }
                });
            }

            @Override
            public void downloadingTemplateListFailed(final Error error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.downloadingTemplateListFailed(error);
                    }
                });
            }
        });
    }

    /**
     * Stores the template and its documents locally for offline use. A freshly downloaded copy is
     * stamped with the time it was stored.
     */
    public void downloadTemplateWithId(final String templateId, final TemplateDownloadListener listener) {
        TransactionViewModel.getTransaction(templateId, true, new TransactionViewModel.TransactionFetchListener() {
            @Override
            public void transactionFetched(@Nullable final com.renbedex.sdk.ui.models.Transaction result, @Nullable final Error error) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        com.renbedex.sdk.backend.datastore.esl.Transaction template = result == null ? null : TransactionViewModel.getLocalTransactionObj(templateId);
                        if (template == null) {
                            if (listener != null) {
                                listener.downloadTemplateFailed(templateId, error == null ? Error.unknownError : error);
                            }
                            return;
                        }
                        if (template.getLastLocalUpdate() == null) {
                            PersistentDataManager.getInstance().beginTransaction();
                            template.setLastLocalUpdate(new Date());
                            PersistentDataManager.getInstance().commitTransaction();
                        }
                        if (listener != null) {
                            listener.downloadTemplateSucceeded(template.getSimpleTemplate(false));
                        }
                    }
                });
            }
        });
    }

    public void clearTemplateFromCache(String templateId) {
        TransactionViewModel.clearLocalTransactionData(templateId);
    }

    // Groups

    /**
     * Loads the groups the current user can send to into Group.getUserGroups, then runs the
     * completion on the main thread (also when loading failed).
     */
    public void getAllGroupsForCurrentUser(@Nullable final Runnable completion) {
        APICall.execute(APICall.PATH_GROUPS, APICall.Method.GET, null, null, new APICall.APICallListener() {
            @Override
            public void requestSucceeded(Object object) {
                Map data = (Map) object;
                List results = data == null ? null : (List) data.get("results");
                Identity identity = Identity.getIdentity();
                String userEmail = identity == null ? null : identity.getEmail();

                List<Group> groups = new ArrayList<>();
                if (results != null) {
                    for (Object result : results) {
                        Map group = (Map) result;
                        // The current user may sign for a group when listed among its members.
                        boolean isMember = false;
                        List members = (List) group.get("members");
                        if (members != null && userEmail != null) {
                            for (Object member : members) {
                                if (userEmail.equalsIgnoreCase((String) ((Map) member).get("email"))) {
                                    isMember = true;
                                }
                            }
                        }
                        groups.add(new Group((String) group.get("id"), (String) group.get("name"), (String) group.get("email"), isMember));
                    }
                }
                Group.setUserGroups(groups);
                runOnMain(completion);
            }

            @Override
            public void requestFailed(Error error) {
                Log.e(TAG, "Groups not loaded: " + error);
                runOnMain(completion);
            }
        });
    }

    public void clearListOfGroups() {
        Group.setUserGroups(null);
    }

    // Helpers

    @Nullable
    private Activity getRootActivity() {
        return rootActivityProvider == null ? null : rootActivityProvider.getRootActivityForSdkUserInterface();
    }

    private static Error rootActivityMissingError() {
        return new Error(Error.ROOT_ACTIVITY_NOT_PROVIDED_ERROR, "SDKConfig.RootActivity.missing.error",
                "No root activity to start the SDK's screens from. Please consider setting one using RenbeDex.setRootActivityProvider(RenbeDexRootActivityProvider provider)");
    }

    private void reportTransactionStartFailed(@Nullable String transactionId, @Nullable Error error) {
        if (listener != null) {
            listener.transactionStartFailed(transactionId, error);
        }
    }

    private static void runOnMain(@Nullable final Runnable runnable) {
        if (runnable == null) return;
        Util.runOnMainThread(new Util.MainThreadListener() {
            @Override
            public void executeOnMainThread() {
                runnable.run();
            }
        });
    }

    // Listeners

    /**
     * Listener for updateCurrentUserInfo.
     */
    @Keep
    public interface UpdateUserInfoListener {
        void userInfoUpdateSucceeded();

        void userInfoUpdateFailed(Error error);
    }

    /**
     * Listener for updatePassword.
     */
    @Keep
    public interface UpdatePasswordListener {
        void passwordUpdateSucceeded();

        void passwordUpdateFailed(Error error);
    }

    /**
     * Listener for transactionsActivityOverview.
     */
    @Keep
    public interface TransactionsOverviewListener {
        void transactionsOverviewFetchSucceeded(TransactionsOverview overview);

        void transactionsOverviewFetchFailed(Error error);
    }
}
