/*
 * Downloads files from URLs to local paths and uploads local files to the server as
 * multipart/form-data POSTs, sending a session token as the RENBEDEX_SESSION_ID cookie. Downloads
 * go fetchFile → fetchFiles → a DownloadTask started on the main thread and run on AsyncTask's
 * thread pool, which reports to a FileDownloadAPIListener. Single-file uploads share
 * FileUploader.uploadFile: uploadFileAsync runs it as an AsyncTask and adapts its callbacks to
 * APICall.APICallListener, while uploadFileSync calls it on the current thread and returns the
 * Error. uploadTransactionAndFiles sends a payload with several files in one request and returns a
 * result map. On session errors each path refreshes a token through SessionViewModel and sends the
 * request again.
 */
package com.renbedex.sdk.backend.network;

import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import com.renbedex.sdk.app_view_model.SessionViewModel;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

@Keep
public class FileAPI {

    /**
     * Callback for fetchFiles, called from DownloadTask's background thread at most once per
     * batch: success after every file is written, or an error at the first file that fails; a
     * cancelled task calls neither.
     */
    @Keep
    public interface FileDownloadAPIListener {

        /**
         * The Error comes from the server response or, after a failed token refresh, from the
         * refresh map's "error" entry, which is null when that map holds no error.
         */
        void downloadFinishedWithError(@Nullable Error error);
        void downloadFinishedWithSuccess();

    }

    /**
     * Internal callback from FileUploader. The transactionId it receives is the id already
     * converted by getCurrentTransactionIdFromId, not the caller's raw id.
     */
    @Keep
    interface FileUploadAPIListener {

        void uploadTaskFinishedWithSuccess(String transactionId, String fileId);
        void uploadTaskFailed(String transactionId, String fileId, Error error);

    }

    /**
     * Wraps both arguments in one-element arrays, so index 0 pairs the URL with its destination
     * path.
     */
    public static void fetchFile(final String sourceUrl, final String destinationFilePath, final FileDownloadAPIListener listener) {
        String[] sourceUrlArray = {sourceUrl};
        String[] destinationFilePathArray = {destinationFilePath};
        fetchFiles(sourceUrlArray, destinationFilePathArray, listener);
    }

