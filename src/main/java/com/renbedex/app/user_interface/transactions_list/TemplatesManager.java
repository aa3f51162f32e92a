/*
 * Static helpers that fetch template lists from the RenbeDex SDK. The last downloaded list for
 * each filter is kept in ObjectPersistentManager under TEMPLATE_STORE_KEY plus the filter's name.
 * getTemplates reports any cached list first, then asks the SDK. On success it overwrites that
 * filter's cache before forwarding the result; failures are forwarded unchanged. filters fixes the
 * order of the template filters shown in filter lists, and backgroundColorForTemplateFilter gives
 * each one's swatch colour.
 */
package com.renbedex.app.user_interface.transactions_list;

import com.renbedex.app.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.TemplateDownloadListener;
import com.renbedex.sdk.TemplateListListener;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.datamodel.manage.Template;

import java.util.ArrayList;

public class TemplatesManager {

    //region ================ Public fields ================

    public static Template.TemplateFilter[] filters = new Template.TemplateFilter[] {
            Template.TemplateFilter.ALL_TEMPLATES,
            Template.TemplateFilter.MY_TEMPLATES,
            Template.TemplateFilter.OFFLINE_TEMPLATES
    };

    //endregion


    //region ================ Private fields ================

    // A unique key prefix for storing templates
    private static String TEMPLATE_STORE_KEY = "com.renbeDex.android.app.templateStore.key.";

    //endregion


    //region ================ Public methods ================

    public static void getTemplates(final Template.TemplateFilter filter, int from, int maxResultCount, final TemplateListListener listener) {
        // A listener can be called twice: first with the cached list, passing 0 and -1 for the
        // counts, then with the network result.
        ArrayList<Template> cachedTemplates = cachedTemplates(filter);
        if ( listener != null && cachedTemplates != null ) {
            listener.downloadingTemplateListSucceeded(filter, 0, cachedTemplates, -1);
        }

        // The cache key ignores from, so a later page replaces the stored list. For example, a
        // call with from 20 overwrites the cached first page with the results starting at 20.
        RenbeDex.getInstance().getTemplateList(filter, from, maxResultCount, new TemplateListListener() {
            @Override
            public void downloadingTemplateListSucceeded(Template.TemplateFilter templateFilter, int maxResultCount,
                                                         ArrayList<Template> templateList, int totalCount) {
                // The requested filter, not the callback's templateFilter argument, chooses the
                // cache key.
                replaceExistingList(filter, templateList);
                if ( listener != null ) {
                    listener.downloadingTemplateListSucceeded(templateFilter, maxResultCount, templateList, totalCount);
                }
            }

            @Override
            public void downloadingTemplateListFailed(com.renbedex.sdk.utility.Error error) {
                if ( listener != null ) {
                    listener.downloadingTemplateListFailed(error);
                }
            }
        });
    }

    public static ArrayList<Template> cachedTemplates(Template.TemplateFilter filter) {
        // An unchecked cast of whatever was stored under this filter's key; getTemplates treats
        // null as no cache.
        return (ArrayList<Template>) ObjectPersistentManager.getObject(TEMPLATE_STORE_KEY + filter.toString());
    }

    public static void replaceExistingList(Template.TemplateFilter filter, ArrayList<Template> templates) {
        String key = TEMPLATE_STORE_KEY + filter.toString();
        // Deleting before storing leaves only the new list under the key.
        ObjectPersistentManager.deleteObject(key);
        ObjectPersistentManager.storeObject(templates, key);
    }


    /**
     * Clears all cached template lists.
     */
    public static void clearData() {
        // Only keys for the filters in this array are removed.
        for (Template.TemplateFilter filter: filters) {
            ObjectPersistentManager.deleteObject(TEMPLATE_STORE_KEY + filter.toString());
        }
    }

    public static void fetchTemplate(String templateID, TemplateDownloadListener listener) {
        RenbeDex.getInstance().downloadTemplateWithId(templateID, listener);
    }

    public static void clearLocalTemplate(Template template) {
        RenbeDex.getInstance().clearTemplateFromCache(template.getId());
        // The SDK cache entry is removed first, then the in-memory template is marked as cleared.
        template.markAsCleared();
    }

    //endregion

    public static int backgroundColorForTemplateFilter(Template.TemplateFilter templateFilter) {
        switch (templateFilter)
        {
            case ALL_TEMPLATES:
                return R.color.templates_all;

            case MY_TEMPLATES:
                return R.color.templates_mine;

            case OFFLINE_TEMPLATES:
                return R.color.templates_offline;

            default:
                // Any filter value not in the three cases above gets the shared-templates colour.
                return R.color.templates_shared;
        }
    }

}
