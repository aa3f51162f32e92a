package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.datastore.esl.Account;
import com.renbedex.sdk.backend.datastore.esl.Address;
import com.renbedex.sdk.backend.datastore.esl.Approval;
import com.renbedex.sdk.backend.datastore.esl.Auth;
import com.renbedex.sdk.backend.datastore.esl.Ceremony;
import com.renbedex.sdk.backend.datastore.esl.Challenge;
import com.renbedex.sdk.backend.datastore.esl.Data;
import com.renbedex.sdk.backend.datastore.esl.Delivery;
import com.renbedex.sdk.backend.datastore.esl.Document;
import com.renbedex.sdk.backend.datastore.esl.EmailMessage;
import com.renbedex.sdk.backend.datastore.esl.Field;
import com.renbedex.sdk.backend.datastore.esl.Group;
import com.renbedex.sdk.backend.datastore.esl.Member;
import com.renbedex.sdk.backend.datastore.esl.Page;
import com.renbedex.sdk.backend.datastore.esl.RealmString;
import com.renbedex.sdk.backend.datastore.esl.Role;
import com.renbedex.sdk.backend.datastore.esl.Sender;
import com.renbedex.sdk.backend.datastore.esl.Settings;
import com.renbedex.sdk.backend.datastore.esl.Signature;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.esl.Transaction;
import com.renbedex.sdk.backend.datastore.esl.TransactionProgress;
import com.renbedex.sdk.backend.datastore.esl.Validation;
import com.renbedex.sdk.backend.datastore.system.RecorderAction;
import com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Util;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.annotations.RealmModule;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for saving and retrieving ESL data model objects
 * <p>
 *     The Persistent Data Manager saves and retrieves ESL data model objects.
 *     Every object and its properties can be fetched separately or in form of entire Transaction object.
 *     Methods provided, help to save, delete and fetch objects.
 * </p>
 * <p>
 *     Transaction and other model objects can be fetched using provided ID and other queries, supported by this class.
 * </p>
 * <p>
 *     This class uses <a target="_blank" href="https://realm.io">Realm</a> as storage mechanism.
 * </p>
 */
@Keep
public class PersistentDataManager extends ThreadLocal<Realm>{

    /**
     * Created lazily on first getInstance; the constructor installs Realm's default configuration,
     * so the SDK encryption key must be set before this first call.
     */
    private static PersistentDataManager sharedInstance;

    /**
     * Get shared instance of singleton class.
     *
     * @return Instance of a Persistent Data manager.
     */
    @Keep
    public static PersistentDataManager getInstance(){
        synchronized (PersistentDataManager.class) {
            if(sharedInstance == null){
                sharedInstance = new PersistentDataManager();
            }
            return sharedInstance;
        }
    }

    // Return an object that is unique to each thread
    private Realm getRealmForCurrentThread() {
        // Null until this thread first asks, because initialValue returns null.
        Realm realm = get();

        // Open a new Realm instance if this has not happened yet
        // on this thread, or if we previously called
        // closeRealm() on this thread and we've now called
        // getRealmForCurrentThread() again
        if (realm == null || realm.isClosed()) {
            // Realm instances are confined to the thread that opened them, so each thread caches
            // its own instance in this ThreadLocal.
            realm = Realm.getDefaultInstance();
            set(realm);
        }

        return realm;
    }

    @Override
    public void remove() {
        // Closes this thread's Realm before dropping the entry, so the instance is not left open.
        if (get() != null) {
            get().close();
        }
        super.remove();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // This runs on the finalizer thread, so it closes that thread's Realm and opens one first
        // if none exists. Realms opened by other threads stay open.
        getRealmForCurrentThread().close();
    }

    private PersistentDataManager(){
        try{
            Realm.setDefaultConfiguration(realmDefaultConfiguration());
        }catch(RealmMigrationNeededException e){
            // The stored schema could not be migrated, so the Realm is deleted and recreated.
            e.printStackTrace();
            // Deleting the file discards every locally stored object before the same configuration
            // is installed again.
            Realm.deleteRealm(realmDefaultConfiguration());
            Realm.setDefaultConfiguration(realmDefaultConfiguration()); // Set new configuration
        }
    }

