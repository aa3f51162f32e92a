package com.renbedex.sdk.preparation;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.TemplateDownloadListener;
import com.renbedex.sdk.app_view_model.DraftViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.app_view_model.UserViewModel;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.backend.datastore.PersistentDataManager;
import com.renbedex.sdk.backend.datastore.Security;
import com.renbedex.sdk.backend.datastore.esl.Auth;
import com.renbedex.sdk.backend.datastore.esl.Challenge;
import com.renbedex.sdk.backend.datastore.esl.Data;
import com.renbedex.sdk.backend.datastore.esl.Document;
import com.renbedex.sdk.backend.datastore.esl.EmailMessage;
import com.renbedex.sdk.backend.datastore.esl.Field;
import com.renbedex.sdk.backend.datastore.esl.Member;
import com.renbedex.sdk.backend.datastore.esl.Page;
import com.renbedex.sdk.backend.datastore.esl.RealmString;
import com.renbedex.sdk.backend.datastore.esl.Signer;
import com.renbedex.sdk.backend.datastore.esl.Validation;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.backend.network.APICall;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncQueueHandler;
import com.renbedex.sdk.backend.tools.Broadcaster;
import com.renbedex.sdk.datamodel.manage.DocumentNotFoundException;
import com.renbedex.sdk.datamodel.manage.EmailMissingException;
import com.renbedex.sdk.datamodel.manage.EmailValidationException;
import com.renbedex.sdk.datamodel.manage.FirstNameMissingException;
import com.renbedex.sdk.datamodel.manage.GroupNotFoundException;
import com.renbedex.sdk.datamodel.manage.LastNameMissingException;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.datamodel.manage.RoleAlreadyAddedException;
import com.renbedex.sdk.datamodel.manage.RoleDeletionException;
import com.renbedex.sdk.datamodel.manage.RoleNotFoundException;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.datamodel.manage.TransactionNotFoundException;
import com.renbedex.sdk.pdfviewer.DecodingAsyncTask;
import com.renbedex.sdk.pdfviewer.listener.OnDecodeAsyncTaskCompleteListener;
import com.renbedex.sdk.utility.Error;
import com.renbedex.sdk.utility.Util;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import io.realm.RealmList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Static operations for building transaction drafts. Each change is written to the local Realm
 * store first and then queued with SyncQueueHandler. Transaction ids may be local "temp_" ids;
 * every lookup resolves them to the mapped server id when one exists.
 */
@Keep
public class CreateTransactionViewModel
{
    /**
     * Creates a new empty transaction draft and persists it locally.
     *
     * @param name Name of the transaction.
     * @return model object of new empty transaction.
     */
    public static Transaction createTransaction(String name)
    {
        String transactionId = DraftViewModel.createTransaction(name);
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = TransactionViewModel.getLocalTransactionObj(transactionId);

        Transaction retVal = new Transaction(transaction);

        // The listener is notified synchronously, before the new draft is returned.
        if (RenbeDex.getInstance().getCreateTransactionListener() != null)
            RenbeDex.getInstance().getCreateTransactionListener().createTransactionSucceeded(transactionId);

        return retVal;
    }


    /**
     * Creates a new transaction from a template. When an Internet connection is available the transaction is cloned from the
     * template on the server (a cached template is downloaded again first). Otherwise the transaction is cloned from the cached
     * template and queued for synchronization.
     *
     * @param name               Name of the transaction.
     * @param templateId         ID of the template.
     * @param createTransactionListener notified with the result of the creation.
     */
    public static void createTransactionFromTemplate(final String name,
                                                     final String templateId,
                                                     final CreateTransactionListener createTransactionListener)
    {
        // A cached template is cloned on the server when online, after being downloaded again. It
        // is cloned locally when offline. An uncached template needs a connection and otherwise
        // fails with error -1004.
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = TransactionViewModel.getLocalTransactionObj(templateId);

        if (transaction != null)
        {
           if (Reachability.getSharedInstance().isConnected())
            {
                RenbeDex.getInstance().downloadTemplateWithId(templateId, new TemplateDownloadListener()
                {
                    @Override
                    public void downloadTemplateSucceeded(Template template)
                    {
                        TransactionViewModel.getLocalTransactionObj(templateId);
                        // This wrapper forwards the template results to the caller's listener,
                        // checking it for null. It drops createTransactionSucceeded, which
                        // template creation does not report.
                        createTransactionFromTemplateOnline(name, templateId, new CreateTransactionListener()
                        {
                            @Override
                            public void createTransactionFromTemplateSucceeded(String transactionId, String templateId)
                            {
                                if (createTransactionListener != null)
                                    createTransactionListener.createTransactionFromTemplateSucceeded(transactionId, templateId);
                            }

                            @Override
                            public void createTransactionFailed(Error error)
                            {
                                if (createTransactionListener != null)
                                    createTransactionListener.createTransactionFailed(error);
                            }

                            @Override
                            public void createTransactionSucceeded(String message)
                            {
                                return;
                            }
                        });
                    }

                    @Override
                    public void downloadTemplateFailed(String templateId, Error error)
                    {
                        if (createTransactionListener != null)
                            createTransactionListener.createTransactionFailed(error);
                    }
                });
            }
            else
            {
                createTransactionFromOfflineTemplate(name, transaction, createTransactionListener);
            }
        }
        else
        {
            if (Reachability.getSharedInstance().isConnected())
            {
                createTransactionFromTemplateOnline(name, templateId, createTransactionListener);
            }
            else
            {
                if (createTransactionListener != null)
                    createTransactionListener.createTransactionFailed(new Error(Error.NETWORK_DISCONNECTED, "network.disconnected.error", "Can not create transaction from not cached template, while offline."));
            }
        }
    }


    /**
     * Updates multiple details of a transaction.
     *
     * @param transactionId Unique ID of the transaction.
     * @param name                  Name of the transaction.
     * @param description           Description of the transaction.
     * @param emailMessage          Email footer message.
     * @param inPerson              True if the signing ceremony will be doing in person.
     * @param autocomplete          True if transaction should be auto completed when all roles have signed, false otherwise
     * @param dueDate               Due date of the transaction.
     * @throws TransactionNotFoundException
     */
    public static void setTransactionSettings(String transactionId, final String name,
                                              final String description, final String emailMessage,
                                              final boolean inPerson, final boolean autocomplete,
                                              final java.util.Date dueDate) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        // Realm-managed objects can only change inside a write transaction. All settings are
        // written in one commit and queued as a single settings update.
        PersistentDataManager.getInstance().beginTransaction();

        transaction.setName(name);
        transaction.setDescription(description);
        transaction.setEmailMessage(emailMessage);
        transaction.getSettings().getCeremony().setInPerson(inPerson);
        transaction.setAutocomplete(autocomplete);
        transaction.setDue(dueDate);

        PersistentDataManager.getInstance().commitTransaction();

