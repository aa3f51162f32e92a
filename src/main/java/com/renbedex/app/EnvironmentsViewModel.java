package com.renbedex.app;

import android.support.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbedex.app.utility.FirebaseConfigManager;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The server instances a user can log in to. Each Remote Config region value (keys us, ca, au, eu)
 * lists that region's server addresses, separated by spaces or commas; an address containing
 * "sandbox" belongs to the sandbox (the SDK's own rule, APICall.isSandbox), the others to
 * production, and the first of each kind is the region's server. A scan keeps the environments
 * whose server answers. The selected environment is stored, and its address is handed to the SDK.
 */
public class EnvironmentsViewModel {

    private static final String CURRENT_ENVIRONMENT_KEY = "com.renbeDex.android.app.EnvironmentsViewModel.currentEnvironment.key";
    private static final String[] REGION_KEYS = {
            FirebaseConfigManager.ENVIRONMENT_US_KEY,
            FirebaseConfigManager.ENVIRONMENT_CA_KEY,
            FirebaseConfigManager.ENVIRONMENT_AU_KEY,
            FirebaseConfigManager.ENVIRONMENT_EU_KEY
    };
    private static final int PROBE_TIMEOUT_MILLISECONDS = 5000;

    /**
     * Result of the last scan; null before the first one ends.
     */
    @Nullable private static volatile ArrayList<Environment> environments;

    public static String getTermsAndConditions() {
        return RenbeDex.getApplicationContext().getResources().getString(R.string.url_termsAndConditions);
    }

    public static String getPrivacyPolicy() {
        return RenbeDex.getApplicationContext().getResources().getString(R.string.url_privacyPolicy);
    }

    @Nullable
    public static Environment getCurrentEnvironment() {
        return (Environment) ObjectPersistentManager.getObject(CURRENT_ENVIRONMENT_KEY);
    }

    public static boolean isSandBox() {
        Environment environment = getCurrentEnvironment();
        return environment != null && environment.isSandbox();
    }

    /**
     * Whether the selected server runs release 10.13, which has no in-app plan upgrades. Remote
     * Config names no server release, so no environment built from it is on 10.13.
     */
    public static boolean is10_13() {
        return false;
    }

    @Nullable
    public static ArrayList<Environment> getEnvironments() {
        return environments;
    }

    /**
     * Selects the environment at this position of getEnvironments(), keeps it for later launches
     * and points the SDK at its server. A position outside the list is ignored.
     */
    public static void selectEnvironment(int index) {
        ArrayList<Environment> list = environments;
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        Environment environment = list.get(index);
        ObjectPersistentManager.storeObject(environment, CURRENT_ENVIRONMENT_KEY);
        RenbeDex.getInstance().setServerAddress(environment.getServerURL());
    }

    /**
     * Builds the production or sandbox environments from Remote Config, asks each server at once
     * on background threads, keeps those that answer (in region order) and then tells the notifier,
     * off the main thread.
     */
    public static void scanAllEnvironments(final CompletionNotifier notifier, final boolean sandbox) {
        final List<Environment> candidates = environmentsFromRemoteConfig(sandbox);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, candidates.size()));
                List<Future<Boolean>> answers = new ArrayList<>();
                for (final Environment environment : candidates) {
                    answers.add(pool.submit(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return serverAnswers(environment.getServerURL());
                        }
                    }));
                }

                ArrayList<Environment> found = new ArrayList<>();
                for (int i = 0; i < candidates.size(); i++) {
                    try {
                        if (answers.get(i).get()) {
                            found.add(candidates.get(i));
                        }
                    } catch (Exception ignored) {
                        // An interrupted probe counts as no answer.
                    }
                }
                pool.shutdown();

                environments = found;
                if (notifier != null) {
                    notifier.onCompletion();
                }
            }
        }, "EnvironmentsScan").start();
    }

    private static List<Environment> environmentsFromRemoteConfig(boolean sandbox) {
        List<Environment> list = new ArrayList<>();
        for (String region : REGION_KEYS) {
            String value = FirebaseConfigManager.getSharedInstance().getStringValueForKey(region);
            if (value == null) {
                // Not applied yet (no fetch in this process): the active or default value.
                value = FirebaseRemoteConfig.getInstance().getString(region);
            }

            List<String> urls = new ArrayList<>();
            for (String url : value.trim().split("[\\s,]+")) {
                if (!url.isEmpty() && url.contains("sandbox") == sandbox) {
                    urls.add(url);
                }
            }
            if (!urls.isEmpty()) {
                list.add(new Environment(region.toUpperCase(Locale.US), sandbox, urls,
                        getTermsAndConditions(), getPrivacyPolicy()));
            }
        }
        return list;
    }

    /**
     * True when an HTTP server answers at this address, whatever its status code.
     */
    private static boolean serverAnswers(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PROBE_TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(PROBE_TIMEOUT_MILLISECONDS);
            connection.getResponseCode();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
