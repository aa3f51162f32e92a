package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Error;

import java.util.ArrayList;

/**
 * Listener interface for template list download request.
 *
 */
@Keep
public interface TemplateListListener {
    /**
     * This callback will trigger on successful downloading of the list of templates for a specific filter.
     * @param filter Used template filter
     * @param pageNumber Page of the downloaded list
     * @param templateList List of downloaded templates
     * @param templateCount Total number of available templates
     */
    void downloadingTemplateListSucceeded(Template.TemplateFilter filter, int pageNumber, ArrayList<Template> templateList, int templateCount);

    /**
     * This callback will trigger on failed attempt of downloading list of the templates for a specific filter.
     * @param error Error object containing error code and message on why the process of downloading template list has failed
     */
    void downloadingTemplateListFailed(Error error);
}
