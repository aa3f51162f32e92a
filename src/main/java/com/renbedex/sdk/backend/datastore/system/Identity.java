/*
 * Keeps the signed-in user as one static, cached Identity. It is loaded lazily from
 * ObjectPersistentManager under a fixed key and stored again after every update. Offline login
 * works with either an email and password or the last session token. The password itself is
 * transient and lives in memory only; what is persisted is a salted PBKDF2 hash in the form
 * prefix, Base64 salt, "$", Base64 key. Older hash-code values are still accepted and are replaced
 * with the new format after the next successful offline login. clear removes both the stored copy
 * and the cache.
 */
package com.renbedex.sdk.backend.datastore.system;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.renbedex.sdk.app_view_model.DesignerHelper;
import com.renbedex.sdk.backend.datastore.ObjectPersistentManager;
import com.renbedex.sdk.datamodel.Subscription;
import com.renbedex.sdk.ui.models.Field;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@Keep
public class Identity extends com.renbedex.sdk.datamodel.User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The prefix marks the salted format. Each hash uses a 16-byte random salt, 10000 iterations
	 * and a 256-bit (32-byte) derived key.
	 */
	private static final String HASH_PREFIX = "pbkdf2$";
	private static final int HASH_ITERATIONS = 10000;
	private static final int HASH_LENGTH_BITS = 256;

	// Kept in memory only; the persisted object stores just its hash.
	@Nullable private transient String password;
	/**
	 * This is null when no password, or an empty one, was set, and in that case every password
	 * check fails.
	 */
	@Nullable private String passwordHash;

	@Nullable private String lastUsedSessionToken;

	@Nullable private UserInfo userInfo;

	/**
	 * A process-wide cache that stays null until getIdentity loads a stored object or
	 * updateIdentity creates one.
	 */
	@Nullable private static Identity identity;
	
	@Keep
	public enum AccountStatus {
		ACTIVE,
		EXPIRED,
		CANCELLED
	}

	public Identity(){

    }

	/**
	 * The map's "userInfo" value must be a UserInfo or null; any other type makes the cast throw
	 * ClassCastException.
	 */
	public Identity(Map<String,Object> map){
		super(map);
		this.password = null;
		this.setUserInfo( (UserInfo)map.get("userInfo") );
	}

    /**
     * Each call draws a fresh salt, so hashing the same password twice gives two different
     * strings.
     */
    public void setPassword(@Nullable String password) {
	    this.password = password;
	    if(password == null || password.isEmpty()){
            this.passwordHash = null;
        }else{
            this.passwordHash = hashPassword(password);
        }
    }

    private static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // NO_WRAP keeps the Base64 text free of line breaks. The Base64 alphabet has no "$", so
        // the parser can split on it safely.
        return HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP)
                + "$" + Base64.encodeToString(derivePasswordKey(password, salt), Base64.NO_WRAP);
    }

    private static byte[] derivePasswordKey(String password, byte[] salt) {
        // clearPassword runs in finally, so the copied password characters are wiped even when key
        // derivation fails. Any security exception is rethrown unchecked.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, HASH_LENGTH_BITS);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } finally {
            spec.clearPassword();
        }
    }

    public void setUserInfo(@Nullable UserInfo userInfo) {
        this.userInfo = userInfo;
    }
	private void setLastUsedSessionToken(@Nullable String token) {
		this.lastUsedSessionToken = token;
	}

	@Nullable public String getPassword() {
		return this.password;
	}
	@Nullable public UserInfo getUserInfo() {
		return this.userInfo;
	}
	@Nullable public String getLastUsedSessionToken() {
		return this.lastUsedSessionToken;
	}
	/**
	 * If nothing is stored, the cache stays null and the stored copy is read again on the next
	 * call. A stored object of any other type makes the cast throw.
	 */
	public static Identity getIdentity(){
		if(identity == null){
			Object o = ObjectPersistentManager.getObject("com.esl.sdk.KeyIdentity");
			identity = (Identity) o;
		}
		return identity;
	}

	/**
	 * Returns "" when no custom field has the given id. userInfo and its account must be non-null.
	 */
	public String getCustomFieldValue(String key){
		for(CustomField customField : this.userInfo.getAccount().getCustomFields()){
			if(customField.getId().equals(key)){
				return customField.getValue();
			}
		}
		return "";
	}

	/**
	 * Returns the name from the first translation whose language equals the user's language, and
	 * "" when there is no matching field or translation.
	 */
	public String getCustomFieldDisplayName(String key){
		for(CustomField customField : this.userInfo.getAccount().getCustomFields()){
			if(customField.getId().equals(key)){

				for(Translation translation : customField.getTranslations()){
					if(translation.getLanguage().equals(this.getUser().getLanguage())){
						return translation.getName();
					}
				}
			}
		}
		return "";
	}

	/**
	 * One CUSTOM entry per account custom field is appended to the list returned by
	 * DesignerHelper. Its title is the display name, or "" when there is no translation in the
	 * user's language.
	 */
	public ArrayList<UserPreparationField> getPreparationFields() {
		ArrayList<UserPreparationField> availableUserFields = DesignerHelper.getInstance().getPreparationFields();
		List<CustomField> customFields = this.userInfo.getAccount().getCustomFields();

		if(customFields != null) {
		    for(CustomField field : customFields) {
                String title = this.getCustomFieldDisplayName(field.getId());

                UserPreparationField customField = new UserPreparationField(Field.FieldType.CUSTOM, title);
                customField.setCustomFieldID(field.getId());
                availableUserFields.add(customField);

            }
        }

		return availableUserFields;
	}

	public static boolean isAlreadyLoggedIn(){
	    return Identity.getIdentity() != null;
    }

    /**
     * CANCELLED is checked after EXPIRED, so it wins when both are true. Without a subscription
     * the status is ACTIVE.
     */
    public AccountStatus getAccountStatus() {
		AccountStatus status = AccountStatus.ACTIVE;
        Subscription subscription = ((Identity)this).getSubscription();

        if (subscription != null) {
            if (subscription.isExpired()) {
                status = AccountStatus.EXPIRED;
            }
            if (subscription.isCancelled()) {
                status = AccountStatus.CANCELLED;
            }
        }
        return status;
    }

	/**
	 * When an identity already exists, the in-memory password and the persisted hash carry over to
	 * the new one. setPassword computes a fresh hash, but the next line overwrites it with the old
	 * hash, so the stored hash does not change. This also holds when the old password is null.
	 */
	public static void updateIdentity(Map<String,Object> user){
		if( user == null ) return;
		Log.d("SDK","Update identity");
		Identity oldIdentity = Identity.getIdentity();
		if(oldIdentity == null){
			identity = new Identity(user);
		} else {
			Identity newID = new Identity(user);
			newID.setPassword(oldIdentity.getPassword());
			newID.passwordHash = oldIdentity.passwordHash;
			identity = newID;
		}
		ObjectPersistentManager.storeObject(identity, "com.esl.sdk.KeyIdentity");
	}

	/**
	 * getIdentity fills the static cache, so identity is the same object as id when this method
	 * gets past the null check.
	 */
	public static void updateIdentityPassword(String password){
		Log.d("SDK","Update identity password");
		Identity id = Identity.getIdentity();
		if(id == null){
			return;
		}
		identity.setPassword(password);
		ObjectPersistentManager.storeObject(identity, "com.esl.sdk.KeyIdentity");
	}
	public static void updateLastSessionToken(String sessionToken){

		Log.d("SDK","Update identity session token");
        Identity id = Identity.getIdentity();
        if(id == null){
            return;
        }
		identity.setLastUsedSessionToken(sessionToken);
		ObjectPersistentManager.storeObject(identity, "com.esl.sdk.KeyIdentity");

    }

	/**
	 * The email must match exactly, including case. After a successful check against a legacy
	 * hash, setPassword rehashes the passphrase in the salted format, and the result is persisted.
	 */
	public static boolean verifyOfflineLogin(String emailAddress, String passphrase) {

	    if(emailAddress == null || passphrase == null) return false;

        Identity objID = getIdentity();

        if (objID == null) {
            return false;
        }

        if (emailAddress.equals(objID.getEmail()) && objID.isCorrectPassword(passphrase)) {
            if (!objID.passwordHash.startsWith(HASH_PREFIX)) {
                objID.setPassword(passphrase);
                ObjectPersistentManager.storeObject(objID, "com.esl.sdk.KeyIdentity");
            }
            return true;
        }

        return false;
    }

    /**
     * Only an exact match with a non-empty stored token succeeds, so an empty stored token never
     * matches.
     */
    public static boolean verifyOfflineLogin(String token)
    {
        if(token == null || token.isEmpty()) return false;
        Identity objID =Identity.getIdentity();
        if (objID == null) {
            return false;
        }

        if (objID.getLastUsedSessionToken() != null && !objID.getLastUsedSessionToken().isEmpty() && token.equals(objID.getLastUsedSessionToken())) {
            return true;
        }
        return false;
    }

	private boolean isCorrectPassword(String password){
		if( password == null || this.passwordHash == null ) return false;
		if (!this.passwordHash.startsWith(HASH_PREFIX)) {
			// Hash stored by earlier versions; replaced after the next successful check.
			return this.passwordHash.equals(String.valueOf(password.hashCode()));
		}
		// "pbkdf2$abc$def" becomes ["abc","def"]; any other number of parts is rejected. Invalid
		// Base64 throws IllegalArgumentException, which is treated as a mismatch.
		String[] parts = this.passwordHash.substring(HASH_PREFIX.length()).split("\\$");
		if (parts.length != 2) return false;
		try {
			byte[] salt = Base64.decode(parts[0], Base64.NO_WRAP);
			byte[] expected = Base64.decode(parts[1], Base64.NO_WRAP);
			return MessageDigest.isEqual(expected, derivePasswordKey(password, salt));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * userInfo and its features must be non-null.
	 */
	public boolean isMaskResponse() {
		return userInfo.getFeatures().isMaskResponse();
	}

	public boolean canDeleteConsent() {
		return userInfo.getFeatures().canDeleteConsent();
	}

    /**
     * The stored copy is deleted before the cache is cleared, so the next getIdentity call finds
     * nothing and returns null.
     */
    public static void clear() {
	    ObjectPersistentManager.deleteObject("com.esl.sdk.KeyIdentity");
	    identity = null;
    }

    public com.renbedex.sdk.datamodel.User getUser() {
        return this;
    }

    public void setUserLoggedIn(boolean loggedIn) {
        // stub method
    }
}
