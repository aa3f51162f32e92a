package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.R;
import com.renbedex.sdk.TemplateListListener;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ViewModel class for the template list.
 */
@Keep
public class TemplateViewModel {
    /**
     * All available template filters.
     */
    public static final Template.TemplateFilter[] filters =
            new Template.TemplateFilter[]{Template.TemplateFilter.ALL_TEMPLATES,
                    Template.TemplateFilter.MY_TEMPLATES,
                    Template.TemplateFilter.OFFLINE_TEMPLATES};

    /**
     * Fetches a list of available templates of a certain filter type, within a given page bracket, related
     * to a given search phrase.
     * <p>
     * After completion, if successful, {@link TemplateListListener#downloadingTemplateListSucceeded(
     *Template.TemplateFilter, int, List, int)} will be called. Otherwise, {@link TemplateListListener#
     * downloadingTemplateListFailed(Error)} will get called.
     *
     * @param templateFilter The filter type to use.
     * @param searchText     The search phrase to use when searching, or null if none.
     * @param offset         0-based index of first wanted template in the list.
     * @param size           Page size not to be exceeded.
     * @param listener       The {@link TemplateListListener} that will get called.
     */
    public static void getTemplateList(final Template.TemplateFilter templateFilter, @Nullable final String searchText,
                                       final int offset, final int size, final TemplateListListener listener) {
        // check for offline templates
        if (templateFilter == Template.TemplateFilter.OFFLINE_TEMPLATES) {
            // compose criteria
            final String fetchCriteria = "type == TEMPLATE";

            // get data from DB
            List<Transaction> offlineTemplates = (List<Transaction>) PersistentDataManager.getInstance().
                    fetchObjects(Transaction.class, fetchCriteria, "updated DESC");

            // send data back to listener
            ArrayList<Template> simpleTemplates = new ArrayList<>();
            // Stored templates come back newest first; offset and size are ignored, so every
            // stored template is returned in one batch.
            for (Transaction transaction : offlineTemplates) {
                final Template simpleTemplate = transaction.getSimpleTemplate(false);
                simpleTemplates.add(simpleTemplate);
            }
            if (listener != null) {
                // The reported offset is always 0 and the count is the full stored list size,
                // because the whole list is sent at once.
                listener.downloadingTemplateListSucceeded(templateFilter, 0, simpleTemplates,
                        offlineTemplates.size());
            }

            return;
        }

        // check connection status
        if (!Reachability.getSharedInstance().isConnected()) {
            // Without a connection this fails with -1004 before any request is built.
            if (listener != null) {
                listener.downloadingTemplateListFailed(
                        new Error(Error.NETWORK_DISCONNECTED,
                                "transactionFetcher.network.error",
                                "Can not fetch template list while offline"));
            }
            return;
        }

        // determine search visibility type
        final String visibility;
        // OFFLINE_TEMPLATES has already returned above, so only the server-backed filters are
        // mapped here. A null filter throws at this switch.
        switch (templateFilter) {
            case ALL_TEMPLATES:
                visibility = "ACCOUNT";
                break;

            case MY_TEMPLATES:
                // No visibility value means the visibility parameter is left out of the query
                // entirely.
                visibility = null;
                break;

            default:
                // Any filter other than ALL_TEMPLATES or MY_TEMPLATES fails with -10001 and makes
                // no request.
                if (listener != null) {
                    listener.downloadingTemplateListFailed(
                            new Error(Error.TRANSACTION_TYPE_NOT_SUPPORTED, "templateFilter.not.supported.error",
                                    "Template filter not supported for fetching templates list."));
                }
                return;
        }

        // compose visibility parameter

        final String packageVisibility_param = visibility == null ? "" : "&visibility=" + visibility;

        // compose search parameter
        final String packageSearch_param = "search=" + (searchText == null ? "" : searchText);

        // compose page parameter
        final int from = offset + 1;
        // The range is built from a 0-based offset as from/to bounds; for example, offset 0 and
        // size 20 give from=1&to=20, and offset 20 gives from=21&to=40.
        final int to = offset + size;
        final String packagePage_param = "from=" + from + "&to=" + to;

        // compose order parameter
        final String packageOrder_param = "dir=desc&sort=updated";

        // compose status parameter
        final String status = null; // add an appropriate status param if needed
        final String packageStatus_param = status == null ? "" : "&status=" + status;

        // compose type parameter
        final String packageType_param = "&type=template";

        // make API call
        APICall.execute("/api/packages?" + packageSearch_param + "&" + packagePage_param + "&" +
                packageOrder_param + packageStatus_param + packageType_param + packageVisibility_param,
                APICall.Method.GET, null, null, Map.class, new APICall.APICallListener() {
                    @Override
                    public void requestSucceeded(Object object) {
                        // compose success block that will get called by APICall

                        Map<String, Object> map = (Map<String, Object>) object;
                        // "count" is read as a Double and narrowed to int; if the response has no
                        // count, unboxing throws.
                        final List<Transaction> templates = new ArrayList<>();
                        // parsing results
                        int count = (int) (double) (Double) map.get("count");
                        // When "results" is missing, an empty list is delivered but the server
                        // count is still reported.
                        ArrayList<Map<String, Object>> arrayOfMaps =
                                (ArrayList<Map<String, Object>>) map.get("results");
                        if (arrayOfMaps != null) {
                            for (Map<String, Object> template : arrayOfMaps) {
                                // check if senderVisible is false so later to hide sender info
                                Map<String, Object> data = (Map<String, Object>) template.get("data");
                                if (data != null) {
                                    Boolean senderVisible = (Boolean) data.get("senderVisible");
                                    if (senderVisible != null && !senderVisible) {
                                        // Only a false senderVisible adds an entry, and nothing in
                                        // this class removes one, so the flag stays for that id
                                        // across later fetches.
                                        hideSender.put((String) template.get("id"), true);
                                    }
                                }

                                // prefer the locally stored transaction if there is one
                                Transaction tentativeTransaction = (Transaction) Util.convertObject(template,
                                        Transaction.class);
                                // The parsed server copy is used only for its id when a local
                                // transaction exists, so stored data wins over the fetched data.
                                Transaction transaction = PersistentDataManager.getInstance().getTransaction(
                                        tentativeTransaction.getId());
                                if (transaction != null) {
                                    templates.add(transaction);
                                } else {
                                    templates.add(tentativeTransaction);
                                }
                            }
                        }

                        // send results to listener
                        final int finalCount = count;
                        // Conversion to Template only happens when someone is listening.
                        if (listener != null) {
                            ArrayList<Template> simpleTemplates = new ArrayList<>();
                            for (Transaction transaction : templates) {
                                final Template simpleTemplate = transaction.getSimpleTemplate(false);
                                simpleTemplates.add(simpleTemplate);
                            }
                            // The requested offset is echoed back so the caller can place this
                            // page in its list.
                            listener.downloadingTemplateListSucceeded(templateFilter, offset, simpleTemplates,
                                    finalCount);
                        }
                    }

                    @Override
                    public void requestFailed(Error error) {
                        // if failed
                        if (listener != null) {
                            listener.downloadingTemplateListFailed(error);
                        }
                    }
                });
    }

    /**
     * The ID of the resource for the background color that should be used when a template filter is selected
     * in the filter list.
     *
     * @param templateFilter The template filter
     * @return The ID of the corresponding background color in resources.
     */
    public static int backgroundColorForTemplateFilter(Template.TemplateFilter templateFilter) {
        // Any filter not listed falls back to the shared color. A null filter throws at this
        // switch.
        switch (templateFilter) {

            case ALL_TEMPLATES:
                return R.color.templates_all;

            case MY_TEMPLATES:
                return R.color.templates_mine;

            case OFFLINE_TEMPLATES:
                return R.color.templates_offline;

            default:
                return R.color.templates_shared;
        }
    }

    /**
     * This is static, so flags set by one fetch are visible to every caller.
     */
    private static Map<String, Boolean> hideSender = new HashMap<>();

    /**
     * Unknown ids, and ids never flagged by a fetch, return false.
     */
    protected static boolean hideSender(String id) {
        Boolean visibility = hideSender.get(id);
        return visibility != null && visibility;
    }

}
