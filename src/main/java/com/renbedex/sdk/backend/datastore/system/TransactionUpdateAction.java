/*
 * Stores one queued update for a transaction as a Realm object: the action name, the request's
 * HTTP method, path and body, retry count, priority time and optional file, snapshot and extra
 * data. Nearly every member is a plain accessor. getFullSnapshotPath joins the stored relative
 * snapshot path onto the transaction's local folder from ResourceManager. setExpectSyncError is
 * the only setter that opens and commits its own write transaction on the shared
 * PersistentDataManager. The other setters open none, so on a managed Realm object they need a
 * write transaction that is already open.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.files.ResourceManager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

@Keep
public class TransactionUpdateAction extends RealmObject {
    /**
     * Realm primary key, so two stored actions cannot share an id.
     */
    @PrimaryKey
    private String id;

    private String action;

    private String transactionId;

    private String signerId;


    private Date updateTime;

    private String body;

    private long priorityTime;

    /**
     * Retry counter; this class only stores it and never changes it by itself.
     */
    private int executedTrys;

    private String httpMethod;


    private String filePath;

    private String path;


    /**
     * Held relative to the transaction folder, for example "recorder/<unique id>.jpg" as built by
     * ResourceManager.snapshotPathForAction.
     */
    private String snapshotPath;


    private String additionalData;


    private boolean expectSyncError;


    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }


    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getPriorityTime() {
        return priorityTime;
    }

    public void setPriorityTime(long priorityTime) {
        this.priorityTime = priorityTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }


    public String getPath() {
        return path;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    /**
     * Returns null when no snapshot is set. Otherwise localTransactionPath ends in "/", so
     * "recorder/x.jpg" for a transaction mapped to folder 5 becomes
     * ".../transactions/5/recorder/x.jpg". The call also creates that folder and may assign a new
     * folder number if the transaction id has none yet.
     */
    public String getFullSnapshotPath() {
        if (snapshotPath == null) return null;
        return ResourceManager.localTransactionPath(transactionId) + snapshotPath;
    }

    /**
     * The argument is stored unchanged in path, whatever it holds.
     */
    public void setPath(String fullPath) {
        this.path = fullPath;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public TransactionUpdateAction() {

    }

    public boolean isExpectSyncError() {
        return expectSyncError;
    }

    public void setExpectSyncError(boolean expectSyncError) {
        // Wraps the single field write in begin/commit on the shared data manager, so callers of
        // this setter do not open a transaction themselves.
        PersistentDataManager.getInstance().beginTransaction();
        this.expectSyncError = expectSyncError;
        PersistentDataManager.getInstance().commitTransaction();
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public int getExecutedTrys() {
        return executedTrys;
    }

    public void setExecutedTrys(int executedTrys) {
        this.executedTrys = executedTrys;
    }


    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

}
