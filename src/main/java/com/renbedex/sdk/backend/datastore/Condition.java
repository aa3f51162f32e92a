/*
 * Holds one field comparison and turns its text value into a typed Java value, so the query
 * builder can pick a matching RealmQuery overload.
 */
package com.renbedex.sdk.backend.datastore;

import android.support.annotation.Keep;

import com.renbedex.sdk.utility.Util;

import java.util.regex.Pattern;

//A class for handling single conditions.
@Keep
class Condition
{
	public String fieldName;
	Comparison comparison;
	public Object value;

	@Keep
	enum Comparison
	{
		EQUAL,
		NOT_EQUAL,
		LESS_THAN,
		LESS_THAN_OR_EQUAL_TO,
		GREATER,
		GREATER_OR_EQUAL
	}

	Condition(String fieldName, Comparison comparison, String value)
	{
		this.fieldName = fieldName;
		this.comparison = comparison;
        Pattern floatPattern = Pattern.compile("([0-9]*)\\.[0-9]*f");
        Pattern doublePattern = Pattern.compile("([0-9]*)\\.[0-9]*");
        Pattern integerPattern = Pattern.compile("([0-9]+)");
        Pattern longPattern = Pattern.compile("([0-9]+)l");
		// Date parsing is tried first, so any string it accepts is never read as a number.
		if(Util.dateFromString(value) != null){
			this.value = Util.dateFromString(value);
		}
		else if(floatPattern.matcher(value).matches()){
			// Example: "1.5f" drops the trailing f and becomes Float 1.5.
			this.value = Float.valueOf(value.substring(0, value.length() - 1));
		}
		else if(doublePattern.matcher(value).matches()){
			this.value = Double.valueOf(value);
		}
		else if(integerPattern.matcher(value).matches()){
			try{
				this.value = Integer.valueOf(value);
			}
			catch(NumberFormatException e){
				// Digit strings beyond int range, such as "3000000000", make Integer.valueOf
				// throw, so they become Long.
				this.value = Long.valueOf(value);
			}
		}
		else if(longPattern.matcher(value).matches()){
			// "12l" fails the integer pattern because of the suffix, so it reaches this branch and
			// becomes Long 12.
			this.value = Long.valueOf(value.substring(0, value.length() - 1));
		}
		else if(value.equals("true") || value.equals("false")){
			this.value = Boolean.valueOf(value);
		}
		else{
			this.value = value;
		}
	}
}
