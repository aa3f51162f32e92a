/*
 * Realm entity for an authentication scheme and its list of Challenge question and answer entries.
 * It builds a plain map for JSON holding the scheme and each challenge's question, answer and
 * maskInput flag, converts to the UI-layer Auth, makes reflective copies, and can delete its
 * challenges inside an open write transaction.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.AuthRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Auth extends RealmObject
implements AuthRealmProxyInterface {
	private String scheme;

	private RealmList<Challenge> challenges;


	public Auth() {
		if (this instanceof RealmObjectProxy) {
			 ((RealmObjectProxy)this).realm$injectObjectContext();
		}
	}

	 public String getScheme() {
	    	return this.realmGet$scheme();
	    }

	    public void setScheme(String scheme) {
	        this.realmSet$scheme(scheme);
	    }

	    public RealmList<Challenge> getChallenges() {
	    	return this.realmGet$challenges();
	    	}

	    public void setChallenges(RealmList<Challenge> challenges) {
	        this.realmSet$challenges(challenges);
	    }
	 /**
	  * Unlike Approval, deletes only the Challenge rows, with nothing nested removed first; the
	  * loop ends because each deletion also drops the object from the list, and a write
	  * transaction must already be open.
	  */
	 public void removeAllObjectsNoTransaction(){
    	RealmList<Challenge> list = this.getChallenges();
    	while(list.size()>0){
    		Challenge attachment = list.first();
    		attachment.deleteFromRealm();
    	}
    }
	 @Override
	 public RealmObject clone( ){
	     return eslRealmObject.copyObject(this, Auth.class);
	 }
	 /**
	  * Example: one challenge yields {scheme, challenges: [{question, answer, maskInput}]}; an
	  * empty list gives an empty challenges array, and a null list throws in the loop.
	  */
	 Map<String,Object> getJsonMap(){
		 Map<String,Object> jsonMap = new HashMap<>();
		 jsonMap.put("scheme", getScheme()) ;
		 List<Map<String,Object>> challangeList = new ArrayList<>();
		 for(Challenge challenge: getChallenges()){
			 Map<String,Object> cMap = new HashMap<>();
			 cMap.put("question",challenge.getQuestion());
			 cMap.put("answer",challenge.getAnswer());
			 cMap.put("maskInput", challenge.isMaskInput());
			 challangeList.add(cMap);
		 }
		 jsonMap.put("challenges",challangeList);
		 return jsonMap;
	 }
    /**
     * A null challenge list becomes an empty list in the UI model.
     */
    public com.renbedex.sdk.ui.models.Auth convertToUiModelObject(){
    	com.renbedex.sdk.ui.models.Auth auth = new com.renbedex.sdk.ui.models.Auth();
    	auth.setScheme(this.getScheme());
    	ArrayList<com.renbedex.sdk.ui.models.Challenge> list = new ArrayList<>();
    	if(this.getChallenges() != null){
	    	for(Challenge challenge: this.getChallenges())
	    		list.add(challenge.convertToUiModelObject());
    	}
    	auth.setChallenges(list);
    	return auth;
    }

	@Override
	public RealmList realmGet$challenges() {
		return this.challenges;
	}

	@Override
	public String realmGet$scheme() {
		return this.scheme;
	}

	@Override
	public void realmSet$challenges(RealmList challenges) {
		this.challenges = challenges;
	}

	@Override
	public void realmSet$scheme(String scheme) {
		this.scheme = scheme;
	}
}