        // Local state is committed before sync is queued, so the queue reads the new values.
        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }


    /**
     * Updates the name of a transaction draft.
     *
     * @param transactionId Unique ID of the transaction.
     * @param name     New name of the transaction.
     * @throws TransactionNotFoundException
     */
    public static void setTransactionName(String transactionId, final String name) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        PersistentDataManager.getInstance().beginTransaction();
        transaction.setName(name);
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }


    /**
     * Updates the description of a transaction draft.
     *
     * @param transactionId Unique ID of the transaction.
     * @param description   New description of the transaction.
     * @throws TransactionNotFoundException
     */
    public static void setTransactionDescription(String transactionId, final String description) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        PersistentDataManager.getInstance().beginTransaction();
        transaction.setDescription(description);
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }


    /**
     * Updates the email footer message of a transaction.
     *
     * @param transactionId Unique ID of the transaction
     * @param emailMessage  New email footer message.
     * @throws TransactionNotFoundException
     */
    public static void setTransactionEmailMessage(String transactionId, final String emailMessage) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        PersistentDataManager.getInstance().beginTransaction();
        transaction.setEmailMessage(emailMessage);
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }


    /**
     * Updates the signing ceremony of a transaction.
     *
     * @param transactionId Unique ID of the transaction.
     * @param inPerson      True if the signing ceremony will be doing in person.
     * @throws TransactionNotFoundException
     */
    public static void setInPersonSigning(String transactionId, final boolean inPerson) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        PersistentDataManager.getInstance().beginTransaction();
        transaction.getSettings().getCeremony().setInPerson(inPerson);
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }

    /**
     *  Update the due date of a transaction
     *  @param transactionId Unique ID of the transaction
     *  @param dueDate New due date of the transaction
     * @throws TransactionNotFoundException
     */
    public static void setTransactionDueDate(String transactionId, final java.util.Date dueDate) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        PersistentDataManager.getInstance().beginTransaction();
        transaction.setDue(dueDate);
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }

    /**
     * Updates the auto complete flag of a transaction.
     *
     * @param transactionId Unique ID of the transaction.
     * @param autocomplete  True if the transaction should be auto complete when all roles have signed, false otherwise.
     * @throws TransactionNotFoundException
     */
    public static void setTransactionAutocomplete(String transactionId, final boolean autocomplete) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        PersistentDataManager.getInstance().beginTransaction();
        transaction.setAutocomplete(autocomplete);
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateTransactionSettings(transaction);
    }

    /**
     * Set the order of the signing ceremony of the transaction. If true roles must sign the documents in the order
     * set by {@link CreateTransactionViewModel#moveRoleToPosition(String, String, int)}
     *
     * @param transactionId Unique ID of the transaction
     * @param ordered       True for the signing order to be from Signer1, Signer2, Signer3 ... etc. False if the signing order can be anything.
     * @return Boolean of true if the signing order was set successfully.
     * @throws TransactionNotFoundException
     */
    public static boolean setOrderedSigning(String transactionId, boolean ordered) throws TransactionNotFoundException
    {
        return setOrderedSigning(transactionId, ordered, true);
    }

    /**
     * Returns a cached copy of the transaction specified by a unique id.
     *
     * @param transactionId Unique ID of the transaction.
     * @return Copy of the transaction with specified unique ID.
     * @throws TransactionNotFoundException
     */
    public static Transaction getTransactionFromCache(String transactionId) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        return new Transaction(transaction);
    }


    /**
     * Adds the content of a URI to a transaction.
     *
     * @param transactionId Unique ID of the transaction.
     * @param uri           URI of the new document.
     * @param listener      Called to indicate whether or not the operation was successful.
     * @return The unique ID of the document.
     * @throws TransactionNotFoundException
     */
    public static String addDocument(String transactionId, Uri uri, @Nullable final AddDocumentListener listener) throws FileNotFoundException, TransactionNotFoundException
    {
        return addDocument(transactionId, uri, null, null, null, listener);
    }

    /**
     * Adds the content of a URI to a transaction and gives it the name specified.
     *
     * @param transactionId Unique ID of the transaction.
     * @param uri           URI of the new document.
     * @param  documentId Optional incoming document id spec.  if <code>null</code> then id will be system generated.
     * @param name          Name of the document. If `null`, the name will be extracted from the stream URI.
     * @param description   Description for the document
     * @param listener      Called to indicate whether or not the operation was successful.
     * @return The unique ID of the document.
     * @throws TransactionNotFoundException
     */
    public static String addDocument(String transactionId, Uri uri, @Nullable String documentId, String name, String description, @Nullable final AddDocumentListener listener) throws TransactionNotFoundException
    {
        return addDocument(transactionId, uri, documentId, name, description, null, listener);
    }

    /**
     * Adds the content of a URI to a transaction, gives it the name specified and places the given approvals on it.
     *
     * @param transactionId Unique ID of the transaction
     * @param uri          URI of the new document.
     * @param  documentId Optional incoming document id spec.  if <code>null</code> then id will be system generated.
     * @param name          Name of the document. If `null`, the name will be extracted from the file URI.
     * @param description   description of the document
     * @param approvals     Approvals to add to the document once it has been added. `null` to ignore.
     * @param listener      Called to indicate whether or not the operation was successful.
     * @return The unique ID of the document.
     * @throws TransactionNotFoundException
     */
    public static String addDocument(String transactionId, Uri uri, @Nullable String documentId, String name, String description, @Nullable final java.util.List<Approval> approvals, @Nullable final AddDocumentListener listener) throws TransactionNotFoundException
    {
        // The type check uses the display name, or the last path segment, of the URI. An
        // unsupported extension is reported as error -2 through the listener and returns null
        // instead of throwing.
        String uriString = getFileName(uri);

        boolean allowedFileType = SupportedFileTypes.isAllowed(uriString);
        if (allowedFileType == false)
        {
            if (listener != null)
                listener.documentAddFailed(transactionId, documentId, new Error(-2, "addDocument.filetypeNotSupported", "The document file type is not supported."));
            return null;
        }

        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = null;

        String currentTransactionId = getCurrentTransactionIdFromId(transactionId);
        transaction = TransactionViewModel.getLocalTransactionObj(currentTransactionId);

        if (transaction == null)
            throw new TransactionNotFoundException(transactionId);

        // A null or empty id is replaced by a generated one. A supplied id is used as the
        // document's local file name and record id.
        if (documentId == null || documentId.equals(""))
            documentId = Util.generateUniqueId();

        new File(uri.getPath());
        if (name == null)
        {
            if (Util.getFileNameFromURI(uri) == null)
                name = "document";
            else
                name = Util.getFileNameFromURI(uri);

            // Cuts the name at the last ".pdf", along with anything after it. For example,
            // "report.pdf" becomes "report" and "a.pdf.pdf" becomes "a.pdf".
            if (name.contains(".pdf"))
            {
                int charIndex = name.lastIndexOf(".pdf");
                name = name.substring(0, charIndex);
            }

        }


        final String docId = documentId;

        final String finalName = name;

        try
        {
            InputStream sourceFile = RenbeDex.getApplicationContext().getContentResolver().openInputStream(uri);


            File destFile = new File(ResourceManager.localDocumentPath(currentTransactionId, docId));


            // The source is copied in 4096-byte chunks to the transaction's local document path.
            FileOutputStream outStream = new FileOutputStream(destFile);

            int read;
            byte[] bytes = new byte[4096];
            while ((read = sourceFile.read(bytes)) != -1)
            {
                outStream.write(bytes, 0, read);
            }

            sourceFile.close();
            outStream.close();

            // With approvals, the caller's listener is wrapped so the approvals are added after
            // the pages have been decoded. addApprovals needs those pages, and an error from it is
            // reported as -13000. Without approvals, the caller's listener is passed straight
            // through.
            addDocumentRealm(currentTransactionId, docId, finalName, description, uri.getPath().equals(UserViewModel.getConsentPath()), (approvals != null && approvals.size() > 0)? new CreateTransactionViewModel.AddDocumentListener()
            {
                @Override
                public void documentAddSuccessful(String transactionId, String documentId)
                {
                    try
                    {
                        addApprovals(transactionId, documentId, approvals);
                        listener.documentAddSuccessful(transactionId, documentId);
                        sendAddDocumentBroadcastWithError(false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        listener.documentAddFailed(transactionId, documentId, new Error(Error.TRANSACTION_CREATION_ERROR, e));
                    }
                }

                @Override
                public void documentAddFailed(String transactionId, String documentId, Error error)
                {
                    listener.documentAddFailed(transactionId, documentId, error);
                    sendAddDocumentBroadcastWithError(true);
                }
            }:listener);


            // Returns as soon as the file is copied and the record is created. Page decoding and
            // the listener callbacks happen later on a background task.
            return docId;
        }
        catch (Exception e)
        {
            // Any failure while copying, encrypting or creating the record is reported as -10101,
            // with a failure broadcast, when a listener is given. The method then returns null.
            e.printStackTrace();
            if (listener != null)
            {
                listener.documentAddFailed(currentTransactionId, docId, new Error(Error.DOCUMENT_ADD_FAILED, e));
                sendAddDocumentBroadcastWithError(true);
            }
        }

        return null;
    }


    /**
     * Moves a specified docunemt to the specified position in the document list.
     *
     * @param transactionId Unique ID of the transation which owns the document.
     * @param documentId    Unique ID of the document to be moved..
     * @param position      Index of the new position of the document.
     * @throws TransactionNotFoundException
     * @throws DocumentNotFoundException
     */
    public static void moveDocumentToPosition(String transactionId, String documentId, int position) throws TransactionNotFoundException, DocumentNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        if (transaction != null)
        {
            RealmList<Document> docs = transaction.getDocuments();
            int i = 0;
            Document document = null;

            for (Document doc : docs)
            {
                if (doc.getId().equals(documentId))
                {
                    document = doc;
                    break;
                }

                i++;
            }

            if (document == null)
                throw new DocumentNotFoundException(transactionId, documentId);

            // A failed move, such as a position past the end, is printed and swallowed. Order sync
            // is queued only when the move succeeds.
            try
            {
                PersistentDataManager.getInstance().beginTransaction();
                docs.move(i, position);
                PersistentDataManager.getInstance().commitTransaction();

                SyncQueueHandler syncHandler = new SyncQueueHandler();
                syncHandler.updateDocsOrder(transaction);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                PersistentDataManager.getInstance().commitTransaction();
            }
        }
    }


    /**
     * Removes (and delete) the content of a document from a transaction.
     *
     * @param transactionId  Unique ID of the transaction.
     * @param documentId         Unique ID of the document.
     * @throws TransactionNotFoundException
     * @throws DocumentNotFoundException
     */
    public static void removeDocument(String transactionId, String documentId) throws TransactionNotFoundException, DocumentNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        if (transaction != null)
        {
            Document document = transaction.getDocument(documentId);

            if (document == null)
                throw new DocumentNotFoundException(transactionId, documentId);

            try
            {
                PersistentDataManager.getInstance().beginTransaction();

                // Deleting the consent document also clears the transaction's consent pointer.
                if (documentId.equals(transaction.getConsent()))
                    transaction.setConsent("");

                // Child objects are removed first. The document is then unlinked from the list
                // before it is deleted from Realm.
                document.removeAllObjectsNoTransaction();

                transaction.getDocuments().remove(document);
                document.deleteFromRealm();

                PersistentDataManager.getInstance().commitTransaction();

                SyncQueueHandler syncHandler = new SyncQueueHandler();
                syncHandler.deleteDocument(transactionId, documentId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    /**
     * Creates an Approval to hold all FormFields for a Document intended for a given RoleId
     *
     * @param roleId    Unique ID of a given Role
     * @return the newly created Approval
     */
    public static Approval addApproval(String roleId)
    {
        return new Approval(null, roleId);
    }


    /**
     * Adds the details of a role to the signing ceremony of a transaction.
     *
     * @param transactionId  Unique ID of the transaction.
     * @param firstName          First name of the signer for that role.
     * @param lastName           Last name of the signer for that role.
     * @param email              Email address of the signer for that role.
     * @param company            Company of the signer for that role. `null` to ignore.
     * @param title              Title of the signer for that role. `null` to ignore.
     * @return the Role created or an existing one matching the provided details for this Signer.
     * @throws TransactionNotFoundException
     * @throws EmailMissingException
     * @throws FirstNameMissingException
     * @throws LastNameMissingException
     * @throws EmailValidationException
     */
    @Nullable
    public static Role addRole(String transactionId, final String firstName, final String lastName, final String email, @Nullable final String company, @Nullable final String title) throws TransactionNotFoundException, FirstNameMissingException, LastNameMissingException, EmailMissingException, EmailValidationException, RoleAlreadyAddedException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        validateRoleDetails(firstName, lastName, email);

        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();

        boolean isOrderedSigning = transaction.isOrderedSigning();
        int newRoleIndex = isOrderedSigning ? roles.size() - 1 : 0;

        //-- make sure the signer doesn't already exist
        for (com.renbedex.sdk.backend.datastore.esl.Role r : roles)
        {
            // Adding the current user's email while the data marks the sender as hidden reveals
            // the sender again instead of creating a role. If the visibility flag is unset, it
            // counts as a duplicate.
            if (email.equals(Identity.getIdentity().getEmail()))
            {
                if (transaction.getData() != null && transaction.getData().isSenderVisible() == null)
                    throw new RoleAlreadyAddedException();
                else if (transaction.getData() != null && transaction.getData().isSenderVisible() != null && !transaction.getData().isSenderVisible())
                {
                    PersistentDataManager.getInstance().beginTransaction();

                    transaction.getData().setSenderVisible(true);

                    if (isOrderedSigning)
                    {
                        // In ordered signing, the revealed role is given the new-role slot. It is
                        // the first role iterated, which is where removeRole parks the hidden
                        // sender.
                        r.setIndex(newRoleIndex);
                        roles.move(roles.indexOf(r), newRoleIndex);
                    }

                    PersistentDataManager.getInstance().commitTransaction();

                    SyncQueueHandler syncHandler = new SyncQueueHandler();
                    syncHandler.updateTransactionDataObject(transaction);

                    return new Role(r, transactionId);
                }
            }
            // An existing role whose first signer has the same email is a duplicate.
            if (r.getSigners().size() > 0 && r.getSigners().get(0).getEmail().equals(email))
                throw new RoleAlreadyAddedException();
        }

        PersistentDataManager.getInstance().beginTransaction();

        // Create signer role
        com.renbedex.sdk.backend.datastore.esl.Role role = new com.renbedex.sdk.backend.datastore.esl.Role();
        role.setId(Util.generateUniqueId());
        role.setType("SIGNER");
        role.setName(getSignerName(roles));
        role.setIndex(newRoleIndex);
        // The initial index records how many roles existed before this one. The reset to unordered
        // signing uses it.
        role.setInitialIndex(roles.size());
        // The role is created and linked in its own commit. The signer and auth are created and
        // attached in a second commit.
        role = (com.renbedex.sdk.backend.datastore.esl.Role) PersistentDataManager.getInstance().createObjectNoTransaction(role);
        roles.add(role);

        PersistentDataManager.getInstance().commitTransaction();

        //-- then for the signer
        Signer guest = new Signer();
        guest.setId(Util.generateUniqueId());
        guest.setFirstName(firstName);
        guest.setLastName(lastName);
        guest.setEmail(email);
        guest.setCompany(company);
        guest.setTitle(title);
        guest.setPhone("");

        //-- and for the signer's authentication
        Auth auth = new Auth();
        auth.setScheme("NONE");

        PersistentDataManager.getInstance().beginTransaction();
        RealmList<Signer> signers = role.getSigners();
        Signer signer = (Signer) PersistentDataManager.getInstance().createObjectNoTransaction(guest);
        Auth signerAuth = (Auth) PersistentDataManager.getInstance().createObjectNoTransaction(auth);
        signer.setAuth(signerAuth);
        signers.add(signer);

        PersistentDataManager.getInstance().commitTransaction();

        Role retVal = new Role(role, transactionId);

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        // Sync is queued after both commits, so the queued role already carries its signer.
        syncHandler.addRole(transactionId, role);

        return retVal;
    }

    /**
     * Adds the details of the currently authenticated user as a new role to the signing ceremony.
     *
     * @param transactionId Unique ID of the transaction.
     * @return new role made or already created matching the currently authenticated user
     * @throws TransactionNotFoundException
     * @throws FirstNameMissingException
     * @throws LastNameMissingException
     * @throws EmailMissingException
     * @throws EmailValidationException
     */
    public static Role addSenderAsRole(String transactionId) throws TransactionNotFoundException, FirstNameMissingException, LastNameMissingException, EmailMissingException, EmailValidationException, RoleAlreadyAddedException
    {
        Identity identity = Identity.getIdentity();

        return addRole(transactionId, identity.getFirstName(), identity.getLastName(), identity.getEmail(), identity.getCompany(), identity.getTitle());
    }


    /**
     * Updates a role to the signing ceremony.
     *
     * @param transactionId  Unique ID of the transaction.
     * @param roleId         Unique ID of the role.
     * @param firstName          First name of the signer for that role.
     * @param lastName           Last name of the signer for that role.
     * @param email              Email address of the signer for that role.
     * @param company            Company of the signer for that role. `null` to ignore.
     * @param title              Title of the signer for that role. `null` to ignore.
     * @return The unique ID of the given role
     * @throws TransactionNotFoundException
     * @throws RoleNotFoundException
     * @throws EmailMissingException
     * @throws FirstNameMissingException
     * @throws LastNameMissingException
     * @throws EmailValidationException
     */
    public static String updateRole(String transactionId, String roleId, final String firstName, final String lastName, final String email,
                           @Nullable final String company, @Nullable final String title) throws TransactionNotFoundException, RoleNotFoundException, FirstNameMissingException,
            EmailValidationException, LastNameMissingException, EmailMissingException, RoleAlreadyAddedException, RoleDeletionException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        com.renbedex.sdk.backend.datastore.esl.Role modifiedRole = transaction.getRoleWithID(roleId);
        //-- make sure this is a valid role

        if (modifiedRole == null)
            throw new RoleNotFoundException(transactionId, roleId);

        //-- make sure the signer doesn't already exist with that same email address
        boolean isSenderVisible = transaction.isSenderVisible();

        // The sender's email is refused while the sender is visible. The loop below skips the
        // hidden sender's own role, so a hidden sender is handled by the replace branch further
        // down.
        if (isSenderVisible && transaction.getSenderRole().getSigners().first().getEmail().equals(email))
        {
            throw new RoleAlreadyAddedException();
        }

        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();
        String personalEmailAddress = Identity.getIdentity().getEmail();
        for (com.renbedex.sdk.backend.datastore.esl.Role role : roles)
        {
            if (!isSenderVisible && role.getSigners().size() > 0 && role.getSigners().first().getEmail().equals(personalEmailAddress))
                continue;

            // A null email skips the duplicate check here. validateRoleDetails below rejects it
            // afterwards.
            if (email == null || role.getId().equals(roleId))
                continue;

            if (role.getSigners().size() > 0 && email.equals(role.getSigners().get(0).getEmail()))
            {
                throw new RoleAlreadyAddedException();
            }
        }

        validateRoleDetails(firstName, lastName, email);

        com.renbedex.sdk.backend.datastore.esl.Role senderRole = transaction.getSenderRole();

        // When the sender is hidden and its email is given, the edited role is replaced by the
        // sender's role instead. The sender role's id is returned in that case.
        if (isSenderVisible || !senderRole.getSigners().get(0).getEmail().equals(email))
        {
            // A role without a signer gets a new one. Otherwise the existing signer is overwritten
            // in place.
            if (modifiedRole.getSigners().size() == 0)
            {
                Signer signer = createSigner(firstName, lastName, email, company, title);

                //-- and attach that signer to the role
                PersistentDataManager.getInstance().beginTransaction();

                RealmList<Signer> signers = modifiedRole.getSigners();
                signers.add(signer);

                PersistentDataManager.getInstance().commitTransaction();
            }
            else
            {
                Signer receiverSigner = modifiedRole.getSigners().first();

                //-- update the existing signer and detach its group, if any
                PersistentDataManager.getInstance().beginTransaction();

                receiverSigner.setFirstName(firstName);
                receiverSigner.setLastName(lastName);
                receiverSigner.setEmail(email);
                receiverSigner.setCompany(company);
                receiverSigner.setTitle(title);
                receiverSigner.setId(null);
                // Editing a signer turns a group role into a person role. The attached group and
                // its children are deleted.
                com.renbedex.sdk.backend.datastore.esl.Group group = receiverSigner.getGroup();
                if (group != null)
                {
                    group.removeAllObjectsNoTransaction();
                    group.deleteFromRealm();
                }

                PersistentDataManager.getInstance().commitTransaction();
            }
            SyncQueueHandler syncHandler = new SyncQueueHandler();
            syncHandler.updateRole(transactionId, modifiedRole);
        }
        else
        {
            //-- the hidden sender's email was given: replace this role by the sender
            removeRole(transactionId, roleId);
            addSenderAsRole(transactionId);

            return senderRole.getId();
        }

        return roleId;
    }

    /**
     * Allow a group to be associated with the given role
     *
     * @param transactionId Unique ID of the transaction.
     * @param roleId                   Unique ID of the role.
     * @param groupId                The group to be associated with the given role id
     * @return The unique ID of the given role
     * @throws TransactionNotFoundException
     * @throws RoleNotFoundException
     * @throws GroupNotFoundException
     */
    public static String updateRoleWithGroup(String transactionId, final String roleId, String groupId) throws TransactionNotFoundException, RoleNotFoundException, GroupNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        com.renbedex.sdk.backend.datastore.esl.Role modifiedRole = transaction.getRoleWithID(roleId);
        //-- make sure this is a valid role
        if (modifiedRole == null)
        {
            throw new RoleNotFoundException(transactionId, roleId);
        }

        // The signer id and list position are saved before the role is deleted, so the group role
        // is rebuilt with the same role id, signer id and position.
        String signerId = modifiedRole.getSigners().size() > 0 ? modifiedRole.getSigners().first().getId() : null;

        int index = transaction.getRoles().indexOf(modifiedRole);

        PersistentDataManager.getInstance().beginTransaction();
        modifiedRole.removeAllObjectsNoTransaction();
        PersistentDataManager.getInstance().deleteObjectNoTransaction(modifiedRole);
        PersistentDataManager.getInstance().commitTransaction();

        // Passing the old role id makes addGroupAsRole queue an update instead of an add.
        addGroupAsRole(transactionId, groupId, roleId, signerId, index);

        return roleId;
    }


    /**
     * Adds a group of signers to the signing ceremony of a transaction.
     *
     * @param transactionId Unique ID of the transaction.
     * @param groupId                The group of signers you can send a transaction to.
     * @param existingRoleId         ID to give the role. `null` to generate a new one.
     * @param existingSignerId       ID to give the signer. `null` to ignore.
     * @param pos                    Position of the role in the role list, -1 to append it.
     * @return the newly created Role
     * @throws TransactionNotFoundException
     * @throws GroupNotFoundException
     */
    public static Role addGroupAsRole(String transactionId, String groupId, @Nullable String existingRoleId, @Nullable String existingSignerId, int pos) throws TransactionNotFoundException, GroupNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        Identity sender = Identity.getIdentity();
        Group group = Group.getGroupForId(groupId);

        if (group == null)
            throw new GroupNotFoundException(groupId);

        com.renbedex.sdk.backend.datastore.esl.Role role = new com.renbedex.sdk.backend.datastore.esl.Role();
        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();
        boolean isOrderedSigning = transaction.isOrderedSigning();
        // In ordered signing, the index is pos, or the end of the list when pos is -1. In
        // unordered signing, every role has index 0.
        if (isOrderedSigning)
        {
            int newRoleIndex = pos != -1 ? pos : roles.size();
            role.setIndex(newRoleIndex);
        }
        else
        {
            role.setIndex(0);
        }

        if (existingRoleId == null)
            role.setId(Util.generateUniqueId());
        else
            role.setId(existingRoleId);
        role.setType("SIGNER");
        role.setName(getSignerName(roles));

        Signer signer = new Signer();
        if (existingSignerId != null)
            signer.setId(existingSignerId);
        signer.setFirstName(group.getName());
        // Group roles get a synthetic signer email built from the group id, so that email lookups
        // see a value.
        signer.setEmail(group.getId() + "@groups.e-signlive.com");
        signer.setLanguage("");
        signer.setLastName("");
        signer.setPhone("");

        //-- and for the signer's authentication
        Auth auth = new Auth();
        auth.setScheme("NONE");

        // The group is copied into a new datastore object instead of storing the Group model
        // itself.
        com.renbedex.sdk.backend.datastore.esl.Group newGroup = new com.renbedex.sdk.backend.datastore.esl.Group();
        newGroup.setId(group.getId());
        newGroup.setEmail(group.getEmail());
        newGroup.setName(group.getName());

        signer.setGroup(newGroup);

        signer.setAuth(auth);

        PersistentDataManager.getInstance().beginTransaction();

        com.renbedex.sdk.backend.datastore.esl.Role createdRole = (com.renbedex.sdk.backend.datastore.esl.Role) PersistentDataManager.getInstance().createObjectNoTransaction(role);
        Signer createdSigner = (Signer) PersistentDataManager.getInstance().createObjectNoTransaction(signer);

        PersistentDataManager.getInstance().commitTransaction();


        PersistentDataManager.getInstance().beginTransaction();

        createdRole.getSigners().add(createdSigner);

        // A pos inside the current list inserts the role there. Both -1 and a pos past the end
        // append it.
        if (pos != -1 && pos < roles.size())
            roles.add(pos, createdRole);
        else
            roles.add(createdRole);

        PersistentDataManager.getInstance().commitTransaction();

        //-- add user as group member
        if (group.isCurrentSignerMember())
        {
            PersistentDataManager.getInstance().beginTransaction();

            RealmList<Member> members = createdSigner.getGroup().getMembers();

            Member member = new Member();
            member.setFirstName(sender.getFirstName());
            member.setLastName(sender.getLastName());
            member.setEmail(sender.getEmail());
            member = (Member) PersistentDataManager.getInstance().createObjectNoTransaction(member);
            members.add(member);

            PersistentDataManager.getInstance().commitTransaction();
        }

        Role retval = new Role(createdRole, transactionId);

        if (existingRoleId == null)
        {
            SyncQueueHandler syncHandler = new SyncQueueHandler();
            syncHandler.addRole(transactionId, createdRole);
        }
        else
        {
            SyncQueueHandler syncHandler = new SyncQueueHandler();
            syncHandler.updateRole(transactionId, createdRole);
        }

        return retval;
    }


    /**
     * Returns the next free default role name. It scans names starting with "Signer" and returns
     * one above the highest number. For example, Signer1 and Signer3 give "Signer4"; no such roles
     * give "Signer1".
     */
    private static String getSignerName(RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles)
    {
        int index = 0;

        for (com.renbedex.sdk.backend.datastore.esl.Role role : roles)
        {
            if (role.getName().indexOf("Signer") == 0)
            {
                // Six is the length of "Signer". A name such as "Signer" with no number, or with
                // text after the prefix, makes parseInt throw NumberFormatException.
                int i = Integer.parseInt(role.getName().substring(6).trim());
                if (i > index)
                    index = i;
            }

        }

        index++;
        return "Signer" + index;
    }

    /**
     * Removes a role from the signing ceremony. Any FormField associated anywhere with this role is also removed
     *
     * @param transactionId  Unique ID of the transaction.
     * @param roleId         Unique ID of the role.
     * @return true if the given roleId could be deleted. Otherwise return false
     * @throws TransactionNotFoundException
     * @throws RoleNotFoundException
     * @throws RoleDeletionException
     */
    public static boolean removeRole(String transactionId, String roleId) throws TransactionNotFoundException, RoleNotFoundException, RoleDeletionException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        com.renbedex.sdk.backend.datastore.esl.Role modifiedRole = transaction.getRoleWithID(roleId);
        //-- make sure this is a valid role
        if (modifiedRole == null)
            throw new RoleNotFoundException(transactionId, roleId);

        if (!transaction.canDeleteRole(roleId))
            throw new RoleDeletionException();

        //-- if the role exists, detach all FormField associated with it and destroy the role itself
        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();

        // Approvals that reference the role are deleted before the role, so no field is left
        // pointing at a missing role id.
        deleteRoleApprovals(transactionId, roleId);

        // The current user's own role is not deleted. It is hidden and moved to index 0, which
        // moveRoleToPosition and addRole rely on. Its approvals are still removed above.
        if (modifiedRole.getSigners() != null && modifiedRole.getSigners().size() > 0 && modifiedRole.getSigners().get(0).getEmail().equals(Identity.getIdentity().getEmail()))
        {
            //-- the sender's role is only hidden and moved to the first position
            transaction.setSenderVisible(false);

            PersistentDataManager.getInstance().beginTransaction();

            roles.move(roles.indexOf(modifiedRole), 0);

            PersistentDataManager.getInstance().commitTransaction();

            SyncQueueHandler syncHandler = new SyncQueueHandler();
            syncHandler.updateTransactionDataObject(transaction);

            return true;
        }
        else
        {
            boolean isOrderedSigning = transaction.isOrderedSigning();

            PersistentDataManager.getInstance().beginTransaction();

            modifiedRole.removeAllObjectsNoTransaction();

            roles.remove(modifiedRole);
            modifiedRole.deleteFromRealm();

            PersistentDataManager.getInstance().commitTransaction();

            // Once fewer than two visible roles remain, ordered signing is switched off and
            // synced, since an order needs two roles.
            if (isOrderedSigning && displayRolesCount(transaction) < 2)
            {
                setOrderedSigning(transactionId, false, true);
            }

            // Recomputes the initial order after the removal, so a later reset to unordered does
            // not refer to the deleted role.
            transaction.updateRolesInitialOrder();

            SyncQueueHandler syncHandler = new SyncQueueHandler();
            syncHandler.deleteRole(transactionId, roleId);

            return true;
        }
    }

    /**
     * Move a Role to a new position in the signing order. The first time this method is called, the signing order
     * is set to ordered.
     *
     * @param transactionId   Unique ID of the transaction.
     * @param roleId          Unique ID of the role.
     * @param position            The index of the new position in the signing order.
     * @return true if the given role could move to the specified position, false otherwise. For instance, calling this method with a position 
     * 			equals or greater than the role list size will return false
     * @throws TransactionNotFoundException
     */
    public static boolean moveRoleToPosition(String transactionId, String roleId, int position) throws TransactionNotFoundException, RoleNotFoundException
    {
        if (roleId == null)
            throw new RoleNotFoundException(transactionId, roleId);

        // Moving a role turns on ordered signing first, without its own sync, because the roles
        // order is synced below after the move. It returns false when fewer than two visible roles
        // exist.
        if (setOrderedSigning(transactionId, true, false) == false)
            return false;

        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        int index = 0;

        // While the sender is hidden, its role is parked at list index 0 (see removeRole). Callers
        // count positions over visible roles only, so position 0 becomes list index 1.
        if (!transaction.isSenderVisible())
        {
            position++;
        }

        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();

        for (com.renbedex.sdk.backend.datastore.esl.Role role : roles)
        {
            if (roleId.equals(role.getId()))
            {
                try
                {
                    PersistentDataManager.getInstance().beginTransaction();
                    // RealmList.move throws for an index past the end. That is caught below and
                    // reported as false.
                    roles.move(index, position);
                    PersistentDataManager.getInstance().commitTransaction();

                    // Update the role order
                    PersistentDataManager.getInstance().beginTransaction();
                    // After the move, every role's index is renumbered 0..n-1 to match the list
                    // order, so the stored index and the list position agree.
                    index = 0;
                    for (com.renbedex.sdk.backend.datastore.esl.Role r : roles)
                    {
                        r.setIndex(index);
                        index++;
                    }
                    PersistentDataManager.getInstance().commitTransaction();


                    SyncQueueHandler syncHandler = new SyncQueueHandler();
                    syncHandler.updateRolesOrder(transaction);

                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    PersistentDataManager.getInstance().commitTransaction();
                    return false;
                }
            }
            index++;
        }

        return false;
    }

    /**
     * Sets the role authentication scheme to link-based (default) authentication.
     *
     * @param transactionId  Unique ID of the transaction.
     * @param roleId         Unique ID of the role.
     * @return true once the authentication scheme has been set.
     * @throws TransactionNotFoundException
     */
    public static boolean setRoleAuthToEmail(String transactionId, String roleId) throws TransactionNotFoundException, RoleNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        com.renbedex.sdk.backend.datastore.esl.Role role = transaction.getRoleWithID(roleId);
        //-- make sure that role exists in the transaction
        if (role == null)
            throw new RoleNotFoundException(transactionId, roleId);

        //-- delete all challenges
        if (role.getSigners().size() > 0 && role.getSigners().get(0).getAuth().getChallenges().size() > 0)
            PersistentDataManager.getInstance().deleteObjects(role.getSigners().get(0).getAuth().getChallenges());

        Signer signer = role.getSigners().get(0);
        PersistentDataManager.getInstance().beginTransaction();
        signer.getAuth().setChallenges(new RealmList<Challenge>());
        signer.getAuth().setScheme("NONE");
        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateRole(transaction.getId(), role);

        return true;
    }


    /**
     * Sets the role authentication scheme to remote SMS authentication.
     *
     * @param transactionId     Unique ID of the transaction.
     * @param roleId            Unique ID of the role.
     * @param phoneNumber       Mobile number to send the SMS access code to.
     * @return true if the authentication scheme has been set, false if the phone number is not valid.
     * @throws TransactionNotFoundException
     */
    public static boolean setRoleAuthToSMS(String transactionId, String roleId, final String phoneNumber) throws TransactionNotFoundException, RoleNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        //-- make sure the cellphone number is valid
        if (!Util.validateCellphone(phoneNumber))
            return false;

        //-- make sure that role exists in the transaction
        com.renbedex.sdk.backend.datastore.esl.Role role = transaction.getRoleWithID(roleId);

        if (role == null)
            throw new RoleNotFoundException(transactionId, roleId);

        //-- delete all challenges
        if (role.getSigners().size() > 0 && role.getSigners().get(0).getAuth().getChallenges().size() > 0)
            PersistentDataManager.getInstance().deleteObjects(role.getSigners().get(0).getAuth().getChallenges());


        //-- add a new challenge with the supplied cellphone number and use SMS as the authentication scheme
        Auth auth = role.getSigners().get(0).getAuth();
        PersistentDataManager.getInstance().beginTransaction();
        auth.setScheme("SMS");
        Challenge challenge = new Challenge();
        // For SMS, the challenge's question field holds the phone number.
        challenge.setQuestion(phoneNumber);
        challenge = (Challenge) PersistentDataManager.getInstance().createObjectNoTransaction(challenge);
        PersistentDataManager.getInstance().commitTransaction();

        PersistentDataManager.getInstance().beginTransaction();
        auth.getChallenges().add(challenge);
        PersistentDataManager.getInstance().commitTransaction();

        getTransactionObject(transactionId).getRoleWithID(roleId);

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateRole(transaction.getId(), role);

        return true;
    }


    /**
     * Sets the role's authentication to challenge and response authentication.
     *
     * @param transactionId             Unique ID of the transaction.
     * @param roleId                    Unique ID of the role.
     * @param question1                 First challenge question.
     * @param response1                 Response to the first question.
     * @param maskResponse1             True if the response to the first question should be hidden.
     * @param question2                 Second challenge question.
     * @param response2                 Response to the second question.
     * @param maskResponse2             True if the response to the second question should be hidden.
     * @return true if the authentication scheme has been set, false if a question has no response.
     * @throws TransactionNotFoundException
     * @throws RoleNotFoundException
     */
    public static boolean setRoleAuthToQaA(String transactionId, String roleId, final String question1, final String response1, final boolean maskResponse1, @Nullable final String question2, @Nullable final String response2, final boolean maskResponse2) throws TransactionNotFoundException, RoleNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        com.renbedex.sdk.backend.datastore.esl.Role role = transaction.getRoleWithID(roleId);

        if (role == null)
            throw new RoleNotFoundException(transactionId, roleId);

        //-- make sure the first question has a response
        if (question1 != null && question1.length() > 0 && (response1 == null || response1.length() == 0))
            return false;

        //-- make sure not to leave half of the second question blank
        if (question2 != null && question2.length() > 0 && (response2 == null || response2.length() == 0))
            return false;

        //-- delete all challenges
        if (role.getSigners().size() > 0 && role.getSigners().get(0).getAuth().getChallenges().size() > 0)
            PersistentDataManager.getInstance().deleteObjects(role.getSigners().get(0).getAuth().getChallenges());


        Signer signer = role.getSigners().get(0);
        PersistentDataManager.getInstance().beginTransaction();
        signer.getAuth().setScheme("CHALLENGE");
        RealmList<Challenge> challenges = signer.getAuth().getChallenges();
        Challenge challenge = new Challenge();
        challenge.setQuestion(question1);
        challenge.setAnswer(response1);
        challenge.setMaskInput(maskResponse1);
        challenge = (Challenge) PersistentDataManager.getInstance().createObjectNoTransaction(challenge);
        challenges.add(challenge);

        if (question2 != null && question2.length() > 0 && response2 != null && question2.length() > 0)
        {
            challenge = new Challenge();
            challenge.setQuestion(question2);
            challenge.setAnswer(response2);
            challenge.setMaskInput(maskResponse2);
            challenge = (Challenge) PersistentDataManager.getInstance().createObjectNoTransaction(challenge);
            challenges.add(challenge);
        }

        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateRole(transaction.getId(), role);

        return true;
    }


    /**
     * Returns all the role that the authenticated user can modify for a packageId
     *
     * @param transactionId Unique ID of the transaction.
     * @return Set of Role objects that the authenticated user can modify.
     * @throws TransactionNotFoundException
     */
    public static java.util.List<Role> rolesForEditSession(String transactionId) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();
        java.util.List<Role> rolesForEditSession = new ArrayList<>();

        Data transactionDataObject = transaction.getData();
        String personalEmailAddress = Identity.getIdentity().getEmail();


        for (com.renbedex.sdk.backend.datastore.esl.Role role : roles)
        {
            //-- skip the sender's role while the sender is hidden
            if ((role.getSigners() == null || role.getSigners().size() > 0) && personalEmailAddress.equals(role.getSigners().get(0).getEmail()) && transactionDataObject != null && transactionDataObject.isSenderVisible() != null && !transactionDataObject.isSenderVisible())
                continue;

            rolesForEditSession.add(new Role(role, transactionId));
        }

        return rolesForEditSession;
    }

    /**
     * Returns an unordered List of the Role for the transaction
     *
     * @param transactionId  Unique ID of the transaction.
     * @return the unordered list of Role defined for the transaction
     * @throws TransactionNotFoundException
     */
    public static java.util.List<Role> getAllRolesForTransactionWithID(String transactionId) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();
        java.util.List<Role> allRolesForTransactionWithID = new ArrayList<>();

        for (com.renbedex.sdk.backend.datastore.esl.Role role : roles)
        {
            allRolesForTransactionWithID.add(new Role(role, transactionId));
        }

        return allRolesForTransactionWithID;
    }

    /**
     * Sets the email message and re-assignment properties of a role.
     *
     * @param transactionId  Unique ID of the transaction.
     * @param roleId         Unique ID of the role.
     * @param content            Message to be sent to the signer.
     * @param reassignable       True if the role can be re-assigned to another signer during signing
     * @return true is the role details could be set, false otherwise
     * @throws TransactionNotFoundException
     * @throws RoleNotFoundException
     */
    public static boolean setRoleDetails(String transactionId, String roleId, @Nullable final String content, final boolean reassignable) throws TransactionNotFoundException, RoleNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        com.renbedex.sdk.backend.datastore.esl.Role role = transaction.getRoleWithID(roleId);

        if (role == null)
            throw new RoleNotFoundException(transactionId, roleId);

        // A role without a signer cannot carry details and returns false.
        if (role.getSigners().size() == 0)
            return false;

        PersistentDataManager.getInstance().beginTransaction();

        // Null or empty content removes any existing role message. The reassign flag is set in
        // both cases.
        if (content != null && content.length() > 0)
        {
            EmailMessage emailMessage = new EmailMessage();
            emailMessage.setContent(content);

            emailMessage = (EmailMessage) PersistentDataManager.getInstance().createObjectNoTransaction(emailMessage);

            role.setEmailMessage(emailMessage);
        }
        else if (role.getEmailMessage() != null)
        {
            role.getEmailMessage().deleteFromRealm();
        }

        role.setReassign(reassignable);

        PersistentDataManager.getInstance().commitTransaction();

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        syncHandler.updateRole(transactionId, role);

        return true;
    }

    /**
     * Return a Role in the given transaction which is wired to a signer with the emails address
     * specified by the method parameter
     *
     * @param transactionId Unique ID of the transaction.
     * @param email             Email address of the Signer
     * @return role which match email address or null
     */
    @Nullable
    public static Role getRoleForEmail(String transactionId, String email)
    {
        // A missing transaction yields null here instead of an exception. The first role whose
        // first signer has the email wins.
        try
        {
            com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

            RealmList<com.renbedex.sdk.backend.datastore.esl.Role> roles = transaction.getRoles();

            for (com.renbedex.sdk.backend.datastore.esl.Role role : roles)
            {
                // A placeholder role has no signer to match.
                if (role.getSigners().isEmpty())
                    continue;
                Signer signer = role.getSigners().first();

                if (signer.getEmail().equals(email))
                    return new Role(role, transactionId);
            }
        }
        catch (TransactionNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns all the groups to which the authenticated user can send the transaction.
     *
     * @param transactionId  Unique ID of the transaction.
     * @return A list of Group objects to which the authenticated user can send the transaction.
     * @throws TransactionNotFoundException
     */
    public static java.util.List<Group> getAvailableGroupsForTransaction(final String transactionId) throws TransactionNotFoundException
    {
        // Groups already used by a role in this transaction are excluded from the user's groups.
        // Null user groups give an empty list.
        java.util.List<String> added = idsForAddedGroups(transactionId);
        java.util.List<Group> list = new ArrayList<>();

        if (Group.getUserGroups() != null)
        {
            for (Group group : Group.getUserGroups())
            {
                if (!added.contains(group.getId()))
                    list.add(group);
            }
        }

        return list;
    }


    /**
     * Returns a server id if any has been assigned to the provided temporary id.
     * @param localTransactionId Temporary id that was used locally
     * @return Return the matching server id if any.
     */
    @Nullable
    public static String getServerTransactionId(String localTransactionId)
    {
        // Ids starting with "temp_" are local drafts not yet created on the server. Other ids are
        // returned unchanged. A temp id with no stored mapping yields null.
        if (localTransactionId == null)
            return null;
        else if (localTransactionId.indexOf("temp_") == 0)
        {
            // The temp-to-server map is persisted as one object under this key. It is shared with
            // setServerTransactionId.
            Map<String, String> transactionMap = (Map<String, String>) ObjectPersistentManager.getObject("com.esl.sdk.TempTrxIcMap");

            if (transactionMap != null)
                return transactionMap.get(localTransactionId);

            return null;
        }
        else
            return localTransactionId;
    }


    /**
     * This function creates a mapping between a local transaction id and the
     * matching package id on the server.
     * @param localTransactionId temporary package id
     * @param serverTransactionId matching server package id
     */
    public static void setServerTransactionId(String localTransactionId, String serverTransactionId)
    {
        // Read-modify-write of the whole persisted map. Mapping the same temp id again replaces
        // the earlier server id.
        Map<String, String> transactionMap = (Map<String, String>) ObjectPersistentManager.getObject("com.esl.sdk.TempTrxIcMap");

        if (transactionMap == null)
            transactionMap = new HashMap<String, String>();

        transactionMap.put(localTransactionId, serverTransactionId);

        ObjectPersistentManager.storeObject(transactionMap, "com.esl.sdk.TempTrxIcMap");
    }


    /**
     * This function sends a transaction, using its server id when one has been assigned.
     * @param transactionId Local package id to be sent to the server.
     */
    public static void sendTransaction(String transactionId)
    {
        String serverTransactionId = getServerTransactionId(transactionId);
        // Prefers the server id when a temp id has been mapped.
        com.renbedex.sdk.ui.models.Transaction transaction = TransactionViewModel.getLocalTransaction(serverTransactionId != null ? serverTransactionId : transactionId);
        DraftViewModel.sendTransaction(transaction);
    }


    /**
     * This function returns the package id to use when calling the renbeDex API.
     * @param transactionId The original package id that was used to create the transaction.
     * @return The transaction id to use when calling the renbeDex API.
     */
    public static String getCurrentTransactionIdFromId(String transactionId)
    {
        // Falls back to the given id when no mapping exists, so a temp id stays usable for the
        // local copy until the server assigns one. For example, "temp_x" with no mapping returns
        // "temp_x".
        String serverTransactionId = getServerTransactionId(transactionId);

        //-- no server id known for this transaction
        if (serverTransactionId == null)
            serverTransactionId = transactionId;

        return serverTransactionId;
    }

    /**
     * Creates a new transaction from a template by cloning the template on the server.
     *
     * @param name               Name of the transaction.
     * @param templateId         ID of the template.
     * @param createTransactionListener notified with the result of the creation.
     */
    private static void createTransactionFromTemplateOnline(final String name,
                                                     final String templateId,
                                                     final CreateTransactionListener createTransactionListener)
    {
        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("guid", templateId);

        Map<String, Object> props = new HashMap<>();
        props.put("id", templateId);
        props.put("name", name);
        // When the template hides its sender, the new transaction's data is created with
        // senderVisible false.
        boolean hideSender = TemplateViewModel.hideSender(templateId);

        Map<String, Object> transactionDataObj = Data.getDefaultJsonMap();

        if (hideSender)
        {
            transactionDataObj.put("senderVisible", false);
        }

        props.put("data", transactionDataObj);

        // The template id is sent both as the path guid and as the "id" body property. The
        // response's "id" is the new transaction's server id.
        APICall.execute("/api/packages/{guid}/clone?", APICall.Method.POST, pathParams, props, new APICall.APICallListener()
        {
            @Override
            public void requestSucceeded(Object response)
            {
                final String transactionId = (String) ((Map)response).get("id");

                // fetch the new transaction
                TransactionViewModel.getTransaction(transactionId, true, new TransactionViewModel.TransactionFetchListener()
                {
                    @Override
                    public void transactionFetched(@Nullable com.renbedex.sdk.ui.models.Transaction transaction, @Nullable Error error)
                    {

                        if (createTransactionListener == null)
                            return;
                        if (error != null)
                            createTransactionListener.createTransactionFailed(error);
                        else
                            createTransactionListener.createTransactionFromTemplateSucceeded(transactionId, templateId);
                    }
                });
            }

            @Override
            public void requestFailed(Error error)
            {
                if (createTransactionListener != null)
                    createTransactionListener.createTransactionFailed(error);
            }
        });
    }

    /**
     * Creates a new transaction from a local template and queues its creation for synchronization.
     *
     * @param name               Name of the transaction.
     * @param transactionToClone The cached template.
     */
    private static void createTransactionFromOfflineTemplate(final String name,
                                                              final com.renbedex.sdk.backend.datastore.esl.Transaction transactionToClone,
                                                              final CreateTransactionListener createTransactionListener)
    {
        // Offline template use clones the cached template locally. The "temp_" prefix marks the
        // copy as unsynced, so getServerTransactionId later maps it to the server id.
        com.renbedex.sdk.backend.datastore.esl.Transaction newTransaction = (com.renbedex.sdk.backend.datastore.esl.Transaction) transactionToClone.clone();

        newTransaction.setId(null);
        newTransaction.setName(name);
        newTransaction.setId("temp_" + Util.generateUniqueId());
        newTransaction.setType("PACKAGE");
        newTransaction.setStatus("DRAFT");
        // Server-side timestamps copied from the template are cleared so the clone does not carry
        // them.
        newTransaction.setUpdated(null);
        newTransaction.setTrashed(false);
        newTransaction.getSender().setCreated(null);
        newTransaction.getSender().setUpdated(null);
        newTransaction.getSender().setActivated(null);

        // The data object is refreshed from the defaults for origin, sdk, version and device. It
        // is created from the defaults when the template has none.
        if (newTransaction.getData() != null)
        {
            Data data = newTransaction.getData();

            Map<String, Object> defaultData = Data.getDefaultJsonMap();
            data.setOrigin((String) defaultData.get("origin"));
            data.setSdk((String) defaultData.get("sdk"));
            data.setVersion((String) defaultData.get("version"));
            data.setDevice((String) defaultData.get("device"));
        }
        else
        {
            Data data = Data.defaultData();

            PersistentDataManager.getInstance().beginTransaction();
            data = (Data) PersistentDataManager.getInstance().createObjectNoTransaction(data);
            PersistentDataManager.getInstance().commitTransaction();

            newTransaction.setData(data);
        }

        for (com.renbedex.sdk.backend.datastore.esl.Role role : newTransaction.getRoles())
        {
            RealmList<Signer> signers = role.getSigners();

            if (signers != null)
            {
                for (Signer signer : signers)
                {
                    signer.setCreated(null);
                    signer.setUpdated(null);

                    if (signer.getGroup() != null)
                    {
                        signer.getGroup().setCreated(null);
                    }
                }
            }
        }

        PersistentDataManager.getInstance().beginTransaction();
        newTransaction = PersistentDataManager.getInstance().createObjectNoTransaction(newTransaction);

        // A consent document in first position is dropped from the stored copy's document list in
        // the same write.
        if (newTransaction.getDocuments().size() > 0)
        {
            String docId = newTransaction.getDocuments().get(0).getId();
            if (docId.equals(newTransaction.getConsent()))
                newTransaction.getDocuments().remove(0);
        }
        PersistentDataManager.getInstance().commitTransaction();

        // Document files are copied from the template's storage to the new id before sync is
        // queued, so the queued creation can find them.
        ResourceManager.copyTransactionFiles(transactionToClone.getId(), newTransaction.getId());

        SyncQueueHandler syncHandler = new SyncQueueHandler();
        // Server creation is deferred to the sync queue. Success is reported at once with the temp
        // id.
        syncHandler.createTransactionFromLocal(newTransaction);

        if (createTransactionListener != null)
            createTransactionListener.createTransactionFromTemplateSucceeded(newTransaction.getId(), transactionToClone.getId());
    }

    /**
     * Failure broadcasts carry the generic error text. Success broadcasts an empty map.
     */
    private static void sendAddDocumentBroadcastWithError(boolean isError)
    {
        Map<String, Object> info = new HashMap<>();
        if (isError)
            info.put("com.vasco.renbeDex.SDK.Error.ESL_ERROR_MSG_KEY", RenbeDex.getApplicationContext().getString(R.string.Generic_Error));
        Broadcaster.broadcast("com.renbedex.sdk.createTransaction.addDocumentNotification", info);
    }

    /**
     * Switches between ordered and unordered signing. Asking for the current state returns true
     * without writing or syncing. A change needs at least two visible roles, otherwise it returns
     * false. When sync is false, the caller is responsible for queueing updateRolesOrder.
     */
    private static boolean setOrderedSigning(String transactionId, boolean ordered, boolean sync) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        boolean isOrderedSigning = transaction.isOrderedSigning();

        //-- nothing to change
        if (isOrderedSigning && ordered)
            return true;

        if (!isOrderedSigning && !ordered)
            return true;

        int index = 0;

        if (displayRolesCount(transaction) < 2)
            return false;

        transaction.getSenderRole();

        if (!ordered)
        {
            PersistentDataManager.getInstance().beginTransaction();
            // Going back to unordered restores each role's initial index, as recorded when the
            // role was added.
            transaction.resetRolesToInitialOrder();
            PersistentDataManager.getInstance().commitTransaction();
        }
        else
        {
            PersistentDataManager.getInstance().beginTransaction();
            // Going to ordered numbers the roles by their current list position, starting at 0.
            for (com.renbedex.sdk.backend.datastore.esl.Role role : transaction.getRoles())
            {
                role.setIndex(index);
                index++;
            }
            PersistentDataManager.getInstance().commitTransaction();
        }

        if (sync)
        {
            SyncQueueHandler syncHandler = new SyncQueueHandler();
            syncHandler.updateRolesOrder(transaction);
        }

        return true;
    }

    // Number of roles shown to the user; a hidden sender is not counted
    private static int displayRolesCount(com.renbedex.sdk.backend.datastore.esl.Transaction transaction)
    {
        return transaction.getRoles().size() - (!transaction.isSenderVisible() ? 1 : 0);
    }

    private static java.util.List<String> idsForAddedGroups(final String transactionId) throws TransactionNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        RealmList<com.renbedex.sdk.backend.datastore.esl.Role> allRoles = transaction.getRoles();
        java.util.List<String> groupsIds = new ArrayList<>();

        for (com.renbedex.sdk.backend.datastore.esl.Role role : allRoles)
        {
            // A group role's group id is read from its first signer.
            if (role.isGroup())
                groupsIds.add(role.getSigners().get(0).getGroup().getId());
        }

        return groupsIds;
    }

    private static boolean deleteRoleApprovals(String transactionId, String roleId) throws TransactionNotFoundException, RoleNotFoundException
    {
        com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);
        com.renbedex.sdk.backend.datastore.esl.Role modifiedRole = transaction.getRoleWithID(roleId);

        //-- make sure this is a valid role
        if (modifiedRole == null)
        {
            throw new RoleNotFoundException(transactionId, roleId);
        }

        PersistentDataManager.getInstance().beginTransaction();

        RealmList<Document> documents = transaction.getDocuments();

        for (Document document : documents)
        {
            RealmList<com.renbedex.sdk.backend.datastore.esl.Approval> approvalList = document.getApprovals();

            // Runs inside a single write transaction, so all of a role's approvals across all
            // documents are removed together.
            for (int index = 0; index < approvalList.size(); ++ index)
            {
                com.renbedex.sdk.backend.datastore.esl.Approval approval = approvalList.get(index);

                if (approval.getRole().equals(roleId))
                {
                    approval.removeAllObjectsNoTransaction();
                    approval.deleteFromRealm();
                    // The delete takes the approval out of the list, so the next one now sits at this index.
                    index--;
                }
            }
        }

        PersistentDataManager.getInstance().commitTransaction();

        return true;
    }

    /**
     * Checks run in order: first name, last name, email presence, then email format. The first
     * failure is thrown.
     */
    private static void validateRoleDetails(String firstName, String lastName, String email) throws TransactionNotFoundException, FirstNameMissingException, LastNameMissingException, EmailMissingException, EmailValidationException
    {
        if (firstName == null || firstName.length() == 0)
            throw new FirstNameMissingException();

        if (lastName == null || lastName.length() == 0)
            throw new LastNameMissingException();

        if (email == null || email.length() == 0)
            throw new EmailMissingException();

        if (!Util.isEmailAddressValid(email))
            throw new EmailValidationException();
    }

    /**
     * The signer and its NONE-scheme auth are persisted at once, so the caller can add them to a
     * role's signer list.
     */
    private static Signer createSigner(String firstName, String lastName, String email, String company, String title)
    {
        Signer signer = new Signer();
        signer.setId(Util.generateUniqueId());
        signer.setFirstName(firstName);
        signer.setLastName(lastName);
        signer.setEmail(email);
        signer.setCompany(company);
        signer.setTitle(title);
        signer.setPhone("");

        //-- and for the signer's authentication
        Auth auth = new Auth();
        auth.setScheme("NONE");

        PersistentDataManager.getInstance().beginTransaction();

        signer = (Signer) PersistentDataManager.getInstance().createObjectNoTransaction(signer);

        // Set auth object
        Auth signerAuth = (Auth) PersistentDataManager.getInstance().createObjectNoTransaction(auth);
        signer.setAuth(signerAuth);

        PersistentDataManager.getInstance().commitTransaction();

        return signer;
    }

    /**
     * Every public operation goes through this lookup, so temp ids are transparently redirected to
     * the server id once one is mapped. The exception carries the resolved id, not the one passed
     * in.
     */
    private static com.renbedex.sdk.backend.datastore.esl.Transaction getTransactionObject(String transactionId) throws TransactionNotFoundException
    {
        String currentTransactionId = getCurrentTransactionIdFromId(transactionId);
        com.renbedex.sdk.backend.datastore.esl.Transaction retVal = PersistentDataManager.getInstance().getTransaction(currentTransactionId);

        if (retVal == null)
            throw new TransactionNotFoundException(currentTransactionId);

        return retVal;
    }

    /**
     * Validates every field against the decoded page sizes, then stores the approvals. If the
     * document has no decoded pages yet, every field falls outside it and the call throws. Nothing
     * is persisted when any field is out of bounds, because the check loop throws before the first
     * write.
     */
    private static void addApprovals(String transactionId, String documentId, java.util.List<Approval> approvals) throws TransactionNotFoundException, DocumentNotFoundException, FieldOutOfDocumentException
    {
        Document document = getTransactionObject(transactionId).getDocument(documentId);

        if (document == null)
            throw new DocumentNotFoundException(transactionId, documentId);


        //-- get latest local copy of the transaction in cache
        com.renbedex.sdk.ui.models.Document uiDocument = null;

        // Fields are validated against the cached view-model copy of the transaction, looked up by
        // server id when one is mapped, because that copy carries the page geometry.
        String currentTransactionId = getServerTransactionId(transactionId);
        if (currentTransactionId == null)
            currentTransactionId = transactionId;

        com.renbedex.sdk.ui.models.Transaction uiTransaction = TransactionViewModel.getLocalTransaction(currentTransactionId);

        //-- find the matching document in the cached transaction
        for (com.renbedex.sdk.ui.models.Document d : uiTransaction.getDocuments())
        {
            if (d.getId().equals(documentId))
            {
                uiDocument = d;
                break;
            }
        }

        if (uiDocument == null)
            throw new DocumentNotFoundException(transactionId, documentId);

        java.util.List<com.renbedex.sdk.ui.models.Page> pages = uiDocument.getPages();
        java.util.List<Integer> fieldsOutOfDocument = new ArrayList<>();

        //-- loop through all FormFields in all approvals and check if there is one that is not entirely within the document
        for (Approval a : approvals)
        {
            for (FormField f : a.getFields())
            {
                // A field's page must be in the range 0 to pageCount - 1. For example, page 3 of a
                // 3-page document is out. The recorded number is the field's index within its
                // approval's field list.
                if (f.getPage() >= pages.size() || f.getPage() < 0)
                {
                    fieldsOutOfDocument.add(new Integer(a.getFields().indexOf(f)));
                    // An out-of-bounds signature field stops the scan of the rest of this
                    // approval's fields, so the list may not hold every bad field.
                    if (f.getType().equals("SIGNATURE"))
                        break;

                    continue;
                }

                com.renbedex.sdk.ui.models.Page page = pages.get(f.getPage());

                // The field box must lie wholly inside the page rectangle. For example, with a
                // page width of 795.6, a field at left 700 with width 120 ends at 820 and is
                // rejected.
                if (f.getLeft() < page.getLeft() || f.getTop() < page.getTop() || (f.getLeft() + f.getWidth()) > (page.getLeft() + page.getWidth()) ||
                        (f.getTop() + f.getHeight()) > (page.getTop() + page.getHeight()))
                {
                    fieldsOutOfDocument.add(new Integer(a.getFields().indexOf(f)));
                    if (f.getType().equals("SIGNATURE"))
                        break;
                }
            }

            // Checked after each approval, so the exception lists only the indexes gathered up to
            // and including the first approval that had a bad field.
            if (fieldsOutOfDocument.size() > 0)
                throw new FieldOutOfDocumentException(fieldsOutOfDocument);
        }


        for (Approval approval : approvals)
        {
            // The approval is created and committed before its fields are added, so each field can
            // be written and queued for sync in its own Realm transaction.
            PersistentDataManager.getInstance().beginTransaction();

            com.renbedex.sdk.backend.datastore.esl.Approval realmApproval = new com.renbedex.sdk.backend.datastore.esl.Approval();
            realmApproval.setRole(approval.getRole());
            realmApproval.setId(approval.getId());
            realmApproval = (com.renbedex.sdk.backend.datastore.esl.Approval) PersistentDataManager.getInstance().createObjectNoTransaction(realmApproval);

            RealmList<Field> fields = realmApproval.getFields();

            PersistentDataManager.getInstance().commitTransaction();

            for (FormField f : approval.getFields())
            {
                com.renbedex.sdk.backend.datastore.esl.Approval finalRealmApproval = realmApproval;
                RealmList<Field> finalFields = fields;

                PersistentDataManager.getInstance().beginTransaction();

                Field field = new Field();
                field.setId(f.getId());
                field.setPage(f.getPage());
                field.setTop(f.getTop());
                field.setLeft(f.getLeft());
                field.setWidth(f.getWidth());
                field.setHeight(f.getHeight());
                field.setType(f.getType());
                field.setSubtype(f.getSubtype());
                field.setBinding(f.getBinding());


                Validation validation = null;
                FieldSettings fieldSettings = f.getSettings();

                if (fieldSettings != null)
                    field.setName(fieldSettings.getName());


                if (f.getClass().equals(TextField.class))
                {
                    TextFieldSettings settings = (TextFieldSettings) fieldSettings;

                    if (settings != null)
                    {
                        validation = new Validation();

                        validation.setMaxLength(settings.getMaxLength());
                        validation.setRequired(settings.isRequired());
                        field.setValue(settings.getDefaultValue());

                        validation = (Validation) PersistentDataManager.getInstance().createObjectNoTransaction(validation);
                    }


                }
                else if (f.getClass().equals(Label.class))
                {
                    LabelSettings settings = (LabelSettings) fieldSettings;

                    if (settings != null)
                        field.setValue(settings.value);
                }
                else if (f.getClass().equals(Checkbox.class))
                {
                    CheckboxSettings settings = (CheckboxSettings) fieldSettings;

                    if (settings != null)
                    {
                        // Checkbox state is stored as "X" when checked and as an empty string
                        // otherwise.
                        field.setValue(settings.defaultValue ? "X" : "");

                        if (settings.isRequired)
                        {
                            validation = new Validation();
                            validation.setRequired(true);

                            validation = (Validation) PersistentDataManager.getInstance().createObjectNoTransaction(validation);
                        }
                    }
                }
                else if (f.getClass().equals(RadioButton.class))
                {
                    RadioButtonSettings settings = (RadioButtonSettings)fieldSettings;

                    if (settings != null)
                    {
                        validation = new Validation();

                        // For a radio button, the validation enum holds a single entry, its radio
                        // group name. The group check in the radio default handling depends on
                        // this.
                        RealmList<RealmString> enumVal = new RealmList<>();
                        enumVal.add((RealmString) PersistentDataManager.getInstance().createObjectNoTransaction(new RealmString(settings.getRadioGroup())));

                        validation.setEnum(enumVal);

                        if (settings.isRequired())
                        {
                            validation.setRequired(settings.isRequired());
                        }

                        // A default-on radio clears the value of earlier fields in this approval
                        // that share the radio group, keyed by the first enum entry. Fields added
                        // later are not affected, so the last default in a group wins.
                        if (settings.isDefaultValue())
                        {
                            //Deselect other radios from the same group
                            for(Field fieldToCheck : finalFields)
                            {
                                if(fieldToCheck.getSubtype().equals("RADIO") && ((RealmString) fieldToCheck.getValidation().getEnum().get(0)).getValue().equals(settings.getRadioGroup()))
                                {
                                    fieldToCheck.setValue("");
                                }
                            }

                            field.setValue("X");
                        }

                        validation = (Validation) PersistentDataManager.getInstance().createObjectNoTransaction(validation);
                    }
                }
                else if (f.getClass().equals(List.class))
                {
                    ListSettings settings = (ListSettings) fieldSettings;

                    if (settings != null)
                    {
                        validation = new Validation();

                        validation.setRequired(settings.isRequired);

                        RealmList<RealmString> enumVal = new RealmList<>();
                        for (String val : settings.values)
                            enumVal.add((RealmString) PersistentDataManager.getInstance().createObjectNoTransaction(new RealmString(val)));

                        validation.setEnum(enumVal);

                        if (settings.defaultValue != null)
                            field.setValue(settings.defaultValue);

                        validation = (Validation) PersistentDataManager.getInstance().createObjectNoTransaction(validation);
                    }
                }
                else if (f.getClass().equals(CustomField.class))
                {
                    field.setName(((CustomField) f).name);
                }

                // The field is made managed first and its validation is attached afterwards, so
                // both end up as stored objects linked inside the same write transaction.
                field = (Field) PersistentDataManager.getInstance().createObjectNoTransaction(field);
                field.setValidation(validation);

                fields.add(field);
                PersistentDataManager.getInstance().commitTransaction();

                SyncQueueHandler syncHandler = new SyncQueueHandler();

                // Each field is queued for server creation as soon as it is committed, under the
                // resolved transaction id, before the approval itself is attached to the document.
                syncHandler.createField(currentTransactionId, documentId, finalRealmApproval, field);
            }

            // The approval joins the document's approval list only after all of its fields are
            // stored.
            PersistentDataManager.getInstance().beginTransaction();
            document.getApprovals().add(realmApproval);
            PersistentDataManager.getInstance().commitTransaction();

        }
    }

    private static String getFileName(Uri uri)
    {
        String result = null;
        // Content URIs are asked for their display name. Other URIs, or a query that returns
        // nothing, fall back to the last path segment. For example, "/docs/a.pdf" gives "a.pdf".
        if (uri.getScheme().equals("content"))
        {
            Cursor cursor = RenbeDex.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            try
            {
                if (cursor != null && cursor.moveToFirst())
                {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null)
        {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1)
            {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private static String addDocumentRealm(final String transactionId, String documentId, String name, String description, final boolean isConsent, @Nullable final  AddDocumentListener listener) throws TransactionNotFoundException, FileNotFoundException
    {
        final com.renbedex.sdk.backend.datastore.esl.Transaction transaction = getTransactionObject(transactionId);

        Document document = new Document();
        document.setId(documentId);
        document.setName(name);
        document.setDescription(description);
        // The new document's index is the current document count, so it is appended last.
        document.setIndex(transaction.getDocuments().size());

        PersistentDataManager.getInstance().beginTransaction();
        document = (Document) PersistentDataManager.getInstance().createObjectNoTransaction(document);

        // Marking a consent document stores its id on the transaction. removeDocument clears it
        // again.
        if (isConsent)
            transaction.setConsent(documentId);

        transaction.getDocuments().add(document);
        PersistentDataManager.getInstance().commitTransaction();

        String docPath = ResourceManager.localDocumentPath(transaction.getId(), documentId);

        ArrayList<String> paths = new ArrayList<>();
        paths.add(docPath);

        final String docId = documentId;

        RenbeDex.getInstance();

        // The stored copy is decoded on the thread-pool executor to build its page list. The
        // success and error callbacks reach the listener on the main thread.
        DecodingAsyncTask decodingAsyncTask = new DecodingAsyncTask(paths, RenbeDex.getApplicationContext(), new OnDecodeAsyncTaskCompleteListener()
        {
            @Override
            public void onDecodeTaskLoadComplete(java.util.List<PdfDocument> pdfDocuments, PdfiumCore pdfiumCore)
            {

                PdfDocument doc = pdfDocuments.get(0);
                int pageCount = pdfiumCore.getPageCount(doc);


                com.renbedex.sdk.backend.datastore.esl.Transaction transaction = null;
                try
                {
                    transaction = getTransactionObject(transactionId);
                }
                catch (TransactionNotFoundException e)
                {
                    e.printStackTrace();
                    return;
                }

                PersistentDataManager.getInstance().beginTransaction();

                // The transaction is looked up again inside the callback instead of reusing the
                // managed object captured from the caller's thread.
                RealmList<Page> pages = transaction.getDocument(docId).getPages();

                for (int i=0; i<pageCount; i++)
                {
                    pdfiumCore.openPage(doc, i);

                    int width = pdfiumCore.getPageWidthPoint(doc, i);
                    int height = pdfiumCore.getPageHeightPoint(doc, i);
                    // Page sizes are stored as the PDF point sizes scaled by 1.3, with the origin
                    // at 0,0. For example, 612 by 792 points is stored as 795.6 by 1029.6.
                    double ratio = 1.3;

                    double scaledWidth = (double)width;
                    double scaledHeight = (double)height;

                    scaledWidth *= ratio;
                    scaledHeight *= ratio;

                    Map<String, Object> pageProps = new HashMap<>();
                    pageProps.put("top", 0);
                    pageProps.put("left", 0);
                    pageProps.put("width", scaledWidth);
                    pageProps.put("height", scaledHeight);
                    pageProps.put("index", i);

                    Page page = (Page) Util.convertObject(pageProps, Page.class);
                    page = (Page) PersistentDataManager.getInstance().createObjectNoTransaction(page);

                    pages.add(page);
                }


                PersistentDataManager.getInstance().commitTransaction();

                if (listener != null)
                    Util.runOnMainThread(new Util.MainThreadListener()
                    {
                        @Override
                        public void executeOnMainThread()
                        {
                            listener.documentAddSuccessful(transactionId, docId);
                            sendAddDocumentBroadcastWithError(false);
                        }
                    });

                // Consent documents are kept local. Every other document is queued for upload once
                // its pages are stored.
                if (!isConsent)
                    new SyncQueueHandler().uploadDocument(transactionId, docId);
            }

            @Override
            public void onDecodeTaskLoadError(Throwable t)
            {
                if (listener != null)
                    Util.runOnMainThread(new Util.MainThreadListener()
                    {
                        @Override
                        public void executeOnMainThread()
                        {
                            listener.documentAddFailed(transactionId, docId, new Error(-10, "file_parsing_error", "There was pdf parsing error"));
                            sendAddDocumentBroadcastWithError(true);
                            // On a decode error, the half-created document record and its children
                            // are removed after the failure is reported.
                            for (Document document : transaction.getDocuments())
                            {
                                if (document.getId().equals(docId))
                                {
                                    PersistentDataManager.getInstance().beginTransaction();

                                    document.removeAllObjectsNoTransaction();

                                    PersistentDataManager.getInstance().deleteObjectNoTransaction(document);
                                    PersistentDataManager.getInstance().commitTransaction();
                                    break;
                                }
                            }
                        }
                    });
            }
        });

        decodingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return null;
    }

    /**
     * This interface listen to the creation of a new transaction.
     */
    @Keep
    public interface CreateTransactionListener
    {
        /**
         * Called when a transaction is successfully created from a template.
         */
        void createTransactionFromTemplateSucceeded(String transactionId, String templateId);

        /**
         * Called when a transaction could not be created because of an error.
         */
        void createTransactionFailed(Error error);

        /**
         * createTransaction calls this with the new draft's id. Template-based creation reports
         * through createTransactionFromTemplateSucceeded instead.
         */
        void createTransactionSucceeded(String transactionId);
    }

    /**
     * This interface listens to the addition of a new document to file system.
     */
    @Keep
    public interface AddDocumentListener
    {
        /**
         * Called when a new document has been added successfully.
         */
        void documentAddSuccessful(String transactionId, String documentId);

        /**
         * Called when a new document could not be added because of an arror.
         */
        void documentAddFailed(String transactionId, String documentId, Error error);
    }

    /**
     * Contains a list of supported file types in the SDK
     */
    @Keep
    public enum SupportedFileTypes
    {
        PDF,
        PNG,
        JPG,
        JPEG;

        /**
         * Compares the text after the last dot with the enum names, ignoring case. For example,
         * "Scan.JPG" is allowed. A name without a dot is rejected.
         */
        public static boolean isAllowed(String fileName)
        {
            boolean retVal = false;

            int pos = fileName.lastIndexOf(".");

            if (pos > -1)
            {
                String toTest = fileName.substring(pos + 1).toLowerCase();

                if (PDF.toString().toLowerCase().equals(toTest))
                    retVal = true;
                else if (PNG.toString().toLowerCase().equals(toTest))
                    retVal = true;
                else if (JPG.toString().toLowerCase().equals(toTest))
                    retVal = true;
                else if (JPEG.toString().toLowerCase().equals(toTest))
                    retVal = true;
            }

            return retVal;
        }
    }
}