    // The download task is always started from the main thread
    public static void fetchFiles(final String[] sourceUrlArray, final String[] destinationFilePathArray, final FileDownloadAPIListener listener) {

        // fetchFiles pairs sourceUrlArray[i] with destinationFilePathArray[i]; the path array must
        // be at least as long as the URL array, since DownloadTask indexes it inside the URL loop.
        // The task is created and started inside runOnMainThread because AsyncTask must be
        // executed from the main thread.
        Util.runOnMainThread(new Util.MainThreadListener() {
            @Override
            public void executeOnMainThread() {
                DownloadTask downloadFileTask = new DownloadTask();
                downloadFileTask.listener = listener;
                // The thread-pool executor lets several download batches run in parallel. The two
                // arrays arrive in doInBackground as sourceUrlsAndDestinationPaths[0] and [1].
                downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceUrlArray, destinationFilePathArray);
            }
        });

    }


    /**
     * Starts the upload and returns at once. The adapter reports success as requestSucceeded with
     * an empty map, so the server's response body is not passed on; failures go to requestFailed.
     * A null listener is allowed.
     */
    static void uploadFileAsync(final String transactionId, final String fileId, final String endPoint, final String payload, final String signerId, final APICall.APICallListener listener) {

        //AsyncTask
        FileUploader uploaderTask = new FileUploader();
        uploaderTask.listener = new FileUploadAPIListener() {
            @Override
            public void uploadTaskFinishedWithSuccess(String transactionId, String fileId) {
                if (listener != null) {
                    listener.requestSucceeded(new HashMap<String, Object>());
                }
            }

            @Override
            public void uploadTaskFailed(String transactionId, String fileId, Error error) {
                if (listener != null) {
                    listener.requestFailed(error);
                }
            }
        };

        // The converted id both locates the local file and serves as the transaction id for the
        // token lookup and the callbacks.
        String documentId = CreateTransactionViewModel.getCurrentTransactionIdFromId(transactionId);
        String localDocumentPath = ResourceManager.localDocumentPath(documentId, fileId);

        // The argument order must match the indices read in doInBackground: 0 path, 1 endpoint, 2
        // payload, 3 document id, 4 file id, 5 signer id.
        uploaderTask.execute(localDocumentPath, endPoint, payload, documentId, fileId, signerId);

    }

    /**
     * Blocks the calling thread for the whole network exchange, so it must not run on the main
     * thread. It returns null on success, otherwise the Error. No listener is set, so no callbacks
     * fire.
     */
    @Nullable
    static Error uploadFileSync(final String transactionId, final String fileId, final String endPoint, final String payload, final String signerId) {

        FileUploader uploaderTask = new FileUploader();

        String documentId = CreateTransactionViewModel.getCurrentTransactionIdFromId(transactionId);
        String localDocumentPath = ResourceManager.localDocumentPath(documentId, fileId);

        return uploaderTask.uploadFile(localDocumentPath, endPoint, payload, documentId, fileId, signerId);
    }



    /**
     * doInBackground discards the Error that uploadFile returns, so async callers learn the
     * outcome only through listener.
     */
    private static class FileUploader extends AsyncTask<String, String, String> {

        /**
         * Stays null on the uploadFileSync path; every callback site checks it first.
         */
        private FileAPI.FileUploadAPIListener listener;

        @Override
        protected String doInBackground(String... uris) {
            String fileName = uris[0];
            String endPoint = uris[1];
            String payload = uris[2];
            String documentId = uris[3];
            String fileId = uris[4];
            String signerId = uris[5];
            uploadFile(fileName, endPoint, payload, documentId, fileId, signerId);
            return null;
        }

        /**
         * Fetches the signer's session token, reads the whole file into memory, builds the
         * multipart body in memory, POSTs it and classifies the response. After a token refresh it
         * calls itself again and returns that call's result. It returns null only after a 200
         * response.
         */
        @Nullable
        private Error uploadFile(String filePath, String endPoint, String payload, final String transactionId, final String fileId, String signerId) {
            Log.d("SDK", "Start document upload");

            // When the token map holds neither an error nor a token, this empty string is sent as
            // the cookie value.
            String sessionToken = "";

            // The map reports failure under "error" and the token under "sessionToken"; an error
            // stops the upload before any file or network work.
            Map<String, Object> newSessionTokenMap = SessionViewModel.getTokenForSigner(transactionId, signerId);
            if (newSessionTokenMap.get("error") != null) {
                return (Error) newSessionTokenMap.get("error");
            }

            if (newSessionTokenMap.get("sessionToken") != null) {
                sessionToken = (String) newSessionTokenMap.get("sessionToken");
            }

            // The same boundary string must appear in the Content-Type header and in every
            // delimiter below, or the server cannot split the parts.
            String boundary = "---------------------------14737809831466499882746641449";
            String lineEnd = "\r\n";
            String leadingDoubleDash = "--";

            HttpURLConnection httpURLConnection = null;

            try {
                String serverUrl = APICall.getServerUrl() + endPoint;

                // The file is read before any connection opens, so a missing file throws
                // FileNotFoundException, which the generic catch reports as UNKNOWN_ERROR without
                // sending a request. Memory use grows with file size.
                File fileToUpload = new File(filePath);
                FileInputStream fileInputStream = new FileInputStream(fileToUpload);
                byte[] byteArray;
                try {
                    byteArray = IOUtils.toByteArray(fileInputStream);
                } finally {
                    fileInputStream.close();
                }

                URL url = new URL(serverUrl);
                Log.d("SDK", payload);
                // Fixed part filename, sent whatever the real file is called.
                String uploadPartFileName = "abc.pdf";
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Connect and read each time out after 45 000 ms; the resulting
                // SocketTimeoutException reaches the generic catch as UNKNOWN_ERROR.
                httpURLConnection.setReadTimeout(45 * 1000);

                httpURLConnection.setConnectTimeout(45 * 1000);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                String cookieString = String.valueOf(new HttpCookie("RENBEDEX_SESSION_ID", sessionToken));
                httpURLConnection.setRequestProperty("Cookie", cookieString);
                httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                // The whole body is assembled first so it can be written to the connection in one
                // call. For payload "{}" it begins "\r\n--<boundary>\r\nContent-Disposition:
                // form-data; name=\"payload\"\r\n\r\n{}".
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                //write payload
                bos.write((lineEnd + leadingDoubleDash + boundary + lineEnd).getBytes("UTF-8"));
                // The blank line (two CRLFs) separates the part headers from the part content.
                bos.write(("Content-Disposition: form-data; name=\"payload\"" + lineEnd + lineEnd).getBytes("UTF-8"));
                bos.write(payload.getBytes("UTF-8"));

                //write file
                bos.write((lineEnd + leadingDoubleDash + boundary + lineEnd).getBytes("UTF-8"));
                // The file part carries its own Content-Type and then the raw file bytes.
                bos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadPartFileName + "\"" + lineEnd).getBytes("UTF-8"));
                bos.write(("Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes("UTF-8"));
                bos.write(byteArray);

                //add boundary at the end
                bos.write((lineEnd + leadingDoubleDash + boundary + leadingDoubleDash + lineEnd).getBytes("UTF-8"));
                //write Accept
                bos.write(("Accept: application/json; esl-api-version=11.0.3" + lineEnd + lineEnd).getBytes("UTF-8"));

                // The closing delimiter is the boundary followed by "--", which marks the last
                // part.
                byte[] pBytes = bos.toByteArray();
                bos.close();

                // getOutputStream opens the connection and sends the request headers; the later
                // connect() call does nothing on an already connected HttpURLConnection.
                OutputStream outputStream = httpURLConnection.getOutputStream();

                outputStream.write(pBytes);
                outputStream.flush();
                outputStream.close();

                //Connect
                httpURLConnection.connect();

                // Only exactly 200 counts as success; every other status, including other 2xx
                // codes, goes to the error branch.
                int responseCode = httpURLConnection.getResponseCode();
                String responseMessage = httpURLConnection.getResponseMessage();
                Log.i("uploadFileAsync", "HTTP Response is : " + responseMessage + ": " + responseCode);

                InputStream inputStream;
                String response;

                if (responseCode == 200) {
                    // success
                    inputStream = httpURLConnection.getInputStream();

                    response = IOUtils.toString(inputStream, "UTF-8");

                    if (response.contains("header-content header-unauthenticated")) {
                        // A 200 response can still carry the unauthenticated page:
                        // refresh the main session token and upload again.
                        Log.d("SYNC", "Trying to do an Auth and re-upload.");
                        // The connection is closed before the nested call opens its own; the
                        // finally block disconnects it again.
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                        // This case refreshes the main (sender) token, not the signer token. On
                        // failure the error is posted to the listener on the main thread and
                        // returned.
                        Map<String, Object> newTokenMap = SessionViewModel.getMainTokenFromServerSync();
                        if (newTokenMap.get("error") != null) {
                            final Error error = (Error) newTokenMap.get("error");
                            if (listener != null) {
                                Util.runOnMainThread(new Util.MainThreadListener() {
                                    @Override
                                    public void executeOnMainThread() {
                                        listener.uploadTaskFailed(transactionId, fileId, error);
                                    }
                                });
                            }
                            return error;
                        }
                        // The nested call reads the file and fetches the signer token again and
                        // fires its own callbacks, so this call fires none.
                        return uploadFile(filePath, endPoint, payload, transactionId, fileId, signerId);
                    } else {
                        Log.d("API RESPONSE", serverUrl + ", response: " + responseMessage + "  - " + response);
                    }

                    // The success callback is posted to the main thread, and control falls through
                    // to the final return null.
                    if (listener != null) {
                        Util.runOnMainThread(new Util.MainThreadListener() {
                            @Override
                            public void executeOnMainThread() {
                                listener.uploadTaskFinishedWithSuccess(transactionId, fileId);
                            }
                        });
                    }

                } else {
                    // getErrorStream returns null when the server sent no error body, so the
                    // normal input stream is read instead.
                    inputStream = httpURLConnection.getErrorStream();
                    if (inputStream == null) {
                        inputStream = httpURLConnection.getInputStream();
                    }
                    response = IOUtils.toString(inputStream, "UTF-8");
                    // The body is parsed as JSON into a map, from which getErrorFromServerResponse
                    // builds the Error that tells signer and sender session failures apart.
                    Map<String, Object> errorAsNSDictionary = (Map<String, Object>) Util.convertToObject(response, Map.class);
                    Log.e("API RESPONSE ERROR2", "(code: " + responseCode + "), " + serverUrl + ", response: " + response + ":" + responseMessage);

                    Error error = Error.getErrorFromServerResponse(responseCode, errorAsNSDictionary);
                    // A signer session error refreshes that signer's token from the server and a
                    // sender session error refreshes the main token; either success sends the
                    // upload again, and a failed refresh replaces the server error with the
                    // refresh error.
                    if (error.isUnAuthorizedSessionErrorForSigner()) {
                        Map<String, Object> newTokenMap = SessionViewModel.getTokenForSignerFromServerSync(transactionId, signerId);
                        if (newTokenMap.get("error") == null) {
                            return uploadFile(filePath, endPoint, payload, transactionId, fileId, signerId);
                        } else {
                            error = (Error) newTokenMap.get("error");
                        }
                    }
                    else if (error.isUnAuthorizedSessionErrorForSender()) {
                        Map<String, Object> newTokenMap = SessionViewModel.getMainTokenFromServerSync();
                        if (newTokenMap.get("error") == null) {
                            return uploadFile(filePath, endPoint, payload, transactionId, fileId, signerId);
                        } else {
                            error = (Error) newTokenMap.get("error");
                        }
                    }


                    // This failure callback runs on the current thread, not posted through
                    // runOnMainThread.
                    if (listener != null) {
                        listener.uploadTaskFailed(transactionId, fileId, error);
                    }

                    return error;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

                // Thrown by new URL when the server URL plus endpoint does not parse.
                Error err = new Error(Error.NETWORK_WRONG_URL_ERROR, e);
                if (listener != null) {
                    listener.uploadTaskFailed(transactionId, fileId, err);
                }
                return err;

            } catch (Exception e) {
                e.printStackTrace();

                // Catches every other exception, including file read, socket and JSON failures,
                // and reports it as UNKNOWN_ERROR.
                Error err = new Error(Error.UNKNOWN_ERROR, e);
                if (listener != null) {
                    listener.uploadTaskFailed(transactionId, fileId, err);
                }
                return err;

            } finally {
                // Runs on every exit, including returns of recursive results; each nested call
                // closes its own connection.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            // Reached only after a 200 response without the unauthenticated page.
            return null;
        }
    }


    /**
     * Runs on the calling thread and uses no listener. It returns the parsed JSON map on 200;
     * otherwise a map whose "error" entry holds the Error, built by getErrorMap, Error.toMap or
     * taken from a token map. The transactionId is used as given, without conversion.
     */
    @Nullable
    static Map<String, Object> uploadTransactionAndFiles(String[] fileNames, String endpoint, String payload, String transactionId, String signerId) {
        Log.d("SDK", "Start document upload");

        String sessionToken = "";

        HttpURLConnection httpURLConnection = null;

        try {
            // The connection is opened before the token lookup; if the lookup fails, the finally
            // block disconnects it without sending anything.
            String serverUrl = APICall.getServerUrl() + endpoint;
            URL url = new URL(serverUrl);

            Log.d("SDK", payload);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setReadTimeout(45 * 1000);

            httpURLConnection.setConnectTimeout(45 * 1000);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            Map<String, Object> sessionMap = SessionViewModel.getTokenForSigner(transactionId, signerId);

            // The token map is returned as is, so its "error" entry reaches the caller.
            if (sessionMap.get("error") != null) {
                return sessionMap;
            }

            if (sessionMap.get("sessionToken") != null) {
                sessionToken = (String) sessionMap.get("sessionToken");
            }

            String cookieString = String.valueOf(new HttpCookie("RENBEDEX_SESSION_ID", sessionToken));
            httpURLConnection.setRequestProperty("Cookie", cookieString);

            String boundary = "---------------------------14737809831466499882746641449";

            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            String lineEnd = "\r\n";
            String leadingDoubleDash = "--";

            //write payload
            bos.write((lineEnd + leadingDoubleDash + boundary + lineEnd).getBytes("UTF-8"));
            bos.write(("Content-Disposition: form-data; name=\"payload\"" + lineEnd + lineEnd).getBytes("UTF-8"));
            bos.write(payload.getBytes("UTF-8"));

            //write file
            for (String fileName : fileNames) {
                // Each existing path adds one part named "file" with the file's own name as the
                // unquoted filename. Missing paths are skipped without error, so an empty or
                // all-missing list sends only the payload part.
                File fileToUpload = new File(fileName);
                if (fileToUpload.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(fileToUpload);
                    byte[] byteArray;
                    try {
                        byteArray = IOUtils.toByteArray(fileInputStream);
                    } finally {
                        fileInputStream.close();
                    }

                    bos.write((lineEnd + leadingDoubleDash + boundary + lineEnd).getBytes("UTF-8"));
                    bos.write(("Content-Disposition: form-data; name=\"file\"; filename=" + fileToUpload.getName() + lineEnd).getBytes("UTF-8"));
                    bos.write(("Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes("UTF-8"));
                    bos.write(byteArray);
                }
            }

            //add boundary at the end
            bos.write((lineEnd + leadingDoubleDash + boundary + leadingDoubleDash + lineEnd).getBytes("UTF-8"));
            //write Accept
            bos.write(("Accept: application/json; esl-api-version=11.0.3" + lineEnd + lineEnd).getBytes("UTF-8"));

            // The closing delimiter and Accept line are written after all file parts, as in
            // uploadFile.
            byte[] pBytes = bos.toByteArray();
            bos.close();

            OutputStream outputStream = httpURLConnection.getOutputStream();

            outputStream.write(pBytes);
            outputStream.flush();
            outputStream.close();

            //Connect
            httpURLConnection.connect();

            // getResponseCode waits for the server's reply; only 200 is treated as success.
            int responseCode = httpURLConnection.getResponseCode();
            String responseMessage = httpURLConnection.getResponseMessage();

            InputStream inputStream;
            String response;

            if (responseCode == 200) {
                // success
                inputStream = httpURLConnection.getInputStream();

                response = IOUtils.toString(inputStream, "UTF-8");

                // The 200 body is parsed as JSON and returned to the caller as the result map.
                Map<String, Object> postDocumentUploadResponseMap = (Map<String, Object>) Util.convertToObject(response, Map.class);

                Log.d("API RESPONSE", serverUrl + ", response: " + responseMessage + "  - " + response);

                return postDocumentUploadResponseMap;
            } else {
                // The error stream is used when present, otherwise the input stream, as in
                // uploadFile.
                inputStream = httpURLConnection.getErrorStream();
                if (inputStream == null) {
                    inputStream = httpURLConnection.getInputStream();
                }
                response = IOUtils.toString(inputStream, "UTF-8");
                Map<String, Object> errorAsNSDictionary = (Map<String, Object>) Util.convertToObject(response, Map.class);
                Log.e("API RESPONSE ERROR3", "(code: " + responseCode + "), " + serverUrl + ", response: " + response + ":" + responseMessage);

                Error error = Error.getErrorFromServerResponse(responseCode, errorAsNSDictionary);

                // Uses the same refresh rules as uploadFile: signer errors refresh the signer
                // token and sender errors the main token, then the whole request is rebuilt and
                // sent again. A failed refresh returns the token map with its "error" entry.
                if (error.isUnAuthorizedSessionErrorForSigner()) {
                    Map<String, Object> newTokenMap = SessionViewModel.getTokenForSignerFromServerSync(transactionId, signerId);
                    if (newTokenMap.get("error") == null) {
                        return uploadTransactionAndFiles(fileNames, endpoint, payload, transactionId, signerId);
                    } else {
                        return newTokenMap;
                    }
                }
                else if (error.isUnAuthorizedSessionErrorForSender()) {
                    Map<String, Object> newTokenMap = SessionViewModel.getMainTokenFromServerSync();
                    if (newTokenMap.get("error") == null) {
                        return uploadTransactionAndFiles(fileNames, endpoint, payload, transactionId, signerId);
                    } else {
                        return newTokenMap;
                    }
                }

                // Any other server error is wrapped in a map under "error".
                return Error.getErrorMap("error", error);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("SDK", e.getLocalizedMessage());
            final Error err = new Error(Error.NETWORK_WRONG_URL_ERROR, e);
            // A URL that does not parse becomes NETWORK_WRONG_URL_ERROR; any other exception below
            // becomes UNKNOWN_ERROR, both returned as maps.
            return err.toMap();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SDK", e.getLocalizedMessage());
            Error err = new Error(Error.UNKNOWN_ERROR, e);
            return err.toMap();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }





    /**
     * Downloads the URL list one file at a time, writing each response body to the matching path,
     * and stops at the first failure. Files already written stay on disk.
     */
    private static class DownloadTask extends AsyncTask<String[], String, String> {

        private FileDownloadAPIListener listener;

        @Override
        protected String doInBackground(String[]... sourceUrlsAndDestinationPaths) {

            // Holds the number of bytes returned by the latest read.
            int count;
            String[] sourceUrls = sourceUrlsAndDestinationPaths[0];
            String[] destinationFilePaths = sourceUrlsAndDestinationPaths[1];

            for (int index = 0; index < sourceUrls.length; index++) {

                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;

                try {
                    String sourceUrl = sourceUrls[index];

                    URL url = new URL(sourceUrl);
                    connection = (HttpURLConnection) url.openConnection();

                    // Every download sends the main (sender) token, read again on each pass so a
                    // token refreshed for a retry is used.
                    String mainToken = SessionViewModel.getMainToken();

                    String cookieString = String.valueOf(new HttpCookie("RENBEDEX_SESSION_ID", mainToken));
                    connection.setRequestProperty("Cookie", cookieString);

                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 is treated as a failure, and the error body is
                    // parsed.
                    if (responseCode != HttpURLConnection.HTTP_OK) {

                        InputStream inputStream = connection.getErrorStream();
                        if (inputStream == null) {
                            inputStream = connection.getInputStream();
                        }
                        String response = IOUtils.toString(inputStream, "UTF-8");

                        Map<String, Object> errorAsNSDictionary = (Map<String, Object>) Util.convertToObject(response, Map.class);
                        Error error = Error.getErrorFromServerResponse(responseCode, errorAsNSDictionary);

                        // Only a sender session error triggers a refresh. After index-- the loop's
                        // index++ restores the same index, so the same file is requested again;
                        // continue still runs the finally block, which disconnects the old
                        // connection.
                        if (error.isUnAuthorizedSessionErrorForSender()) {
                            Map<String, Object> newTokenMap = SessionViewModel.getMainTokenFromServerSync();
                            // A retry depends on a "sessionToken" entry being present, not on
                            // "error" being absent.
                            if (newTokenMap.get("sessionToken") != null) {
                                // session refreshed: download the same file again
                                index--;
                                continue;
                            } else {
                                error = (Error) newTokenMap.get("error");
                            }

                        }

                        // Reports the server error, or the refresh error when a refresh failed.
                        if (listener != null) {
                            listener.downloadFinishedWithError(error);
                        }
                        // The returned text reaches onPostExecute, which only calls the
                        // superclass.
                        return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = new BufferedInputStream(connection.getInputStream());

                    // The destination is chosen by the same index as the URL.
                    String destinationFilePath = destinationFilePaths[index];
                    // For a path with no parent directory, getParentFile() returns null; the
                    // resulting exception is reported by the catch block as
                    // DOCUMENT_DOWNLOAD_FAILED.
                    File destinationFile = new File(destinationFilePath);
                    // make sure the parent directory exists
                    destinationFile.getParentFile().mkdirs();

                    // FileOutputStream overwrites any existing file at this path.
                    output = new FileOutputStream(destinationFile);

                    // Copies in 4096-byte chunks; total is a long, so the product total * 100 does
                    // not overflow for large files.
                    byte data[] = new byte[4096];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            // A cancelled task returns without calling the listener, leaving a
                            // partly written file.
                            return null;
                        }
                        // With a reported length of 10000 bytes, the first 4096-byte chunk
                        // publishes "40": 4096 * 100 / 10000 = 40.96, truncated by the cast.
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress("" + (int) (total * 100 / fileLength));
                        // When getContentLength returns -1 (length unknown), no progress is
                        // published, but every chunk is still written.
                        output.write(data, 0, count);
                    }
                    // The streams are closed here and again in finally; closing an already closed
                    // stream has no further effect.
                    output.flush();
                    input.close();
                    output.close();
                } catch (Exception e) {
                    // Any exception, such as a bad URL, a network failure or a write failure, is
                    // reported as DOCUMENT_DOWNLOAD_FAILED naming the URL at the current index.
                    if (listener != null) {
                        listener.downloadFinishedWithError(new Error(Error.DOCUMENT_DOWNLOAD_FAILED, "document.download.failed", "url: " + sourceUrls[index]));
                    }
                    e.printStackTrace();
                    return e.toString();
                } finally {
                    // Close failures are only printed, so they never override the result already
                    // returned.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }

                    if (connection != null)
                        connection.disconnect();
                }
            }
            // Reached only after every pair is written; an empty URL array reports success at
            // once.
            if (listener != null) {
                listener.downloadFinishedWithSuccess();
            }
            return null;
        }

        /**
         * These overrides only call the superclass. The listener is called from doInBackground, so
         * listener code runs on the executor thread, not on the main thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


}
