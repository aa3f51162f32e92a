/*
 * Example routines that drive the RenbeDex SDK and report results only through listener callbacks.
 * setup registers this object as the SDK's context provider, points the shared SDK instance at the
 * current environment's server, and sets sync to Wi-Fi only with auto sync off. The list-based
 * routines first log in, then ask for page 0 with 10 items per page, and act on the first item
 * returned. The application field is read from the SDK once, when the object is built, and handed
 * back through getApplicationContext.
 */
package com.renbedex.app;

import android.app.Application;
import android.net.Uri;

import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.RenbeDexContextProvider;
import com.renbedex.sdk.TemplateDownloadListener;
import com.renbedex.sdk.TemplateListListener;
import com.renbedex.sdk.TransactionListListener;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.preparation.Approval;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.preparation.Signature;
import com.renbedex.sdk.utility.Error;

import java.util.ArrayList;
import java.util.List;

public class Recipes implements RenbeDexContextProvider {

  /**
   * The app's context, from the provider its Application class handed to the SDK at start.
   */
  private final Application application = (Application) RenbeDex.getApplicationContext();

  /**
   * Configures the shared SDK instance that every other method here uses, so the server address
   * and sync settings apply to later calls.
   */
  public void setup() {
    // Registers this object, so the SDK's context requests are answered by getApplicationContext
    // below.
    RenbeDex.setContextProvider(this);

    String serverAddress;
    // All SDK requests made through getInstance() below go to this server: the one of the
    // environment selected in the app.
    serverAddress = EnvironmentsViewModel.getCurrentEnvironment().getServerURL();

    RenbeDex.getInstance().setServerAddress(serverAddress);

    // No root activity provider is supplied to the SDK.
    RenbeDex.getInstance().setRootActivityProvider(null);

    // Sync only on Wi-Fi and turn off automatic sync
    RenbeDex.getInstance().setSyncOnWifiOnly(true);
    RenbeDex.getInstance().setAutoSync(false);
  }

  // Login

  public void login(AuthenticationListener listener) {
    // The credentials are fixed literals, so every caller logs in as the same account; the outcome
    // reaches the caller only through the listener.
    String emailId = "email";
    String password = "password";
    RenbeDex.getInstance().login(emailId, password, listener);
  }

  // Send and sign

  // Get Transaction List

  public void getTransactionList(final TransactionListListener transactionListListener) {
    // Login failure is passed to downloadTransactionListFailed, so the caller sees one failure
    // callback for either step.
    login(new AuthenticationListener() {
      @Override
      public void loginSucceeded(User user, boolean isFirstLogin) {
        // Page 0 with a page size of 10 fetches at most the first ten transactions that require
        // the user's signature.
        int page = 0;
        int pageSize = 10;
        Transaction.TransactionFilter filter = Transaction.TransactionFilter.REQUIRES_YOUR_SIGNATURE;
        RenbeDex.getInstance().getTransactionList(filter, page, pageSize, transactionListListener);
      }

      @Override
      public void loginFailed(Error error) {
        transactionListListener.downloadTransactionListFailed(error);
      }
    });
  }

  // Start Transaction

  public void startTransaction() {
    getTransactionList(new TransactionListListener() {
      @Override
      public void downloadTransactionListSucceeded(Transaction.TransactionFilter filter, int page, ArrayList<Transaction> transactions, int totalCount) {
        // A null or empty list ends the call without any callback or error.
        if (transactions == null || transactions.isEmpty()) {
          return;
        }
        Transaction transaction = transactions.get(0);
        RenbeDex.getInstance().startTransactionWithId(transaction.getId(), true);
      }

      // List and login failures are ignored here.
      @Override
      public void downloadTransactionListFailed(Error error) {
      }
    });
  }

  // Create Transaction With Code

