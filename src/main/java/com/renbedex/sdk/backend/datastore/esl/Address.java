/*
 * Realm entity for a postal address with six string parts, each read and written through the
 * realmGet$/realmSet$ methods of AddressRealmProxyInterface instead of the fields directly.
 * convertToUiModelObject copies all six into a new UI-layer Address, so later setter calls on
 * either object do not change the other.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import io.realm.AddressRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

@Keep
public class Address extends RealmObject
implements AddressRealmProxyInterface {
	private String country;

	private String state;

	private String city;

	private String zipcode;

	private String address1;

	private String address2;

	/**
	 * Only an instance that is also a RealmObjectProxy calls realm$injectObjectContext; a plain
	 * new Address skips it and keeps its values in its own fields.
	 */
	public Address() {
		if (this instanceof RealmObjectProxy) {
			 ((RealmObjectProxy)this).realm$injectObjectContext();
		}

	}



    public String getCountry() {
        return this.realmGet$country();
    }

    public void setCountry(String country) {
        this.realmSet$country(country);
    }

    public String getState() {
        return this.realmGet$state();
    }

    public void setState(String state) {
        this.realmSet$state(state);;
    }

    public String getCity() {
        return this.realmGet$city();
    }

    public void setCity(String city) {
        this.realmSet$city(city);
    }

    public String getZipcode() {
        return this.realmGet$zipcode();
    }

    public void setZipcode(String zipcode) {
        this.realmSet$zipcode(zipcode);
    }

    public String getAddress1() {
        return this.realmGet$address1();
    }

    public void setAddress1(String address1) {
        this.realmSet$address1(address1);
    }

    public String getAddress2() {
        return this.realmGet$address2();
    }

    public void setAddress2(String address2) {
        this.realmSet$address2(address2);
    }

    /**
     * Values are copied as they are, nulls included, and the result has no link back to this Realm
     * object.
     */
    public com.renbedex.sdk.ui.models.Address convertToUiModelObject(){
    	com.renbedex.sdk.ui.models.Address address = new com.renbedex.sdk.ui.models.Address();
    	address.setCountry(this.getCountry());
    	address.setState(this.getState());
    	address.setCity(this.getCity());
    	address.setZipcode(this.getZipcode());
    	address.setAddress1(this.getAddress1());
    	address.setAddress2(this.getAddress2());
    	return address;
    }

	/**
	 * Plain field access; these are the methods every public getter and setter calls, and the
	 * points a proxy subclass can override.
	 */
	@Override
	public String realmGet$address1() {
		return this.address1;
	}

	@Override
	public String realmGet$address2() {
		return this.address2;
	}

	@Override
	public String realmGet$city() {
		return this.city;
	}

	@Override
	public String realmGet$country() {
		return this.country;
	}

	@Override
	public String realmGet$state() {
		return this.state;
	}

	@Override
	public String realmGet$zipcode() {
		return this.zipcode;
	}

	@Override
	public void realmSet$address1(String address1) {
		this.address1=address1;
	}

	@Override
	public void realmSet$address2(String address2) {
		this.address2 = address2;
	}

	@Override
	public void realmSet$city(String city) {
		this.city = city;
	}

	@Override
	public void realmSet$country(String country) {

		this.country = country;
	}

	@Override
	public void realmSet$state(String state) {
		this.state=state;
	}

	@Override
	public void realmSet$zipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
