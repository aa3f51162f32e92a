/*
 * Reflection helpers for Realm model classes. copyObject builds a new instance through the no-arg
 * constructor and, for each declared field, reads it through its getter and writes it through its
 * setter, cloning nested RealmObjects via their clone method and copying RealmLists element by
 * element. setProperty writes a string value into a named field, parsing it to the field's
 * primitive type.
 */
package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

@Keep
public class eslRealmObject{

	/**
	 * Builds a new RealmList holding a copy of each element, each copied by its own runtime class.
	 */
	private static RealmList copyObjectList(RealmList<RealmObject> value, Class clazz) {
		RealmList newList = new RealmList<>();
		for( RealmObject object : value ) {
			newList.add(copyObject(object));
		}
		return newList;
	}

	public static RealmObject copyObject(RealmObject realmObject){
		Class sclazz = realmObject.getClass();
		return copyObject(realmObject, sclazz);

	}

	@Nullable
	public static RealmObject copyObject(RealmObject realmObject, Class clazz) {
		RealmObject realmObjectClazz = (RealmObject) clazz.cast(realmObject);
		Field[] fields = clazz.getDeclaredFields();
		Constructor[] constructors = clazz.getDeclaredConstructors();
		RealmObject newObject;
		try {
			newObject = (RealmObject) clazz.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		// Fields with no matching getter or setter raise NoSuchMethodException and are skipped
		// without a log entry.
		for( Field field : fields ) {
			Method getMethod;
			try {
				Class clazzPrimitive = field.getType();
				String method = "get";
				// Boolean fields use an is getter: maskInput maps to isMaskInput and setMaskInput.
				if( clazzPrimitive == boolean.class || clazzPrimitive == Boolean.class ) {
					method = "is";
				}
				String firstName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
				// A field named _enum capitalises to itself, so it is mapped to getEnum and
				// setEnum.
				if( firstName.equals("_enum") ) {
					firstName = "Enum";
				}
				getMethod = clazz.getDeclaredMethod(method + firstName);
				if( getMethod == null )
					continue;
				Object val = getMethod.invoke(realmObjectClazz);
				// Null values are skipped, leaving the constructor's default in the copy.
				if( val == null )
					continue;
				// Nested objects are copied through a clone method that the value's class must
				// declare itself, since getDeclaredMethod ignores inherited methods.
				if(RealmObject.class.isAssignableFrom(val.getClass())) {
					Class subClazz = val.getClass();
					Method copyMethod = subClazz.getDeclaredMethod("clone");
					Object result = copyMethod.invoke(val);
					val = result;
				}
				else if( RealmList.class.isAssignableFrom(val.getClass()) ) {
					RealmList realmList = copyObjectList((RealmList)val, val.getClass());
					val = realmList;
				}

				String methodName = "set" + firstName;
				// The setter's parameter type must equal the field's declared type exactly.
				Method setMethod = newObject.getClass().getDeclaredMethod(methodName, field.getType());
				setMethod.invoke(newObject, val);
			} catch ( IllegalAccessException | SecurityException | InvocationTargetException e ) {
				Log.e("SDK", e.toString() + " - " + field.toString() );
			} catch ( NoSuchMethodException e ) {
			} catch ( Exception e ) {
				Log.e("SDK", e.toString() + " - " + field.toString() );
			}
		}
		return newObject;
	}

	
	/**
	 * set the field of an Object with a string will cast the string to the field's real data type
	 * 
	 * @param object
	 * @param fieldName
	 * @param value
	 * @param clazz
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	public static void setProperty(Object object, String fieldName, Object value, Class clazz)
			throws NoSuchFieldException, IllegalAccessException {
		// The field must be declared by clazz itself, not inherited; a null value throws
		// NullPointerException, and values other than a String or eslRealmObject leave the field
		// unchanged.
		Field field = clazz.getDeclaredField(fieldName);
		String strVal = "";
		if( eslRealmObject.class.isAssignableFrom(value.getClass()) )
		{
			field.set(clazz, value);
			return;
		}
		else if( value.getClass().equals(String.class) ) {
			strVal = (String)value;
		}
		else {
			return;
		}
		// Strings are parsed to the primitive type: "12" sets an int to 12, an unparsable number
		// throws NumberFormatException, an empty string fails for char, and a boolean is true only
		// for "true" in any case; Date and other types get the raw string.
		if (field.getType() == char.class) {
			field.set(clazz, strVal.charAt(0));
		} else if (field.getType() == short.class) {
			field.set(clazz, Short.parseShort(strVal));
		} else if (field.getType() == int.class) {
			field.set(clazz, Integer.parseInt(strVal));
		} else if (field.getType() == long.class) {
			field.set(clazz, Long.parseLong(strVal));
		} else if (field.getType() == float.class) {
			field.set(clazz, Float.parseFloat(strVal));
		} else if (field.getType() == double.class) {
			field.set(clazz, Double.parseDouble(strVal));
		} else if (field.getType() == byte.class) {
			field.set(clazz, Byte.parseByte(strVal));
		}
		else if (field.getType() == boolean.class) {
			field.set(clazz, Boolean.parseBoolean(strVal));
		} else if (field.getType() == Date.class) {
			field.set(clazz, strVal);
		} else {
			field.set(clazz, strVal);
		}

	}
	/**
	 * Maps each of the eight wrapper classes to its primitive, e.g. Integer.class to int.class;
	 * any other class is returned unchanged.
	 */
	private static Class getClass(Class type) {
		if (type == Boolean.class)
			return boolean.class;
		else if (type == Character.class)
			return char.class;
		else if (type == Short.class)
			return short.class;

		else if (type == Integer.class)
			return int.class;

		else if (type == Long.class)
			return long.class;

		else if (type == Float.class)
			return float.class;

		else if (type == Double.class)
			return double.class;

		else if (type == Byte.class)
			return byte.class;


		else
			return type;
	}
}