  public void createTransactionWithCode(Uri document) {
    // The transaction is built step by step: in-person signing, one role, one approval for that
    // role holding a single signature field, then the document. Exceptions thrown by these calls
    // are caught below and only printed.
    Transaction transaction = CreateTransactionViewModel.createTransaction("My Transaction");
    try {
      CreateTransactionViewModel.setInPersonSigning(transaction.getId(), true);
      // The role's id is what ties the new approval to that role.
      Approval approval = CreateTransactionViewModel.addApproval(CreateTransactionViewModel.addRole(transaction.getId(), "John", "Snow", "johnsnow@winterfell.com", "Wolfs", "King in the north").getId());
      approval.addField(new Signature());
      List<Approval> approvals = new ArrayList<>();
      approvals.add(approval);
      // Completion arrives through the listener, so sending and starting happen only after the
      // document has been added.
      CreateTransactionViewModel.addDocument(transaction.getId(), document, null, "Declaration of legitimacy", "John is no longer a snow", approvals, new CreateTransactionViewModel.AddDocumentListener() {
        @Override
        public void documentAddSuccessful(String transactionId, String documentId) {
          // The transaction is sent first and then started with the same id.
          CreateTransactionViewModel.sendTransaction(transactionId);
          RenbeDex.getInstance().startTransactionWithId(transactionId, true);
        }

        @Override
        public void documentAddFailed(String transactionId, String documentId, Error error) {
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Create Transaction With User Interface

  public void createTransactionWithUserInterface() {
    // The SDK's own transaction-creation screen is opened only after a successful login; a failed
    // login does nothing.
    login(new AuthenticationListener() {
      @Override
      public void loginSucceeded(User user, boolean b) {
        RenbeDex.getInstance().createNewTransactionUsingSdkUserInterface();
      }

      @Override
      public void loginFailed(Error error) {
      }
    });
  }

  @Override
  public Application getApplicationContext() {
    // Returns the instance captured at construction, not a fresh lookup.
    return application;
  }

  // Templates

  // Get Template List

  public void getTemplateList(final TemplateListListener templateListListener) {
    // Same login-then-fetch pattern as getTransactionList, with the ALL_TEMPLATES filter and the
    // first page of 10.
    login(new AuthenticationListener() {
      @Override
      public void loginSucceeded(User user, boolean isFirstLogin) {
        int page = 0;
        int pageSize = 10;
        Template.TemplateFilter filter = Template.TemplateFilter.ALL_TEMPLATES;
        RenbeDex.getInstance().getTemplateList(filter, page, pageSize, templateListListener);
      }

      @Override
      public void loginFailed(Error error) {
        templateListListener.downloadingTemplateListFailed(error);
      }
    });
  }

  // Create a transaction from template

  public void createTransactionWithTemplates() {
    // Builds a transaction from the first template in the list; an empty or null list, or a
    // failure, ends the call with no result.
    getTemplateList(new TemplateListListener() {
      @Override
      public void downloadingTemplateListSucceeded(Template.TemplateFilter filter, int page, ArrayList<Template> templates, int totalCount) {
        if (templates == null || templates.isEmpty()) {
          return;
        }
        Template template = templates.get(0);
        CreateTransactionViewModel.createTransactionFromTemplate("My Transaction", template.getId(), null);
      }

      @Override
      public void downloadingTemplateListFailed(Error error) {
      }
    });
  }

  // Downloading a template for offline use

  public void downloadTemplateForOfflineUse() {
    // Downloads only the first template in the list; both download callbacks are empty, so the
    // outcome is not reported.
    getTemplateList(new TemplateListListener() {
      @Override
      public void downloadingTemplateListSucceeded(Template.TemplateFilter filter, int page, ArrayList<Template> templates, int totalCount) {
        if (templates == null || templates.isEmpty()) {
          return;
        }
        Template template = templates.get(0);
        RenbeDex.getInstance().downloadTemplateWithId(template.getId(), new TemplateDownloadListener() {
          @Override
          public void downloadTemplateFailed(String templateId, Error error) {
          }

          @Override
          public void downloadTemplateSucceeded(Template template) {

          }
        });
      }

      @Override
      public void downloadingTemplateListFailed(Error error) {
      }
    });
  }
}
