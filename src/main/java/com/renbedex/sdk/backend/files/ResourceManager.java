/*
 * Lays out app-private files under filesDir/transactions, where each transaction gets its own
 * folder named by a short number. The id-to-number mapping is a static HashMap, serialized to
 * transactionsFoldersMap.bin. It is loaded lazily on the first folder lookup, and on its first
 * creation folders named by the older id hash are moved into the numbered layout. Paths for
 * documents, thumbnails, recorder snapshots and the evidence summary are all built from
 * localTransactionPath. That call creates the folder and, for an unseen id, allocates and saves a
 * new number. Deletion helpers remove directory trees depth-first.
 */
package com.renbedex.sdk.backend.files;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@Keep
public class ResourceManager {

    /**
     * Empties the transactions folder, including the map file and the consent PDF, but keeps the
     * folder itself. The in-memory map stays loaded, so the next new id rewrites the map file from
     * it.
     */
    public static void dropAllTransactionsFiles() {
        File file = new File(localTransactionsPath());
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                deleteFile(file1);
            }
        }
    }

    public static void deleteFilesForTransactionWithId(String transactionId) {
        deleteFolder(localTransactionPath(transactionId));
    }

    public static void deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            deleteFile(folder);
        }
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                deleteFile(file1);
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * Paths that do not exist are ignored.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            deleteFile(file);
        }
    }

    /**
     * Maps transaction id to folder number. The reserved key LATEST_FOLDER_INDEX holds the last
     * number handed out. The field is null until loadFoldersMap runs.
     */
    private static Map<String, Short> transactionsFoldersMap;
    private static final String LATEST_FOLDER_INDEX = "LATEST_FOLDER_INDEX";

    /**
     * Returns the stored number, or allocates the next one. For example, with LATEST_FOLDER_INDEX
     * at 4, an unseen id gets 5, both entries become 5 and the map is saved. A missing latest key
     * counts as 0. The short cast wraps, so after 32767 the next number is -32768. A failed save
     * is only printed, and the new entry stays in memory.
     */
    private static Short newTransactionFolderName(String transactionId) {
        if (transactionId == null) {
            return null;
        }

        if (transactionsFoldersMap == null) {
            loadFoldersMap();
        }

        Short folderName = transactionsFoldersMap.get(transactionId);

        if (folderName == null) {
            Short storedFolderIndex = transactionsFoldersMap.get(LATEST_FOLDER_INDEX);
            short lastFolderIndex = storedFolderIndex != null ? storedFolderIndex : 0;
            short newIndex = (short) (lastFolderIndex + 1);
            transactionsFoldersMap.put(LATEST_FOLDER_INDEX, newIndex);
            folderName = newIndex;
            transactionsFoldersMap.put(transactionId, newIndex);

            try {
                saveMap();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return folderName;
    }

    /**
     * Older layout: the folder is the decimal absolute value of the id's String.hashCode, or ""
     * for a null id.
     */
    private static String oldTransactionFolderName(String transactionId) {
        String ret = "";
        if (transactionId == null) {
            return ret;
        }

        ret += Math.abs(transactionId.hashCode());

        return ret;
    }

    public static String localDocumentPath(String transactionId, String pdfName) {
        return localTransactionPath(transactionId) + pdfName + ".pdf";
    }

    /**
     * Returns null when no consent file has been saved; localConsentSavePath gives the path
     * whether or not the file exists.
     */
    public static String localConsentPath() {

        String documentPath = localConsentSavePath();

        File file = new File(documentPath);
        if (!file.exists()) {
            return null;
        }

        return documentPath;
    }

    public static String localConsentSavePath() {
        return localTransactionsPath() + "/localConsent.pdf";
    }

    /**
     * mkdir creates only one level, which is enough here because filesDir already exists.
     */
    public static String temporaryPath() {
        String path = localTransactionsPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }

    public static String tempImagePath() {
        String dirPath = RenbeDex.getApplicationContext().getFilesDir().toString() + "/tempImageDir";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }

        try {
            // Creates a file with a random name in the directory and deletes it at once. The path
            // returned below is always the same fixed temp.png.
            File.createTempFile("temp", ".png", file).delete();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dirPath + "/temp.png";
    }

    /**
     * Goes through tempImagePath, which recreates the directory before the file is deleted, so the
     * directory remains afterwards.
     */
    public static void cleanupTempImagePath() {
        deleteFile(tempImagePath());
    }


    public static String oldLocalTransactionPath(String transactionId) {
        String folderName = oldTransactionFolderName(transactionId);
        String path = localTransactionsPath() + "/" + folderName + "/";

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        return path;
    }

    /**
     * The result ends with "/" so callers can append file names directly, for example
     * ".../files/transactions/5/". A null id maps to a null number, which string concatenation
     * turns into a folder named "null".
     */
    public static String localTransactionPath(String transactionId) {
        Short folderName = newTransactionFolderName(transactionId);

        String path = localTransactionsPath() + "/" + folderName + "/";

        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        return path;
    }

    private static String localTransactionsPath() {
        return RenbeDex.getApplicationContext().getFilesDir().toString() + "/" + transactionsFolderName();
    }

    public static String localThumbnailsPath(String transactionId) {
        return localTransactionPath(transactionId) + localThumbnailsFolderName();
    }

    public static String localThumbnailsFolderName() {
        return "thumbnails";
    }

    private static String transactionsFolderName() {
        return "transactions";
    }

    // Creates the recorder folder and returns its path relative to the transaction folder
    public static String recorderFolderPath(String transactionId) {
        String path = localTransactionPath(transactionId) + "recorder";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        return "recorder";
    }

    /**
     * Relative to the transaction folder, like recorderFolderPath, giving "recorder/<unique
     * id>.jpg"; TransactionUpdateAction.getFullSnapshotPath joins it back.
     */
    public static String snapshotPathForAction(String transactionId) {
        return recorderFolderPath(transactionId) + "/" + Util.generateUniqueId() + ".jpg";
    }

    /**
     * The file name joins page id, leaving payload, entering payload and an optional subflow index
     * with "_|_". For example, "p1", "a", "b" and 2 give "recorder/p1_|_a_|_b_|_2.jpg", and with
     * no index "recorder/p1_|_a_|_b.jpg". Returns null when that snapshot already exists, so the
     * same navigation is not captured twice.
     */
    public static String snapshotPathForNavigationIfNotExist(String pageId, String transactionId, String leavingPayLoad, String enteringPayload, @Nullable Integer subflowIndex) {
        //check if payload and page snapshot already exist
        String basePath = recorderFolderPath(transactionId);

        String path = basePath + "/" + pageId + "_|_" + leavingPayLoad + "_|_" + enteringPayload + (subflowIndex != null ? "_|_" + subflowIndex.toString() : "") + ".jpg";
        File file = new File(localTransactionPath(transactionId) + path);
        if (file.exists()) {
            return null;
        }

        return path;
    }

    public static String evidenceSummaryPath(String transactionId) {
        return localTransactionPath(transactionId) + "evidenceSummary.pdf";
    }

    /**
     * Checks only that the file exists, not its contents.
     */
    public static boolean isEvidenceSummaryAlreadyDownloaded(String transactionId) {
        String path = evidenceSummaryPath(transactionId);
        File file = new File(path);
        return file.exists();
    }


    /**
     * Points the new id at the old id's folder number, allocating one if the old id had none. The
     * old entry is kept, so both ids resolve to the same folder. For a non-null old id,
     * newTransactionFolderName loads the map before the put.
     */
    public static void updateFolderReffernce(String oldTransactionId, String newTransactionId) {
        Short folerIndex = newTransactionFolderName(oldTransactionId);
        transactionsFoldersMap.put(newTransactionId, folerIndex);
        try {
            saveMap();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both folders are resolved, and created if needed, before copying. copyDirectory merges into
     * the target, and failures are only printed.
     */
    public static void copyTransactionFiles(String fromTransactionId, String toTransactionId) {
        String fromFolderPath = localTransactionPath(fromTransactionId);
        String toFolderPath = localTransactionPath(toTransactionId);

        File from = new File(fromFolderPath);
        File to = new File(toFolderPath);
        try {
            FileUtils.copyDirectory(from, to);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the URL has no extension or Android knows no MIME type for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * On first run this creates an empty map file, seeds the map with LATEST_FOLDER_INDEX 0,
     * migrates old folders, saves, and then reads back the file just written. If creating the file
     * fails, the map is empty without the latest key, so numbering still starts at 1. Any read
     * failure also leaves an empty map.
     */
    public static void loadFoldersMap() {


        String dirPath = ResourceManager.localTransactionsPath();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        String mapPath = dirPath + "/transactionsFoldersMap.bin";


        File mapFile = new File(mapPath);
        if (!mapFile.exists()) {
            try {
                mapFile.createNewFile();
                // The map is assigned before migrateOldFolders because its localTransactionPath
                // calls need a non-null map. Without it they would re-enter loadFoldersMap.
                transactionsFoldersMap = new HashMap<>();
                transactionsFoldersMap.put(LATEST_FOLDER_INDEX, (short) 0);

                migrateOldFolders();
                saveMap();
            } catch (IOException e) {
                e.printStackTrace();
                transactionsFoldersMap = new HashMap<>();
                return;
            }
        }


        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mapFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Reads back the HashMap written by saveMap.
            transactionsFoldersMap = (HashMap<String, Short>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            transactionsFoldersMap = new HashMap<>();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Overwrites the whole file with the current map. It throws on failure, and every caller only
     * prints the error.
     */
    private static void saveMap() throws IOException {

        String dirPath = localTransactionsPath();
        String mapPath = dirPath + "/transactionsFoldersMap.bin";
        FileOutputStream fos = new FileOutputStream(new File(mapPath));
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(transactionsFoldersMap);
        oos.close();
        fos.close();
    }


    private static void migrateOldFolders() {
        // Fetches every stored transaction whose id is not empty.
        List<Transaction> transactions = (List<Transaction>) (List) PersistentDataManager.getInstance().fetchObjects(Transaction.class, "id != \"\"");
        for (Transaction transaction : transactions) {
            String transactionId = transaction.getId();
            String oldPath = ResourceManager.oldLocalTransactionPath(transactionId);
            File oldFolder = new File(oldPath);
            if (oldFolder.exists()) {
                // localTransactionPath allocates the numbered folder and creates it before the
                // rename moves the old hash-named folder onto it.
                oldFolder.renameTo(new File(ResourceManager.localTransactionPath(transactionId)));
            }

        }
    }

}
