package com.renbedex.sdk.ui.activities_sdk.document_visibility;

import android.support.annotation.Keep;

/**
 * Content manager of the document list in DocumentVisibilityView. The view only declares it:
 * nothing in the SDK creates one or hands the view a transaction, so it has no members yet.
 */
@Keep
class DocumentVisibilityAdapter {
}
