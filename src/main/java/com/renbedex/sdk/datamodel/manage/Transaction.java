/*
 * Wraps a backend transaction in a serializable client model. The constructor copies its fields,
 * picks a TransactionType display category, and, unless told the response lacks details, builds
 * Document and Role lists. getFilters then turns that type, together with whether the current
 * identity sent the transaction, into the TransactionFilter lists it belongs in. The constructor
 * must set consent and dueDate before choosing the type, because that choice reads both. Localized
 * labels need RenbeDex's application context, and the signing checks need the current Identity
 * email.
 */
package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.datastore.esl.Approval;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.utility.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class represents a transaction built from a backend transaction object.
 */
@Keep
public class Transaction implements Serializable
{
	/**
	 * Can be replaced through setId after construction, so isSynchronized always works from the
	 * current value.
	 */
	private String id;
	private String name;
	private String description;
	private Date dueDate;
	private boolean autocomplete;
	private String emailMessage;
	/**
	 * Id of the consent document. Document ids are compared with it to flag the consent Document
	 * and to skip its approvals when the display type is worked out.
	 */
	private String consent;
	/**
	 * Null when the constructor is told the response lacks details, or when the edit-session role
	 * lookup throws TransactionNotFoundException; otherwise the constructor fills it.
	 */
	@Nullable
	private List<Role> roles;
	/**
	 * Null only when the response lacks details; otherwise it holds one Document per backend
	 * document, in source order.
	 */
	@Nullable
	private List<Document> documents;
	private boolean orderedSigning;
	private boolean trashed;
	private boolean inPerson;
	private boolean isSenderVisible;

	/**
	 * Names of the list filters a transaction can appear under; getFilters decides which ones
	 * apply. toString reads localized text, so it needs RenbeDex's application context to be
	 * available.
	 */
	@Keep
	public enum TransactionFilter
	{
		/**
		 * getFilters produces every filter here except LOCAL and TEMPLATES.
		 */
		CREATED_BY_CURRENT_USER, INBOX, REQUIRES_YOUR_SIGNATURE,
		LOCAL, IN_PROGRESS, EXPIRING_SOON, TEMPLATES, DRAFTS,
		COMPLETED, CANCELED, TRASHED;

