package com.renbedex.sdk;

import android.support.annotation.Keep;

import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Error;

/**
 * Listener interface for template download request.
 *
 */
@Keep
public interface TemplateDownloadListener {
    /**
     * This callback will trigger on successful downloading of the template.
     * @param template Downloaded template properties
     */
    void downloadTemplateSucceeded(Template template);

    /**
     * This callback will trigger on failed attempt of the template download.
     * @param templateId ID of the template whose process of downloading has failed
     * @param error Error object containing error code and message on why the process of downloading template has failed
     */
    void downloadTemplateFailed(String templateId, Error error);
}
