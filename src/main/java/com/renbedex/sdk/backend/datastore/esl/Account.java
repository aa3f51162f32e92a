/*
 * Realm entity holding one account id, with conversion to a UI-layer Account that copies only the
 * id.
 */
package com.renbedex.sdk.backend.datastore.esl;

import io.realm.AccountRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Account extends RealmObject 
implements AccountRealmProxyInterface  {
	private String	id;

	public Account() {
		if (this instanceof RealmObjectProxy) {
			 ((RealmObjectProxy)this).realm$injectObjectContext();
		}
	}

    /**
     * Accessors go through realmGet$/realmSet$ rather than the field, so a RealmObjectProxy
     * subclass overriding those methods takes over every read and write.
     */
    public String getId() {
        return this.realmGet$id();
    }

    public void setId(String account) {
        this.realmSet$id(account);
    }
    public com.renbedex.sdk.ui.models.Account convertToUiModelObject(){
    	com.renbedex.sdk.ui.models.Account account = new com.renbedex.sdk.ui.models.Account();
    	account.setId(this.getId());
    	return account;
    }

	@Override
	public String realmGet$id() {
		return this.id;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}
}
