/*
 * Maps each of 25 persistent model classes to its generated Realm proxy class and forwards every
 * per-class operation the Realm runtime asks of a RealmProxyMediator to that proxy's static
 * methods. MODEL_CLASSES fixes the set of classes. Every dispatch method walks the same if/else
 * chain of Class.equals tests in the same order, so a model class must appear both in the set and
 * in every chain to work throughout. Schema work (table creation, schema building, validation,
 * field and table names) takes the class as an argument. The write and copy paths instead work out
 * the class from the object, unwrapping a proxy through its superclass. newInstance is the one
 * method that holds state during a call: it fills BaseRealm's shared object context before
 * building a proxy and clears it in a finally block.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@io.realm.annotations.RealmModule
class RenbeDexSDKModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of the 25 model classes this mediator serves, handed out as is by getModelClasses.
     * It is built once in the static initializer below and wrapped read-only, so callers cannot
     * add or remove entries.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so code iterating MODEL_CLASSES must not expect the
        // order listed here. Adding the same class twice would still leave a single entry.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        // The classes come from two packages: 23 from the esl package and two,
        // TransactionUpdateAction and RecorderAction, from the system package. Keep this set and
        // every dispatch chain below in step: a class added here but left out of a chain reaches
        // that chain's final exception.
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Data.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Validation.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.RealmString.class);
        // First of the two system-package models; its branch sits fourth in every dispatch chain,
        // between RealmString and Transaction.
        modelClasses.add(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Transaction.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Signature.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Field.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Group.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Signer.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Challenge.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Settings.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Account.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Ceremony.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Member.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Document.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Role.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Page.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Auth.class);
        // Second system-package model; RecorderAction is the twentieth branch in every dispatch
        // chain, after Auth and before Address.
        modelClasses.add(com.renbedex.sdk.backend.datastore.system.RecorderAction.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Address.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Approval.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Sender.class);
        modelClasses.add(com.renbedex.sdk.backend.datastore.esl.Delivery.class);
        // Only the read-only view is stored. The writable local set never leaves this initializer,
        // so no other code holds a reference that could change it after class loading.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds the storage table for one model class by calling that proxy's static initTable with
     * the given SharedRealm. The Table returned is exactly the one the proxy creates; the mediator
     * keeps no copy of it.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm) {
        // The inherited checkClass runs before any branch, so whatever it rejects fails before a
        // proxy or the SharedRealm is touched.
        checkClass(clazz);

        // Branches are picked by exact Class.equals, not by assignability, so a subclass of a
        // model class matches no branch here. Because each listed class is distinct, at most one
        // branch can match, and the order of the chain only changes how many comparisons a lookup
        // takes.
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            return DataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return ValidationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return RealmStringRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return TransactionUpdateActionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return TransactionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return SignatureRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return FieldRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return GroupRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return SignerRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return ChallengeRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return SettingsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return EmailMessageRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return AccountRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return CeremonyRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return MemberRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return DocumentRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return RoleRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return PageRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return AuthRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return RecorderActionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return AddressRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return TransactionProgressRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return ApprovalRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return SenderRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            // Delivery is the last of the 25 branches, so resolving it costs 25 equals calls,
            // while Data at the top resolves after one.
            return DeliveryRealmProxy.initTable(sharedRealm);
        } else {
            // Reached when clazz equals none of the 25 model classes. The exception built by the
            // inherited getMissingProxyClassException is thrown here rather than returned, so
            // createTable either returns the proxy's Table or throws.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Adds the object schema for one model class by calling the proxy's createRealmObjectSchema.
     * Unlike createTable, it works on a RealmSchema rather than a SharedRealm, and it returns
     * whatever RealmObjectSchema the proxy builds.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        checkClass(clazz);

        // The chain order matches createTable exactly, so one model class always lands on the same
        // proxy for table work and for schema work.
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            return DataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return ValidationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return RealmStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return TransactionUpdateActionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return TransactionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return SignatureRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return FieldRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return GroupRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return SignerRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return ChallengeRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return SettingsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return EmailMessageRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return AccountRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return CeremonyRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return MemberRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return DocumentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return RoleRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return PageRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return AuthRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return RecorderActionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return AddressRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return TransactionProgressRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return ApprovalRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return SenderRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return DeliveryRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Delegates the check of one model class's stored table to the proxy's validateTable and
     * returns the ColumnInfo the proxy produces. allowExtraColumns is forwarded unchanged, so only
     * the proxy decides what extra columns mean.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        // The mediator adds nothing to the result. The ColumnInfo comes straight from the matched
        // proxy, and any exception the proxy raises during validation passes through uncaught.
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            return DataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return ValidationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return RealmStringRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return TransactionUpdateActionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return TransactionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return SignatureRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return FieldRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return GroupRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return SignerRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return ChallengeRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return SettingsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return EmailMessageRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return AccountRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return CeremonyRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return MemberRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return DocumentRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return RoleRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return PageRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return AuthRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return RecorderActionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return AddressRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return TransactionProgressRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return ApprovalRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return SenderRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return DeliveryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the list of field names the proxy reports for one model class. No copy is made here;
     * the caller receives the proxy's list object as is.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Field names are looked up per call through the chain. Nothing is cached in the mediator,
        // so repeated calls for one class repeat the same comparisons.
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            return DataRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return ValidationRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return RealmStringRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return TransactionUpdateActionRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return TransactionRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return SignatureRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return FieldRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return GroupRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return SignerRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return ChallengeRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return SettingsRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return EmailMessageRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return AccountRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return CeremonyRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return MemberRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return DocumentRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return RoleRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return PageRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return AuthRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return RecorderActionRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return AddressRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return TransactionProgressRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return ApprovalRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return SenderRealmProxy.getFieldNames();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return DeliveryRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the table name the proxy reports for a model class. The mediator holds no name
     * mapping of its own, so a table's name is defined in the proxy alone.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // The guard runs before the lookup, so a class it rejects fails here even though no table
        // or realm is involved in this call.
        checkClass(clazz);

        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            return DataRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return ValidationRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return RealmStringRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return TransactionUpdateActionRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return TransactionRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return SignatureRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return FieldRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return GroupRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return SignerRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return ChallengeRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return SettingsRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return EmailMessageRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return AccountRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return CeremonyRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return MemberRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return DocumentRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return RoleRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return PageRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return AuthRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return RecorderActionRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return AddressRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return TransactionProgressRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return ApprovalRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return SenderRealmProxy.getTableName();
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return DeliveryRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a managed proxy instance for an existing row. The realm, row, column info,
     * default-value flag and excluded-field list are not passed to a constructor. Instead they are
     * placed in BaseRealm's object context, a proxy is built with its no-argument constructor, and
     * then the context is cleared.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is fetched before the try block, so the finally clause always has the
        // same object to clear, whichever step inside the try fails.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives typed as Object and is cast to BaseRealm here. Because the cast
            // sits inside the try, a ClassCastException still runs the clear in the finally
            // clause.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is filled, so a rejected class leaves the context
            // set only until the finally clause clears it.
            checkClass(clazz);

            // A proxy is constructed only after both the context set and the class check succeed.
            // Each call creates at most one proxy object.
            if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
                // clazz.cast throws ClassCastException unless the new proxy is an instance of the
                // requested class; a proxy whose superclass is that model class passes the check.
                return clazz.cast(new DataRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
                return clazz.cast(new ValidationRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
                return clazz.cast(new RealmStringRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
                return clazz.cast(new TransactionUpdateActionRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
                return clazz.cast(new TransactionRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
                return clazz.cast(new SignatureRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
                return clazz.cast(new FieldRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
                return clazz.cast(new GroupRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
                return clazz.cast(new SignerRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
                return clazz.cast(new ChallengeRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
                return clazz.cast(new SettingsRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
                return clazz.cast(new EmailMessageRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
                return clazz.cast(new AccountRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
                return clazz.cast(new CeremonyRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
                return clazz.cast(new MemberRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
                return clazz.cast(new DocumentRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
                return clazz.cast(new RoleRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
                return clazz.cast(new PageRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
                return clazz.cast(new AuthRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
                return clazz.cast(new RecorderActionRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
                return clazz.cast(new AddressRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
                return clazz.cast(new TransactionProgressRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
                return clazz.cast(new ApprovalRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
                return clazz.cast(new SenderRealmProxy());
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
                return clazz.cast(new DeliveryRealmProxy());
            } else {
                // An unmatched class throws out of the try, and the finally clause still clears
                // the context before the exception leaves the method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally stops one row's values from staying in the shared context for
            // the next construction that reads it. It runs after a normal return and after every
            // exception raised above.
            objectContext.clear();
        }
    }

    /**
     * Returns the MODEL_CLASSES set itself rather than a copy, so every call yields the same
     * read-only instance.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the Realm, or updates existing data when update is true, by calling
     * the matched proxy's copyOrUpdate with the same realm, flag and cache map. No checkClass runs
     * on this path; the class comes from the object itself.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        //noinspection unchecked
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // clazz was worked out from obj just above. A proxy instance yields its superclass, which
        // is the model class; a plain instance yields its own class. For example, a managed Data
        // object whose runtime class is DataRealmProxy resolves to Data, and an unmanaged new
        // Data() also resolves to Data. A null obj fails earlier with NullPointerException at
        // getClass().
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            // The proxy's result is cast back to E with clazz.cast. Since clazz is the model
            // class, the returned object must be an instance of that model, or ClassCastException
            // is thrown.
            return clazz.cast(DataRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Data) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return clazz.cast(ValidationRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Validation) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.RealmString) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return clazz.cast(TransactionUpdateActionRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return clazz.cast(TransactionRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Transaction) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return clazz.cast(SignatureRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Signature) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return clazz.cast(FieldRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Field) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return clazz.cast(GroupRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Group) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return clazz.cast(SignerRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Signer) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return clazz.cast(ChallengeRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Challenge) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return clazz.cast(SettingsRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Settings) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return clazz.cast(EmailMessageRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.EmailMessage) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return clazz.cast(AccountRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Account) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return clazz.cast(CeremonyRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Ceremony) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return clazz.cast(MemberRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Member) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return clazz.cast(DocumentRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Document) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return clazz.cast(RoleRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Role) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return clazz.cast(PageRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Page) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return clazz.cast(AuthRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Auth) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return clazz.cast(RecorderActionRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.system.RecorderAction) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return clazz.cast(AddressRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Address) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return clazz.cast(TransactionProgressRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.TransactionProgress) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return clazz.cast(ApprovalRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Approval) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return clazz.cast(SenderRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Sender) obj, update, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return clazz.cast(DeliveryRealmProxy.copyOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Delivery) obj, update, cache));
        } else {
            // Also reached for an unmanaged instance of a subclass of a model class, since its own
            // runtime class matches no branch exactly.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes a single object through the matched proxy's insert and returns nothing. The caller's
     * cache map goes to the proxy unchanged, so several calls that pass one map share its entries.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Uses the same proxy-unwrapping rule as copyOrUpdate. No checkClass runs, so an unknown
        // class is caught only by the final else.
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Each branch's cast to its model type cannot fail. The equality just tested holds either
        // for the object's own class or, for a proxy, for its superclass, and in both cases the
        // object is an instance of that model.
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            DataRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Data) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            ValidationRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Validation) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            RealmStringRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.RealmString) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            TransactionUpdateActionRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            TransactionRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Transaction) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            SignatureRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Signature) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            FieldRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Field) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            GroupRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Group) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            SignerRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Signer) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            ChallengeRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Challenge) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            SettingsRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Settings) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            EmailMessageRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.EmailMessage) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            AccountRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Account) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            CeremonyRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Ceremony) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            MemberRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Member) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            DocumentRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Document) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            RoleRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Role) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            PageRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Page) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            AuthRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Auth) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            RecorderActionRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.system.RecorderAction) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            AddressRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Address) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            TransactionProgressRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.TransactionProgress) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            ApprovalRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Approval) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            SenderRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Sender) object, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            DeliveryRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Delivery) object, cache);
        } else {
            // Nothing has been written when this throws, because no proxy was called for the
            // object.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a collection with a single class decision. The first element picks the proxy and is
     * written through the single-object insert. The rest of the same iterator is then handed to
     * that proxy's iterator-based insert.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves the whole call. The first element is taken from it here, and the
        // proxy later reads the remaining elements from the same position.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // object is declared outside the if block but assigned only inside it. For an empty
        // collection it stays null and is never read.
        RealmModel object = null;
        // A fresh cache sized to the collection is shared by the first-element insert and the bulk
        // insert, so both calls see the same map. This overload gives the caller no way to supply
        // a cache.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything, so the call writes nothing and throws nothing.
        if (iterator.hasNext()) {
            //  For the first element, we need to check for the interface.
            /*
             *  (1) If it is `RealmObjectProxy` we can not be sure that `clazz` here will be the proxy class. We need to
             *      use `obj.getClass().getSuperclass()` to make sure.
             *  (2) If it is not `RealmObjectProxy`, `obj.getClass()` will be one of the model classes. Class name will be
             *      the package name + model class name, no need to use `getSuperclass()` in this case.
             */
            object = iterator.next();
            // The class found for the first element governs the whole collection; no later element
            // is classified separately.
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // This chain writes only the first element. With a one-element collection the method
            // ends after it, because the next hasNext test is false.
            if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
                DataRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Data) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
                ValidationRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Validation) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
                RealmStringRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.RealmString) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
                TransactionUpdateActionRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
                TransactionRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Transaction) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
                SignatureRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Signature) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
                FieldRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Field) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
                GroupRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Group) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
                SignerRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Signer) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
                ChallengeRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Challenge) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
                SettingsRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Settings) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
                EmailMessageRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.EmailMessage) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
                AccountRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Account) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
                CeremonyRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Ceremony) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
                MemberRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Member) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
                DocumentRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Document) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
                RoleRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Role) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
                PageRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Page) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
                AuthRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Auth) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
                RecorderActionRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.system.RecorderAction) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
                AddressRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Address) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
                TransactionProgressRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.TransactionProgress) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
                ApprovalRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Approval) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
                SenderRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Sender) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
                DeliveryRealmProxy.insert(realm, (com.renbedex.sdk.backend.datastore.esl.Delivery) object, cache);
            } else {
                // An unknown first element stops the call before any element, the first included,
                // has been written.
                throw getMissingProxyClassException(clazz);
            }
            // The remaining iterator is passed on only when a second element exists. The elements
            // after the first get no class test here; every one of them goes to the proxy chosen
            // by the first element.
            if (iterator.hasNext()) {
                // The second chain repeats the first chain's order, so the same clazz selects the
                // matching proxy's iterator-based overload.
                if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
                    // The proxy receives the iterator, not a collection, and continues from the
                    // second element. It gets the same cache map the first element's insert used.
                    DataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
                    ValidationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
                    RealmStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
                    TransactionUpdateActionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
                    TransactionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
                    SignatureRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
                    FieldRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
                    GroupRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
                    SignerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
                    ChallengeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
                    SettingsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
                    EmailMessageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
                    AccountRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
                    CeremonyRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
                    MemberRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
                    DocumentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
                    RoleRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
                    PageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
                    AuthRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
                    RecorderActionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
                    AddressRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
                    TransactionProgressRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
                    ApprovalRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
                    SenderRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
                    DeliveryRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Single-object counterpart of the bulk insertOrUpdate. It works out the model class the same
     * way insert does and forwards to the proxy's insertOrUpdate with the caller's cache map.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // As with insert, the branch cast is guaranteed by the class equality just tested, and a
        // null obj fails before this chain, at getClass().
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            DataRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Data) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            ValidationRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Validation) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            RealmStringRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.RealmString) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            TransactionUpdateActionRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            TransactionRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Transaction) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            SignatureRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Signature) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            FieldRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Field) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            GroupRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Group) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            SignerRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Signer) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            ChallengeRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Challenge) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            SettingsRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Settings) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            EmailMessageRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.EmailMessage) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            AccountRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Account) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            CeremonyRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Ceremony) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            MemberRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Member) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            DocumentRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Document) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            RoleRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Role) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            PageRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Page) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            AuthRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Auth) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            RecorderActionRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.system.RecorderAction) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            AddressRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Address) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            TransactionProgressRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.TransactionProgress) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            ApprovalRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Approval) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            SenderRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Sender) obj, cache);
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            DeliveryRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Delivery) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Follows the same first-element dispatch as the bulk insert, but every call goes to
     * insertOrUpdate. Both the first element and the remainder therefore take the insert-or-update
     * path of one proxy.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // This cache is local to the call and sized to the collection. It is not shared with the
        // caller or with any other bulk call.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // With no elements the whole body is skipped, so nothing is inserted or updated and no
        // exception is raised.
        if (iterator.hasNext()) {
            //  For the first element, we need to check for the interface.
            /*
             *  (1) If it is `RealmObjectProxy` we can not be sure that `clazz` here will be the proxy class. We need to
             *      use `obj.getClass().getSuperclass()` to make sure.
             *  (2) If it is not `RealmObjectProxy`, `obj.getClass()` will be one of the model classes. Class name will be
             *      the package name + model class name, no need to use `getSuperclass()` in this case.
             */
            object = iterator.next();
            // As in the bulk insert, this single class test stands for every element in the
            // collection.
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
                // The first element goes through the single-object insertOrUpdate with the local
                // cache. With one element the method ends after this chain.
                DataRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Data) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
                ValidationRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Validation) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
                RealmStringRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.RealmString) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
                TransactionUpdateActionRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
                TransactionRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Transaction) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
                SignatureRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Signature) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
                FieldRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Field) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
                GroupRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Group) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
                SignerRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Signer) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
                ChallengeRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Challenge) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
                SettingsRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Settings) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
                EmailMessageRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.EmailMessage) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
                AccountRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Account) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
                CeremonyRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Ceremony) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
                MemberRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Member) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
                DocumentRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Document) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
                RoleRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Role) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
                PageRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Page) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
                AuthRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Auth) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
                RecorderActionRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.system.RecorderAction) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
                AddressRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Address) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
                TransactionProgressRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.TransactionProgress) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
                ApprovalRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Approval) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
                SenderRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Sender) object, cache);
            } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
                DeliveryRealmProxy.insertOrUpdate(realm, (com.renbedex.sdk.backend.datastore.esl.Delivery) object, cache);
            } else {
                // An unknown first element stops the call before any element is inserted or
                // updated.
                throw getMissingProxyClassException(clazz);
            }
            // The remainder is forwarded only if another element exists, again with no class test
            // on those elements.
            if (iterator.hasNext()) {
                if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
                    // The iterator-based overload continues from the second element with the same
                    // cache map the first call received.
                    DataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
                    ValidationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
                    RealmStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
                    TransactionUpdateActionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
                    TransactionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
                    SignatureRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
                    FieldRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
                    GroupRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
                    SignerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
                    ChallengeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
                    SettingsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
                    EmailMessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
                    AccountRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
                    CeremonyRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
                    MemberRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
                    DocumentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
                    RoleRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
                    PageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
                    AuthRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
                    RecorderActionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
                    AddressRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
                    TransactionProgressRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
                    ApprovalRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
                    SenderRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
                    DeliveryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object of the requested class from a JSONObject through the proxy. The
     * update flag is forwarded unchanged, and a JSONException raised while reading the JSON
     * reaches the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // Here clazz is supplied by the caller and passes checkClass first. The insert and copy
        // paths instead read the class from an object and skip this guard.
        checkClass(clazz);

        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            // The generic type E is erased at runtime, so clazz.cast is the check that the proxy's
            // result really is an instance of the requested class.
            return clazz.cast(DataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return clazz.cast(ValidationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return clazz.cast(TransactionUpdateActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return clazz.cast(TransactionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return clazz.cast(SignatureRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return clazz.cast(FieldRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return clazz.cast(GroupRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return clazz.cast(SignerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return clazz.cast(ChallengeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return clazz.cast(SettingsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return clazz.cast(EmailMessageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return clazz.cast(AccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return clazz.cast(CeremonyRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return clazz.cast(MemberRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return clazz.cast(DocumentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return clazz.cast(RoleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return clazz.cast(PageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return clazz.cast(AuthRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return clazz.cast(RecorderActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return clazz.cast(AddressRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return clazz.cast(TransactionProgressRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return clazz.cast(ApprovalRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return clazz.cast(SenderRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return clazz.cast(DeliveryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested class from an android.util.JsonReader through the proxy.
     * The reader is passed at its current position, and an IOException from reading reaches the
     * caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            // Unlike createOrUpdateUsingJsonObject, this path has no update flag; only the realm
            // and the reader are forwarded to the proxy.
            return clazz.cast(DataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return clazz.cast(ValidationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return clazz.cast(TransactionUpdateActionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return clazz.cast(TransactionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return clazz.cast(SignatureRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return clazz.cast(FieldRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return clazz.cast(GroupRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return clazz.cast(SignerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return clazz.cast(ChallengeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return clazz.cast(SettingsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return clazz.cast(EmailMessageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return clazz.cast(AccountRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return clazz.cast(CeremonyRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return clazz.cast(MemberRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return clazz.cast(DocumentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return clazz.cast(RoleRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return clazz.cast(PageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return clazz.cast(AuthRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return clazz.cast(RecorderActionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return clazz.cast(AddressRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return clazz.cast(TransactionProgressRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return clazz.cast(ApprovalRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return clazz.cast(SenderRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return clazz.cast(DeliveryRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a detached copy of a managed object through the proxy. The copy always starts at
     * depth 0, and maxDepth and the caller's cache map are passed on unchanged.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // realmObject is expected to be a generated proxy, whose superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>)realmObject.getClass().getSuperclass();

        // Unlike the write paths, the class here always comes from getSuperclass, with no
        // instanceof test. A DataRealmProxy instance yields Data, but a plain unmanaged object
        // yields its parent class, which matches a branch only if that parent is itself one of the
        // listed models.
        if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Data.class)) {
            // The 0 is the starting depth of the copy. The proxy receives both it and maxDepth, so
            // the depth limit is applied inside the proxy, not here.
            return clazz.cast(DataRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Data)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Validation.class)) {
            return clazz.cast(ValidationRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Validation)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.RealmString.class)) {
            return clazz.cast(RealmStringRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.RealmString)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction.class)) {
            return clazz.cast(TransactionUpdateActionRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.system.TransactionUpdateAction)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Transaction.class)) {
            return clazz.cast(TransactionRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Transaction)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signature.class)) {
            return clazz.cast(SignatureRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Signature)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Field.class)) {
            return clazz.cast(FieldRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Field)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Group.class)) {
            return clazz.cast(GroupRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Group)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Signer.class)) {
            return clazz.cast(SignerRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Signer)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Challenge.class)) {
            return clazz.cast(ChallengeRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Challenge)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Settings.class)) {
            return clazz.cast(SettingsRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Settings)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.EmailMessage.class)) {
            return clazz.cast(EmailMessageRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.EmailMessage)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Account.class)) {
            return clazz.cast(AccountRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Account)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Ceremony.class)) {
            return clazz.cast(CeremonyRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Ceremony)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Member.class)) {
            return clazz.cast(MemberRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Member)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Document.class)) {
            return clazz.cast(DocumentRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Document)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Role.class)) {
            return clazz.cast(RoleRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Role)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Page.class)) {
            return clazz.cast(PageRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Page)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Auth.class)) {
            return clazz.cast(AuthRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Auth)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.system.RecorderAction.class)) {
            return clazz.cast(RecorderActionRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.system.RecorderAction)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Address.class)) {
            return clazz.cast(AddressRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Address)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.TransactionProgress.class)) {
            return clazz.cast(TransactionProgressRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.TransactionProgress)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Approval.class)) {
            return clazz.cast(ApprovalRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Approval)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Sender.class)) {
            return clazz.cast(SenderRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Sender)realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.renbedex.sdk.backend.datastore.esl.Delivery.class)) {
            return clazz.cast(DeliveryRealmProxy.createDetachedCopy((com.renbedex.sdk.backend.datastore.esl.Delivery)realmObject, 0, maxDepth, cache));
        } else {
            // A non-proxy input whose parent class is not a listed model also ends here, just like
            // a proxy of an unknown class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the constant true; the result depends on no argument, field or state.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