		/**
		 * @return String representation of this filter.
		 */
		@Override
		public String toString()
		{
			String filterString;

			switch (this)
			{
				case CREATED_BY_CURRENT_USER:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.CreatedByCurrentUser);
					break;
				}
				case INBOX:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Inbox);
					break;
				}
				case REQUIRES_YOUR_SIGNATURE:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.RequiresYourSignature);
					break;
				}
				case LOCAL:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Local);
					break;
				}
				case IN_PROGRESS:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.InProgress);
					break;
				}
				case EXPIRING_SOON:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.ExpiringSoon);
					break;
				}
				case TEMPLATES:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Template);
					break;
				}
				case DRAFTS:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Drafts);
					break;
				}
				case CANCELED:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Canceled);
					break;
				}
				case TRASHED:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Trashed);
					break;
				}
				case COMPLETED:
				{
					filterString = RenbeDex.getApplicationContext().getResources().getString(R.string.Completed);
					break;
				}
				default:
				{
					filterString = "";
					break;
				}
			}

			return filterString;
		}
	}

	/**
	 * indexOf != 0 means the prefix is absent; for example "temp_abc" gives 0, so the result is
	 * false without consulting the sync queue.
	 */
	public boolean isSynchronized()
	{
		// id is "temp_*" means transaction has not synchronized to server
		return this.getId().indexOf("temp_") != 0 && SyncQueueViewModel.isSyncingCompletedForTransactionWithId(this.getId());
	}

	/**
	 * The constructor chooses this display category once; setAsTrashed and getFilters can later
	 * overwrite it with TRASHED. As with TransactionFilter, toString returns localized text, so it
	 * needs the application context.
	 */
	@Keep
	public enum TransactionType
	{
		REQUIRES_YOUR_SIGNATURE, WAITING_ON_OTHERS, EXPIRING_SOON, COMPLETED,
		CANCELED, DRAFT, TEMPLATE, TEMPLATE_SHARED, TRASHED, WAITING_COMPLETION,
		OPTED_OUT, DECLINED, EXPIRED;

		/**
		 * @return String representation of this type.
		 */
		@Override
		public String toString()
		{
			String typeString;

			switch (this)
			{
				case REQUIRES_YOUR_SIGNATURE:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.RequiresYourSignature);
					break;
				}
				case WAITING_ON_OTHERS:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.WaitingOnOthers);
					break;
				}
				case EXPIRING_SOON:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.ExpiringSoon);
					break;
				}
				case COMPLETED:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Completed);
					break;
				}
				case CANCELED:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Canceled);
					break;
				}
				case DRAFT:
				{
					// Reuses the plural Drafts string, the same one the DRAFTS filter shows.
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Drafts);
					break;
				}
				case TEMPLATE:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Template);
					break;
				}
				case TEMPLATE_SHARED:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Template_Shared);
					break;
				}
				case TRASHED:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Trashed);
					break;
				}
				case WAITING_COMPLETION:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.WaitingForCompletion);
					break;
				}
				case OPTED_OUT:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.OptedOut);
					break;
				}
				case DECLINED:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Declined);
					break;
				}
				case EXPIRED:
				{
					typeString = RenbeDex.getApplicationContext().getResources().getString(R.string.Expired);
					break;
				}
				default:
				{
					typeString = "";
					break;
				}
			}

			return typeString;
		}
	}

	/**
	 * Assigned on every path through the constructor, since each branch of the selection,
	 * including getTransactionDisplayType, yields a value; getFilters switches on it.
	 */
	private TransactionType type;
	private String senderEmail;
	private Date updateDate;

	/**
	 * Builds the full model with roles and documents; use the two-argument form when the backend
	 * response lacks them.
	 */
	public Transaction(com.renbedex.sdk.backend.datastore.esl.Transaction transaction)
	{
		this(transaction, false);
	}

	/**
	 * Initialize this object from a transaction platform object.
	 *
	 * @param source the transaction platform object to initialize from.
	 * @param responseDoesntHaveDetails
	 * 			  true if source object does not have details in the form of
	 * 			      roles and documents.
	 */
	public Transaction(com.renbedex.sdk.backend.datastore.esl.Transaction source, boolean responseDoesntHaveDetails)
	{
		// These plain copies come first because the type selection below reads dueDate through
		// getDueDate and reads the consent field inside getTransactionDisplayType.
		this.id = source.getId();
		this.name = source.getName();
		this.description = source.getDescription();
		this.dueDate = source.getDue();
		this.autocomplete = source.isAutocomplete();
		this.emailMessage = source.getEmailMessage();
		this.consent = source.getConsent();

		this.orderedSigning = source.isOrderedSigning();
		this.trashed = source.isTrashed();
		// Stays false unless both settings and its ceremony are present.
		this.inPerson = false;

		if (source.getSettings() != null
		&& source.getSettings().getCeremony() != null)
		{
			this.inPerson = source.getSettings().getCeremony().isInPerson();
		}

		this.isSenderVisible = source.isSenderVisible();

		// Precedence: trashed, then template (shared or not), then the fixed statuses DRAFT,
		// OPTED_OUT, DECLINED, COMPLETED and EXPIRED. Any other status is treated as in progress
		// and goes through the due-date and approval checks.
		TransactionType transactionDisplayType = null;
		if(source.isTrashed())
		{
			transactionDisplayType = TransactionType.TRASHED;
		}
		else if(source.isTemplate())
		{
			if(source.isTemplateShared())
			{
				transactionDisplayType = TransactionType.TEMPLATE_SHARED;
			}
			else
			{
				transactionDisplayType = TransactionType.TEMPLATE;
			}
		}
		else if(source.getStatus().equals("DRAFT"))
		{
			transactionDisplayType = TransactionType.DRAFT;
		}
		else if(source.getStatus().equals("OPTED_OUT"))
		{
			transactionDisplayType = TransactionType.OPTED_OUT;
		}
		else if(source.getStatus().equals("DECLINED"))
		{
			transactionDisplayType = TransactionType.DECLINED;
		}
		else if(source.getStatus().equals("COMPLETED"))
		{
			transactionDisplayType = TransactionType.COMPLETED;
		}
		else if(source.getStatus().equals("EXPIRED"))
		{
			transactionDisplayType = TransactionType.EXPIRED;
		}
		else
		{
			// Check if the current transaction is "expiring soon".
			// That means the due date is less than 4 days from today.
			Date due = this.getDueDate();
			if (due != null)
			{
				// Compares the current moment in UTC with the due date in the device zone. For
				// example, if Util.daysBetween yields 3 the type is EXPIRING_SOON, and at 4 it
				// falls through; any value under 4, negative included, counts.
				Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				Calendar dueCal = Calendar.getInstance();
				dueCal.setTime(due);
				long days = Util.daysBetween(utcCal, dueCal);

				// This test comes before the approval checks, so a soon-due transaction that needs
				// the user's signature still shows as EXPIRING_SOON.
				if (days < 4L)
				{
					transactionDisplayType = TransactionType.EXPIRING_SOON;
				}
				else
				{
					transactionDisplayType = getTransactionDisplayType(source);
				}
			}
			else
			{
				transactionDisplayType = getTransactionDisplayType(source);
			}
		}

		this.type = transactionDisplayType;

		// senderEmail stays null when there is no sender role, and getFilters then treats the
		// transaction as not sent by the user.
		com.renbedex.sdk.backend.datastore.esl.Role submitter = source.getSenderRole();
		if(submitter != null)
		{
			this.senderEmail = submitter.getEmail();
		}

		this.updateDate = source.getUpdated();

		if (responseDoesntHaveDetails)
		{
			// This transaction doesn't have details
			this.documents = null;
			this.roles = null;
		}
		else
		{
			this.documents = new ArrayList<>();
			// A document is flagged as the consent document when its id equals this value; a null
			// consent flags none.
			String consentDocument = source.getConsent();
			for (com.renbedex.sdk.backend.datastore.esl.Document document : source.getDocuments())
			{
				boolean isConsentDocument = false;
				if (consentDocument != null && consentDocument.equals(document.getId()))
				{
					isConsentDocument = true;
				}
				this.documents.add(new Document(document, source.getId(), isConsentDocument));
			}

			// Reads this.type, so the type must already be assigned. Non-templates take their
			// roles from the edit session for this id; templates build them directly from the
			// source roles.
			try
			{
				if (!this.type.equals(TransactionType.TEMPLATE) && !this.type.equals(TransactionType.TEMPLATE_SHARED))
				{
					this.roles = CreateTransactionViewModel.rolesForEditSession(source.getId());
				}
				else
				{
					this.roles = new ArrayList<>();
					for (com.renbedex.sdk.backend.datastore.esl.Role role : source.getRoles())
					{
						this.roles.add(new Role(role, source.getId()));
					}
				}
			}
			catch (TransactionNotFoundException e)
			{
				// After a failed lookup, roles stays null, the same state as a response without
				// details, and construction carries on.
				e.printStackTrace();
			}
		}
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Date getDueDate()
	{
		return dueDate;
	}

	public boolean isAutocomplete()
	{
		return autocomplete;
	}

	public String getEmailMessage()
	{
		return emailMessage;
	}

	public String getConsent()
	{
		return consent;
	}

	@Nullable
	public List<Role> getRoles()
	{
		return roles;
	}

	@Nullable
	public List<Document> getDocuments()
	{
		return documents;
	}

	public boolean isOrderedSigning()
	{
		return orderedSigning;
	}

	public boolean isTrashed()
	{
		return trashed;
	}

	public boolean isInPerson()
	{
		return inPerson;
	}

	public boolean isSenderVisible()
	{
		return isSenderVisible;
	}

	public TransactionType getType()
	{
		return type;
	}

	public String getSenderEmail()
	{
		return senderEmail;
	}

	public Date getUpdateDate()
	{
		return updateDate;
	}

	/**
	 * Keeps trashed and type in step, so that getFilters places the transaction under TRASHED
	 * alone.
	 */
	public void setAsTrashed()
	{
		this.trashed = true;
		this.type = TransactionType.TRASHED;
	}

	/**
	 * Set the ID of this transaction
	 *
	 * @param transactionId the transaction ID
	 */
	public void setId(String transactionId)
	{
		this.id = transactionId;
	}

	/**
	 * Collects the email of every role that has one, in role order, keeping duplicates; returns an
	 * empty list when roles is null.
	 */
	public ArrayList<String> getAllSignersEmails()
	{
		ArrayList<String> emails = new ArrayList<>();
		if (this.roles != null) {
			for (Role role : this.getRoles()) {
				if (role.getEmail() != null) {
					emails.add(role.getEmail());
				}
			}
		}
		return emails;
	}

	/**
	 * Get the active filters for this transaction. This should be dynamic, the
	 * method recalculates everything it can from the model.
	 *
	 * @return the active filters for this transaction.
	 */
	public List<TransactionFilter> getFilters()
	{
		List<TransactionFilter> filters = new ArrayList<>();
		// The identity email is read on every call, so the result follows whichever user is signed
		// in.
		String userEmail = Identity.getIdentity().getEmail();
		boolean sentByUser = this.getSenderEmail() != null && this.getSenderEmail().equals(userEmail);

		// A trashed transaction has its type forced to TRASHED here, which changes the object
		// itself, and it does not get CREATED_BY_CURRENT_USER.
		if (this.isTrashed())
		{
			this.type = TransactionType.TRASHED;
		}
		else if(sentByUser)
		{
			filters.add(TransactionFilter.CREATED_BY_CURRENT_USER);
		}

		// Example: a WAITING_ON_OTHERS transaction sent by the user yields
		// CREATED_BY_CURRENT_USER, INBOX, IN_PROGRESS. TEMPLATE and TEMPLATE_SHARED match no case,
		// so they get at most CREATED_BY_CURRENT_USER.
		switch (this.getType())
		{
			case REQUIRES_YOUR_SIGNATURE:
			{
				filters.add(TransactionFilter.REQUIRES_YOUR_SIGNATURE);
				filters.add(TransactionFilter.INBOX);
				filters.add(TransactionFilter.IN_PROGRESS);
				break;
			}
			case WAITING_ON_OTHERS:
			{
				filters.add(TransactionFilter.INBOX);
				filters.add(TransactionFilter.IN_PROGRESS);
				break;
			}
			case EXPIRING_SOON:
			{
				filters.add(TransactionFilter.INBOX);
				filters.add(TransactionFilter.IN_PROGRESS);
				filters.add(TransactionFilter.EXPIRING_SOON);
				break;
			}
			case COMPLETED:
			{
				filters.add(TransactionFilter.INBOX);
				filters.add(TransactionFilter.COMPLETED);
				break;
			}
			// These five types share one branch that only ever adds DRAFTS, so for a recipient who
			// did not send the transaction the list stays without any status filter.
			case CANCELED:
			case DRAFT:
			case OPTED_OUT:
			case DECLINED:
			case EXPIRED:
			{
				if(sentByUser)
				{
					// Drafts are only listed for the creator
					filters.add(TransactionFilter.DRAFTS);
				}
				break;
			}
			case TRASHED:
			{
				filters.add(TransactionFilter.TRASHED);
				break;
			}
			case WAITING_COMPLETION:
			{
				filters.add(TransactionFilter.INBOX);
				filters.add(TransactionFilter.IN_PROGRESS);
				break;
			}
		}

		return filters;
	}

	/**
	 * Get the display type for a transaction
	 *
	 * @param transaction the backend transaction to inspect
	 * @return transaction display type
	 */
	private TransactionType getTransactionDisplayType(com.renbedex.sdk.backend.datastore.esl.Transaction transaction)
	{
		// Works in two passes. With ordered signing, the first role in signing order that still
		// has an unsigned approval decides WAITING_ON_OTHERS early. Otherwise the unsigned
		// approvals across all documents decide the result.
		TransactionType transactionDisplayType;
		String userEmail = Identity.getIdentity().getEmail();
		List<String> userRoleIDs = new ArrayList<>();
		Map<String, Integer> roleIndices = new HashMap<>();
		boolean transactionHasOrderedSigning = false;

		// Get a list of the current user's role IDs
		for (com.renbedex.sdk.backend.datastore.esl.Role role : transaction.getRoles())
		{
			// A single role with a nonzero index marks the transaction as ordered signing; when
			// all indices are 0 the ordered check below is skipped.
			if (role.getIndex() != 0)
			{
				// Order of signing for this role is not the default order
				// i.e. Ordered signing
				transactionHasOrderedSigning = true;
			}
			// && binds tighter than ||, so a role belongs to the user when it is a non-group role
			// with the user's email, or a group that contains the current signer.
			if (!role.isGroup() && userEmail.equals(role.getEmail())
			|| role.isGroup() && role.groupContainsCurrentSigner())
			{
				userRoleIDs.add(role.getId());
			}
			roleIndices.put(role.getId(), role.getIndex());
		}

		if (transactionHasOrderedSigning)
		{
			// If the first role in the signing order with an unsigned approval
			// is not one of the current user's roles then the current
			// transaction is waiting on others.
			com.renbedex.sdk.ui.models.Transaction dataStore = transaction.convertToUIModelObject();
			List<com.renbedex.sdk.ui.models.Role> rolesInOrder = TransactionViewModel.rolesForSigningSession(dataStore);
			// A null order skips the early check and leaves the decision to the approval scan.
			if (rolesInOrder != null)
			{
				for (com.renbedex.sdk.ui.models.Role role : rolesInOrder)
				{
					if (role.hasUnsignedApproval(dataStore))
					{
						if (!userRoleIDs.contains(role.getId()))
						{
							return TransactionType.WAITING_ON_OTHERS;
						}

						// Only check for the first role in the order
						break;
					}
				}
			}
		}

		// Check if the transaction is waiting completion
		boolean userHasApprovalToSign = false;
		boolean othersHaveApprovalToSign = false;
		int minimumIndex = 0;

		// Iterate over each of the transaction's documents and find out if the
		// current user has any unsigned approvals
		for (com.renbedex.sdk.backend.datastore.esl.Document document : transaction.getDocuments())
		{
			// Compares with the consent field set earlier by the constructor, so this method
			// depends on being called after that assignment.
			if (document.getId().equals(consent))
			{
				// This is a consent document so it doesn't need signatures
				continue;
			}

			for (Approval approval : document.getApprovals())
			{
				// An approval is outstanding when its signed value is null; signed approvals set
				// neither flag.
				if (approval.getSigned() == null)
				{
					if (userRoleIDs.contains(approval.getRole()))
					{
						userHasApprovalToSign = true;
					}
					else
					{
						othersHaveApprovalToSign = true;
					}

					if (transactionHasOrderedSigning)
					{
						if (minimumIndex > roleIndices.get(approval.getRole()))
						{
							minimumIndex = roleIndices.get(approval.getRole());
						}
					}
				}
			}
		}

		// Example: the user owns role A. Unsigned approvals for A and B give
		// REQUIRES_YOUR_SIGNATURE; only B gives WAITING_ON_OTHERS; none left gives
		// WAITING_COMPLETION.
		if (userHasApprovalToSign)
		{
			// Checking "the current user" should take priority
			transactionDisplayType = TransactionType.REQUIRES_YOUR_SIGNATURE;
		}
		else if (!userHasApprovalToSign && !othersHaveApprovalToSign)
		{
			// Waiting for completion
			transactionDisplayType = TransactionType.WAITING_COMPLETION;
		}
		else
		{
			transactionDisplayType = TransactionType.WAITING_ON_OTHERS;
		}

		return transactionDisplayType;
	}
}
