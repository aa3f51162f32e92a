package com.renbedex.sdk.app_view_model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.backend.sync.SyncProcessHandler;
import com.renbedex.sdk.backend.sync.SyncQueueHandler;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.ui.models.Transaction;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton that decides when evidence screenshots are taken and where they are
 * stored.
 */
public class EvidenceViewModel {
    private static EvidenceViewModel instance;

    public enum EvidenceType {
        INTERACTION_WITH_FIELD,
        BROWSING_DOCUMENTS,
        BROWSING_CONSENT,
        SHOW_AFFIDAVIT_DIALOG_1,
        SHOW_AFFIDAVIT_DIALOG_2,
        OPT_OUT,
        TRANSACTION_UPDATE_ACTION
    }

    public static EvidenceViewModel getInstance() {
        if (instance == null)
            instance = new EvidenceViewModel();
        return instance;
    }

    public static final String SNAPSHOT_PATH_KEY = "SNAPSHOT_PATH_KEY";

    private void sendSnapshotBroadcast(String pathOfSnapshot) {
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put(SNAPSHOT_PATH_KEY, pathOfSnapshot);
        Broadcaster.broadcast("com.renbedex.sdk.TakeSnapshot", userInfo);
    }

    public void recordForAction(SyncProcessHandler.LogicIdentifier identifier, String transactionId, String signerId, String requestPath) {

        // Only these four sync actions produce a screenshot. Any other identifier, or a null
        // signerId, is ignored.
        SyncProcessHandler.LogicIdentifier[] targetIdentifiers = new SyncProcessHandler.LogicIdentifier[] {
                SyncProcessHandler.LogicIdentifier.FIELD_UPDATE_VALUE,
                SyncProcessHandler.LogicIdentifier.APPROVAL_ACCEPT,
                SyncProcessHandler.LogicIdentifier.DOCUMENT_CONFIRM,
                SyncProcessHandler.LogicIdentifier.EVIDENCE_UPLOAD
        };

        if (signerId == null || !Arrays.asList(targetIdentifiers).contains(identifier))
            return;

        // The snapshot is requested by broadcast. The receiver of "com.renbedex.sdk.TakeSnapshot"
        // reads the target path under SNAPSHOT_PATH_KEY.
        sendSnapshotBroadcast(getPathForSavingScreenshot(EvidenceType.TRANSACTION_UPDATE_ACTION, transactionId, signerId, null, null, null, requestPath));
    }

    /**
     * This method should be used to determine path which needs to be used for storing the screenshot trigger by broadcast "com.renbedex.sdk.TakeSnapshot"
     * and provide content for broadcast message. Screenshots are used to collect evidence of what exactly user was seeing during the interaction via app and can be customized depending
     * on their type.
     * @param evidenceType
     * @param transactionId
     * @param signerId
     * @param pageIndex optional page index for fields and page related actions
     * @param senderFieldType optional sender field type for navigation inside document broadcasts
     * @param transaction optional transaction for which screenshot is asked
     *
     * @return path to the destination folder where snapshot can be saved and null if screenshot is not needed.
     */
    @Nullable
    public String getPathForSavingScreenshot(EvidenceType evidenceType, String transactionId, String signerId,
                                             @Nullable Integer pageIndex,
                                             @Nullable String senderFieldType, @Nullable Transaction transaction, String requestPath) {

        // Screenshots are taken only in SIGNING display mode. When no transaction is given, this
        // check is skipped.
        if (transaction != null) {
            TransactionViewModel.DisplayMode displayMode = TransactionViewModel.getDisplayMode(transaction);
            if (!displayMode.equals(TransactionViewModel.DisplayMode.SIGNING))
                return null;
        }

        // INTERACTION_WITH_FIELD never produces a screenshot. All other listed types go on to path
        // creation.
        switch (evidenceType) {
            case INTERACTION_WITH_FIELD:
                return null;
            case BROWSING_DOCUMENTS:
                break;
            case BROWSING_CONSENT:
                break;
            case OPT_OUT:
                break;
            case SHOW_AFFIDAVIT_DIALOG_1:
                break;
            case SHOW_AFFIDAVIT_DIALOG_2:
                break;
            case TRANSACTION_UPDATE_ACTION:
                break;
            default:
                return null;
        }

        if (evidenceType == EvidenceType.TRANSACTION_UPDATE_ACTION) {
            // Each update action gets its own snapshot path. An evidence action is queued for it
            // before the path is returned.
            String path = ResourceManager.snapshotPathForAction(transactionId);
            new SyncQueueHandler().createEvidenceAction(path, transactionId, signerId, requestPath);

            // The result is the local transaction folder followed by the snapshot path.
            return ResourceManager.localTransactionPath(transactionId) + path;

        } else {
            // A null sender field type is treated as empty before it is passed on for path
            // building.
            if (senderFieldType == null)
                senderFieldType = "";

            // When no path comes back, no evidence action is queued.
            String path = ResourceManager.snapshotPathForNavigationIfNotExist(evidenceType.toString(), transactionId, signerId, senderFieldType, pageIndex);
            if (path != null)
                new SyncQueueHandler().createEvidenceAction(path, transactionId, signerId, requestPath);

            return path == null ? null : ResourceManager.localTransactionPath(transactionId) + path;
        }
    }

    /**
     * Builds a standalone HTML page with the image inlined as a data URI, so the page needs no
     * file reference.
     */
    public static String convertToHTML(String path) {
        String base64Image = convertToB64(path);
        return convertB64ToHTML(base64Image);
    }

    private static String convertToB64(String imagePath) {
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the file as JPEG at quality 100. Base64.DEFAULT inserts line breaks into the
        // output.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private static String convertB64ToHTML(String data) {
        return "<html><body><img alt=\"Embedded Image\" src=\"data:image/png;base64,"+data+"\"/></body></html>";
    }
}