    /**
     * Closes Realm after using persistence API for thread using it.
     * <p>
     *     Closes Realm after using persistence API. This method must be called in all threads using the Persistent Data Manager to prevent Realm leaks when committing transactions.
     * </p>
     */
    public void closeRealm(){
        // The closed instance stays in the ThreadLocal; the next getRealmForCurrentThread sees
        // isClosed() and opens a fresh one.
        getRealmForCurrentThread().close();
    }

    /**
     * Deletes the given Transaction object and its sub-objects from the local database.
     * <p>
     *     Deletes the given Transaction object and its sub-objects from the local database thus removing the transaction from the local database.
     * </p>
     * @param transaction An object of type {@link Transaction}.
     */
    public void deleteTransactionWithAllObjects(Transaction transaction){
        // Children are removed first, because after deleteFromRealm the transaction is invalid and
        // its links can no longer be followed. Both calls need an active write transaction.
        transaction.removeAllObjectsNoTransaction();
        transaction.deleteFromRealm();
    }

    private static RealmConfiguration realmDefaultConfiguration(){
        // Realm.init must run before a RealmConfiguration is built; it is repeated each time the
        // configuration is created.
        Realm.init(RenbeDex.getApplicationContext());
        // Changing the name, the key or the module set changes which file opens and how it can be
        // read. A different key cannot open an existing encrypted file.
        return new RealmConfiguration.Builder()
                .name("esl.sdk")
                .modules(new PersistentDataManager.RenbeDexSDKModule())
                .encryptionKey(encryptionKey().getBytes())
                .schemaVersion(9)
                .migration(new RealmMigration() {
                    // Steps are chained: each step bumps oldVersion, so a store at version 3 runs
                    // steps 3 through 8 in one pass. A new schema change needs schemaVersion
                    // raised, a new step here and an oldVersion++ added to the final step.
                    @Override
                    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                        // DynamicRealm exposes an editable schema
                        RealmSchema schema = realm.getSchema();
                        // Migrate to version 1: Add Boolean field "senderVisible".
                        if (oldVersion == 0) {
                            // Recreated as a nullable Boolean; values stored under the old field
                            // are dropped.
                            schema.get("Data")
                                    .removeField("senderVisible")
                                    .addField("senderVisible", Boolean.class);
                            oldVersion++;
                        }

                        // Migrate Field model class
                        if(oldVersion == 1){
                            schema.get("Field").removePrimaryKey();
                            oldVersion++;
                        }

                        // Migrate Role and Signer model class
                        if(oldVersion == 2){
                            schema.get("Role").removePrimaryKey();
                            schema.get("Signer").removePrimaryKey();
                            oldVersion++;
                        }

                        // Migrate Transaction and Sender model class
                        if(oldVersion == 3){
                            schema.get("Transaction").removePrimaryKey();
                            schema.get("Sender").removePrimaryKey();
                            oldVersion++;
                        }

                        // Migrate Signature Model class
                        if(oldVersion == 4){
                            schema.get("Signature")
                                    .removeField("textual");
                            oldVersion++;
                        }

                        // Migrate Ceremony Model class
                        if(oldVersion == 5){
                            // A primitive boolean field is required and defaults to false on
                            // existing rows; the two lists start empty.
                            schema.get("Ceremony")
                                    .addField("enforceCaptureSignature", boolean.class);
                            schema.get("Ceremony")
                                    .addRealmListField("declineReasons", schema.get("RealmString"));
                            schema.get("Ceremony")
                                    .addRealmListField("optOutReasons", schema.get("RealmString"));
                            oldVersion++;
                        }

                        // Migrate TransactionUpdateAction model class
                        if(oldVersion == 6){
                            schema.get("TransactionUpdateAction")
                                    .addField("priorityTime", long.class);
                            oldVersion++;
                        }

                        //Migrate Transaction model class. Add last local update field. Version field of page model class has changed type to Int and had to be deleted and recreated
                        if(oldVersion == 7){
                            // Removing and re-adding the field discards stored page versions;
                            // existing rows get 0.
                            schema.get("Page")
                                    .removeField("version");
                            schema.get("Page")
                                    .addField("version", int.class);
                            schema.get("Transaction")
                                    .addField("lastLocalUpdate", java.util.Date.class);
                            schema.get("TransactionUpdateAction")
                                    .addField("additionalData", String.class);
                            oldVersion++;
                        }
                        //Migrate for the Account entity
                        if(oldVersion == 8){
                            // Account only gets an id field. Existing senders get a null account
                            // link.
                            schema.create("Account");
                            schema.get("Account")
                                    .addField("id", String.class);
                            schema.get("Sender")
                                    .addRealmObjectField("account", schema.get("Account"));
                        }
                    }
                })
                .build();
    }

    /**
     * Fetches a Transaction object from the local data store, with a Transaction Id.
     * <p>
     *     Fetches a Transaction object from the local data store, using the provided id.
     *     If no transaction with that id is stored, the id is mapped to its server transaction id and that is looked up instead.
     *     In case the Transaction is not available on the device (not saved), the method returns null.
     * </p>
     *
     * @param transactionId The unique ID of the Transaction.
     * @return An object of type {@link Transaction}. Null if transaction was not found.
     */
    @Nullable
    public Transaction getTransaction(String transactionId){
        // Returns a managed object bound to the calling thread's Realm.
        Realm realm = getRealmForCurrentThread();
        RealmQuery<Transaction> realmQuery = realm.where(Transaction.class);
        realmQuery.equalTo("id", transactionId);
        RealmResults<Transaction> result = realmQuery.findAll();
        if(result.size() == 0){
            // Falls back to the mapped server transaction id. Recursion stops when the mapping
            // returns null or the same id.
            String currentTransactionId = CreateTransactionViewModel.getServerTransactionId(transactionId);
            if(currentTransactionId != null && !currentTransactionId.equals(transactionId)){
                return getTransaction(currentTransactionId);
            }
            return null;
        }
        else{
            return (Transaction)result.first();
        }
    }

    /**
     * Creates and copies an object to database, without setting up any transactions.
     * <p>
     *     Creates and copies an object to database, without setting up any transactions.
     *     This method should be called between {@link #beginTransaction()} and {@link #commitTransaction()}.
     * </p>
     *
     * @param object Object to be created and stored.
     * @return An object of type {@link RealmObject}. Null if object was not created.
     *
     * @see #beginTransaction()
     * @see #commitTransaction()
     */
    public <T extends RealmObject> T createObjectNoTransaction(T object){
        Realm realm = getRealmForCurrentThread();
        T realmObject = null;
        try{
            // Must run inside a write transaction. The returned object is the managed copy; the
            // argument stays unmanaged.
            realmObject = realm.copyToRealm(object);
        }catch(RealmPrimaryKeyConstraintException e){
            // primary key already exists
            if(object.getClass().equals(TransactionUpdateAction.class)){
                TransactionUpdateAction action = (TransactionUpdateAction) object;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                action.setId(Util.generateUniqueId());
                realmObject = createObjectNoTransaction(object);
            }
        }
        return realmObject;
    }

    /**
     * Fetches the first object from the data store, which matches the object type and query string.
     * <p>
     *     Fetches the first object from the data store, which matches the object type and query string.
     * </p>
     * <p>
     *     The search query consists of one or more conditions in brackets, joined by logical operators.
     * </p>
     * <p>
     * Valid Comparators are:<br>
     * ==<br>
     * !=<br>
     * <=<br>
     * <<br>
     * >=<br>
     * >
     * </p>
     *
     * <p>
     * Valid logical operators are:<br>
     * AND, and<br>
     * OR, or
     * </p>
     *
     * @param modelClass Model class of the object to fetch.
     * @param query Search query string, following the description above.
     * @return An object of type provided. Null if none was found.
     */
    public RealmObject fetchObject(Class<? extends RealmObject> modelClass, String query) {
        // A null or empty query parses to no block, so no filter is added and the first object of
        // the class is returned.
        Realm realm = getRealmForCurrentThread();
        Block where = QueryStringParser.findBlock(query);
        RealmQuery<? extends RealmObject> realmQuery = realm.where(modelClass);
        buildQueryFromBlock(realmQuery, where);
        return realmQuery.findFirst();
    }

    /**
     * Fetches all objects from the local data store, which match the object type and query string.
     * <p>
     *     Fetches all objects from the local data store, which match the object type and query string, sorted by the given fields.
     * </p>
     * <p>
     *     The search query consists of one or more conditions in brackets, joined by logical operators.
     * </p>
     * <p>
     * Valid Comparators are:<br>
     * ==<br>
     * !=<br>
     * <=<br>
     * <<br>
     * >=<br>
     * >
     * </p>
     *
     * <p>
     * Valid logical operators are:<br>
     * AND, and<br>
     * OR, or
     * </p>
     *
     * @param modelClass Model class of the objects to fetch.
     * @param query Search query string, following the description above.
     * @param sortFields Comma separated property with sort mode (ASCENDING, DESCENDING) appended ending with :
     * @return Array of objects to type specified.
     */
    public List<? extends RealmObject> fetchObjects(Class<? extends RealmObject> modelClass, String query, final String sortFields) {
        // Sort parsing happens before the Realm is touched.
        List<Sort> sortFieldsObjects = Sort.parseSortString(sortFields);

        Realm realm = getRealmForCurrentThread();
        Block where = QueryStringParser.findBlock(query);
        RealmQuery<? extends RealmObject> realmQuery = realm.where(modelClass);
        buildQueryFromBlock(realmQuery, where);
        RealmResults<? extends RealmObject> results = null;
        // One or more sort fields are applied in order. A null or empty parsed list leaves the
        // results unsorted.
        if(sortFieldsObjects != null && !sortFieldsObjects.isEmpty()){
            if(sortFieldsObjects.size() == 1){
                results = realmQuery.findAllSorted(sortFieldsObjects.get(0).fieldName, sortFieldsObjects.get(0).dir);
            }
            else if(sortFieldsObjects.size() == 2){
                results = realmQuery.findAllSorted(sortFieldsObjects.get(0).fieldName, sortFieldsObjects.get(0).dir, sortFieldsObjects.get(1).fieldName, sortFieldsObjects.get(1).dir);
            }
            else if(sortFieldsObjects.size() > 2){
                String[] fieldNames = new String[sortFieldsObjects.size()];
                io.realm.Sort[] dirs = new io.realm.Sort[sortFieldsObjects.size()];
                for(int i = 0; i < fieldNames.length; i++){
                    fieldNames[i] = sortFieldsObjects.get(i).fieldName;
                    dirs[i] = sortFieldsObjects.get(i).dir;
                }
                results = realmQuery.findAllSorted(fieldNames, dirs);
            }
        }
        else{
            results = realmQuery.findAll();
        }
        return parseToList(results);
    }

    /**
     * Fetches all objects from the local data store, which match the object type and query string.
     * <p>
     * Fetches all objects from the local data store, which match the object type and query string.
     * </p>
     * <p>
     * The search query consists of one or more conditions in brackets, joined by logical operators.
     * </p>
     * <p>
     * Valid Comparators are:<br>
     * ==<br>
     * !=<br>
     * <=<br>
     * <<br>
     * >=<br>
     * >
     * </p>
     *
     * <p>
     * Valid logical operators are:<br>
     * AND, and<br>
     * OR, or
     * </p>
     *
     * @param modelClass Model class of the objects to fetch.
     * @param query Search query string, following the description above.
     * @return Array of objects of type specified.
     */
    public List<? extends RealmObject> fetchObjects(Class<? extends RealmObject> modelClass, String query) {
        // No sort string, so results come back unsorted from findAll.
        return fetchObjects(modelClass, query, null);
    }

    /**
     * Starts a new write transaction on the thread, if no active write transaction exists.
     * <p>
     *     Starts a new write transaction on the thread, if no active write transaction exists.
     *     While in the write transaction, any operations on the database will be a part of the changes to be persisted once the transaction is committed.
     * </p>
     * <p>
     *     This method needs to be called before creating, deleting or updating objects with the methods that do not set up a transaction themselves.
     * </p>
     */
    public void beginTransaction() {
        // If a write transaction is already open this is a no-op, so nested callers share one
        // transaction and the first commitTransaction ends it for all of them.
        Realm realm = getRealmForCurrentThread();
        if(!realm.isInTransaction()){
            try{
                realm.beginTransaction();}
            catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Commits the write transaction to the local persistence database.
     * <p>
     *     Commits the write transaction to the local persistence database.
     * </p>
     */
    public void commitTransaction() {
        Realm realm = getRealmForCurrentThread();
        try{
            // Committing with no open transaction throws IllegalStateException, which is only
            // printed.
            realm.commitTransaction();
        }
        catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    private void buildQueryFromBlock(RealmQuery query, Block where){

        // A null block or one with neither condition nor sub-blocks adds no filter and matches
        // everything.
        if ((where == null) || (where.condition == null && where.blocks.size() == 0)) {
            return;
        }

        // If we just have one condition we can shortcut processing
        if (where.condition != null) {

            /*
             * Determine what type the condition's filter value is and
             * invoke the appropriate method on the query to finish assembling
             * the condition.
             */
            invokeConditionMethod(query, where.condition);

        } else {
            // Realm joins consecutive groups with AND by default, so only OR is emitted. For
            // example "(a==1)OR(b==2)" becomes group(a==1) or() group(b==2).
            for (int index = 0; index < where.blocks.size(); index++) {
                // Each sub block is wrapped in its own group
                query.beginGroup();
                buildQueryFromBlock(query, where.blocks.get(index));
                query.endGroup();
                if (where.blocks.size() > (index + 1) && where.operators.get(index).equals(Block.Operator.OR)) {
                    query.or();
                }
            }
        }
    }

    /* Find a matching RealmQuery method by name and value type and invoke it */
    private void invokeConditionMethod(RealmQuery query, Condition condition) {
        String comparisonMethod = null;
        if (condition.comparison.equals(Condition.Comparison.EQUAL)) {
            comparisonMethod = "equalTo";
        } else if (condition.comparison.equals(Condition.Comparison.NOT_EQUAL)) {
            comparisonMethod = "notEqualTo";
        } else if (condition.comparison.equals(Condition.Comparison.NOT_EQUAL)) {
            comparisonMethod = "notEqualTo";
        } else if (condition.comparison.equals(Condition.Comparison.GREATER_OR_EQUAL)) {
            comparisonMethod = "greaterThanOrEqualTo";
        } else if (condition.comparison.equals(Condition.Comparison.GREATER)) {
            comparisonMethod = "greaterThan";
        } else if (condition.comparison.equals(Condition.Comparison.LESS_THAN)) {
            comparisonMethod = "lessThan";
        } else if (condition.comparison.equals(Condition.Comparison.LESS_THAN_OR_EQUAL_TO)) {
            comparisonMethod = "lessThanOrEqualTo";
        }
        try {
            // Long is mapped to primitive long to match RealmQuery's long overloads. Any other
            // class must match a declared parameter type exactly; otherwise an
            // IllegalArgumentException is thrown so the condition is never left out.
            Class<?> cls = condition.value.getClass();
            if (cls.equals(Long.class)) {
                cls = Long.TYPE;
            }
            Method method = query.getClass().getMethod(comparisonMethod, String.class, cls);
            method.invoke(query, condition.fieldName, condition.value);

        } catch (SecurityException | NoSuchMethodException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Unsupported query condition on field " + condition.fieldName, e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies into a mutable ArrayList so callers such as deleteObjects(List) can remove elements.
     * The elements are still managed objects.
     */
    private List<? extends RealmObject> parseToList(RealmResults<? extends RealmObject> list){
        if(list == null){
            return null;
        }
        List<RealmObject> objects = new ArrayList<>();
        for(RealmObject object : list){
            objects.add(object);
        }
        return objects;
    }

    /**
     * Deletes all transactions and related model objects from persistent store.
     * <p>
     *     Deletes all transactions and related model objects from persistent store. This action is permanent and cannot be undone.
     * </p>
     *
     * @see #deleteObjects(Class, String)
     */
    public void dropAllTransactions(){
        // Each call opens its own write transaction, so this must not run inside beginTransaction.
        // Account, RecorderAction and TransactionUpdateAction objects are kept.
        deleteObjects(Address.class, null);
        deleteObjects(Approval.class, null);
        deleteObjects(Auth.class, null);
        deleteObjects(Ceremony.class, null);
        deleteObjects(Challenge.class, null);
        deleteObjects(Data.class, null);
        deleteObjects(Delivery.class, null);
        deleteObjects(Document.class, null);
        deleteObjects(EmailMessage.class, null);
        deleteObjects(Field.class, null);
        deleteObjects(Group.class, null);
        deleteObjects(Member.class, null);
        deleteObjects(Page.class, null);
        deleteObjects(RealmString.class, null);
        deleteObjects(Role.class, null);
        deleteObjects(Sender.class, null);
        deleteObjects(Settings.class, null);
        deleteObjects(Signature.class, null);
        deleteObjects(Signer.class, null);
        deleteObjects(Transaction.class, null);
        deleteObjects(TransactionProgress.class, null);
        deleteObjects(Validation.class, null);
    }

    private static String encryptionKey(){
        // The SDK-supplied key is embedded between fixed text. Changing either one after a
        // database exists makes the file unreadable and triggers no migration.
        String key = "4i^&%G<"+(RenbeDex.getInstance().getEncryptionKey() ==null?"":RenbeDex.getInstance().getEncryptionKey())+"e8ffc7e56311679f12b9dhv84lsnv69dna52j7f9d0=z1n4ho28ns=03.pfh1`k0";
        // Realm encryption takes a 64-byte key, so anything past 64 characters is cut.
        if(key.length() > 64){
            key = key.substring(0, 64);
        }
        return key;
    }

    /**
     * Deletes all objects of provided object type matching the query string.
     * <p>
     *     Deletes all objects of specified object type matching the provided query string. A null query deletes all objects of that type.
     *     This action is permanent and cannot be undone.
     * </p>
     *
     * @param modelClass Model class of the objects to delete.
     * @param query Search query string, as described for {@link #fetchObjects(Class, String)}.
     */
    public void deleteObjects(Class<? extends RealmObject> modelClass, String query) {
        Realm realm = getRealmForCurrentThread();
        // An empty query also yields no block, so null and empty both delete every object of the
        // class.
        Block block = QueryStringParser.findBlock(query);
        RealmQuery<? extends RealmObject> realmQuery = realm.where(modelClass);
        if (query != null) {
            buildQueryFromBlock(realmQuery, block);
        }
        RealmResults<? extends RealmObject> result = realmQuery.findAll();
        // Opens its own write transaction; calling this while one is already open throws
        // IllegalStateException.
        realm.beginTransaction();
        result.deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Deletes all objects in provided list.
     * <p>
     *     Deletes all objects in provided list.
     * </p>
     *
     * @param objects An array of objects to be deleted.
     */
    public void deleteObjects(List<? extends RealmObject> objects){
        Realm realm = getRealmForCurrentThread();
        realm.beginTransaction();
        // Empties the caller's list as it deletes, so the list must be mutable. The objects must
        // belong to this thread's Realm.
        while(!objects.isEmpty()){
            RealmObject object = objects.remove(0);
            object.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Deletes the given object from the local database, without setting up any transactions.
     * <p>
     *     Deletes the given object from the local database, without setting up any transactions.
     *     It must be called while a write transaction is active.
     * </p>
     *
     * @param object Object to be deleted.
     *
     * @see #deleteObjects(Class, String)
     */
    public void deleteObjectNoTransaction(RealmObject object){
        if(object == null){
            return;
        }
        object.deleteFromRealm();
    }

    /**
     * Deletes the given object in its own write transaction.
     * <p>
     *     Deletes the given object, beginning and committing a write transaction around the deletion.
     * </p>
     * @param object Object to be deleted.
     *
     * @see #deleteObjects(Class, String)
     */
    public void deleteObject(RealmObject object){
        if(object == null){
            return;
        }
        Realm realm = getRealmForCurrentThread();
        // Opens its own write transaction, so this must not be called between beginTransaction and
        // commitTransaction.
        realm.beginTransaction();
        object.deleteFromRealm();
        realm.commitTransaction();
    }

    @Override
    protected Realm initialValue() {
        // Keeps a thread's slot empty until getRealmForCurrentThread opens a Realm for it.
        return null;
    }

    /**
     * Only these classes form the schema. library = true lets this module coexist with an app's
     * own Realm modules. Adding a class here needs a migration step.
     */
    @RealmModule(classes = {Account.class, Address.class, Approval.class, Auth.class, Ceremony.class, Challenge.class, Data.class, Delivery.class, Document.class, EmailMessage.class, Field.class, Group.class, Member.class, Page.class, RealmString.class, Role.class, Sender.class, Settings.class, Signature.class, Signer.class, Transaction.class, TransactionProgress.class, Validation.class, RecorderAction.class, TransactionUpdateAction.class}, library = true)
    private static class RenbeDexSDKModule{
    }
}
