/*
 * Realm entity for one approval: id, name, role, optional accepted and signed dates, and a list of
 * Field children. It builds request JSON: getAcceptJson from the first SIGNATURE field's accept
 * map, getPrepareJson from the prepare JSON of every SIGNATURE field. It can also delete its
 * fields and their nested objects inside an open write transaction, make a reflective copy, and
 * convert to the UI-layer Approval.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.eslRealmObject;
import com.renbedex.sdk.utility.Util;

import io.realm.ApprovalRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Approval extends RealmObject
implements ApprovalRealmProxyInterface {
	private String id;

	@Nullable
	private Date accepted;

	private RealmList<Field> fields;

	private String name;

	private String role;

	@Nullable
	private Date signed;


	public Approval() {
		if (this instanceof RealmObjectProxy) {
			 ((RealmObjectProxy)this).realm$injectObjectContext();
		}
	}

     public String getId() {
    	return this.realmGet$id() ;
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    @Nullable
    public Date getAccepted() {
        return this.realmGet$accepted();
    }

    public void setAccepted(@Nullable Date accepted) {
        this.realmSet$accepted(accepted);
    }

    public RealmList<Field> getFields() {
        return this.realmGet$fields();
    }

    public void setFields(RealmList<Field> fields) {
        this.realmSet$fields(fields);
    }

    public String getName() {
        return this.realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public String getRole() {
        return this.realmGet$role();
    }

    public void setRole(String role) {
        this.realmSet$role(role);
    }

    @Nullable
    public Date getSigned() {
        return this.realmGet$signed();
    }

    public void setSigned(@Nullable Date signed) {
        this.realmSet$signed(signed);
    }
    
    /**
     * Linear search returning the first field whose id equals fieldId, or null; fields with a null
     * id never match, so a null fieldId also gives null.
     */
    Field getField(String fieldId){
    	for(Field field:this.getFields())
    		if(field.getId() != null && field.getId().equals(fieldId))
    		  return field;
    	return null;
    }
    /**
     * Deletes every field, each after its own nested objects, by always taking the first element;
     * the loop ends because deleting a managed object also removes it from the list.
     * deleteFromRealm needs a write transaction, which the caller must already hold.
     */
    public void removeAllObjectsNoTransaction(){
    	RealmList<Field> fList = this.getFields();
    	while(fList.size()>0){
    		Field fieldToDelete = fList.first();
    		fieldToDelete.removeAllObjectsNoTransaction();
    		fieldToDelete.deleteFromRealm();
    	}
    }
    /**
     * Reflective copy via eslRealmObject.copyObject: a new Approval from the no-arg constructor,
     * with the Field list copied element by element.
     */
    @Override
    public RealmObject clone( ){
        return eslRealmObject.copyObject(this, Approval.class);
    }
    /**
     * Builds the accept JSON string from the first signature field of this approval.
     * @return the JSON string, or an empty string if there is no signature field
     */
    public String getAcceptJson(){
    	// Later SIGNATURE fields are ignored, and data is always an empty object.
    	Map<String, Object> map = new HashMap<String, Object>();
    	for(Field field: this.getFields()){
    		if(field.getType().equals("SIGNATURE")){
    			List<Map<String,Object>> fieldList = new ArrayList<>();
    			fieldList.add(field.getAcceptJsonMap());
    			map.put("fields", fieldList);
    			map.put("id", this.getId());
    			map.put("name", this.getName());
    			map.put("role", this.getRole());
    			Map<String, Object> dataMap = new HashMap<String, Object>();
    			map.put("data", dataMap);
    			return Util.convertToJSON(map);
    		}
    	}
    	return "";
    }
    /**
     * Always emits id and role; name, data and fields appear only when the list has at least one
     * field, so fields but no SIGNATURE field give an empty fields array, and no fields give just
     * id and role.
     */
    public String getPrepareJson(){
    	Map<String, Object> map = new HashMap<String, Object>();
		RealmList<Field> fields = this.getFields();
		map.put("id", this.getId());
		map.put("role", this.getRole());
		if(fields != null && fields.size() > 0){
			List<Map<String,Object>> fieldList = new ArrayList<>();
			for(Field field:fields){
				if(field.getType().equals("SIGNATURE")){
					@SuppressWarnings("unchecked")
					Map<String, Object> jsonObject = (Map<String, Object>) Util.convertToObject(field.getPrepareJson(), Map.class);
					fieldList.add(jsonObject);
				}
			}
		  
           	map.put("fields", fieldList);
           	map.put("name", this.getName());
           	Map<String, Object> data = new HashMap<String, Object>();
			map.put("data", data);
		}
    	return Util.convertToJSON(map);
    }
    /**
     * Copies the scalar properties and converts each Field; a null field list becomes an empty
     * list.
     */
    public com.renbedex.sdk.ui.models.Approval convertToUiModelObject(){
    	com.renbedex.sdk.ui.models.Approval approval = new com.renbedex.sdk.ui.models.Approval();
    	approval.setId(this.getId());
    	approval.setName(this.getName());
    	approval.setRole(this.getRole());
    	approval.setAccepted(this.getAccepted());
    	approval.setSigned(this.getSigned());
    	ArrayList<com.renbedex.sdk.ui.models.Field> list = new ArrayList<>();
    	if(this.getFields()!= null){
	    	for(Field field:this.getFields()){
	    		list.add(field.convertToUiModelObject());
	    	}
    	}
    	approval.setFields(list);
    	return approval;
    }

	@Override
	public Date realmGet$accepted() {
		return this.accepted;
	}

	@Override
	public RealmList realmGet$fields() {
		return this.fields;
	}

	@Override
	public String realmGet$id() {
		return this.id;
	}

	@Override
	public String realmGet$name() {
		return this.name;
	}

	@Override
	public String realmGet$role() {
		return this.role;
	}

	@Override
	public Date realmGet$signed() {
		return this.signed;
	}

	@Override
	public void realmSet$accepted(Date accepted) {
		this.accepted = accepted;
	}

	@Override
	public void realmSet$fields(RealmList fields) {
		this.fields=fields;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public void realmSet$role(String role) {
		this.role = role;
	}

	@Override
	public void realmSet$signed(Date signed) {
		this.signed=signed;
	}
}
