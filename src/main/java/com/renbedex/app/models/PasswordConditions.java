/*
 * Rates passwords in two ways. validatePassword counts the password's uppercase, lowercase, digit
 * and special characters in static counters, turns them into a weighted score, and fills in the
 * class flags, acceptanceStatus and passwordStrength of the object it is given.
 * getPasswordStrength ignores the password text and uses only those flags, so it only gives a
 * meaningful result after validatePassword has run on the same object. The counters are static and
 * shared by every call, and they are reset at the start of each validation.
 */
package com.renbedex.app.models;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordConditions {

    public enum PasswordStrength {
        NOT_ALLOWED,
        VERY_WEAK,
        WEAK,
        MEDIUM,
        STRONG
    }

    public enum AcceptanceStatus{
        SHOULD_HAVE_8_CHARACTERS,
        SHOULD_MEET_3_CONDITIONS,
        OK
    }

    private boolean haveEightCharacters;
    private boolean haveLowercase;
    private boolean haveUppercase;
    private boolean haveNumber;
    private boolean haveSpecialCharacter;

    public boolean hasEightCharacters() {
        return haveEightCharacters;
    }

    public boolean hasLowercase() {
        return haveLowercase;
    }

    public boolean hasUppercase() {
        return haveUppercase;
    }

    public boolean hasNumber() {
        return haveNumber;
    }

    public boolean hasSpecialCharacter() {
        return haveSpecialCharacter;
    }

    /**
     * Strength is the number of character classes present: for example, lowercase plus digits
     * across 10 characters gives 2, which is WEAK. Any password shorter than 8 characters is
     * NOT_ALLOWED whatever its classes.
     */
    public static PasswordStrength getPasswordStrength(String password, PasswordConditions passwordConditions) {

        PasswordStrength tempStrength = PasswordStrength.NOT_ALLOWED;
        int classCount = 0;

        if (passwordConditions.hasLowercase()) {
            classCount++;
        }
        if (passwordConditions.hasUppercase()) {
            classCount++;
        }
        if (passwordConditions.hasSpecialCharacter()) {
            classCount++;
        }
        if (passwordConditions.hasNumber()) {
            classCount++;
        }

        switch (classCount) {
            case 0:
                tempStrength = PasswordStrength.NOT_ALLOWED;
                break;
            case 1:
                tempStrength = PasswordStrength.VERY_WEAK;
                break;
            case 2:
                tempStrength = PasswordStrength.WEAK;
                break;
            case 3:
                tempStrength = PasswordStrength.MEDIUM;
                break;
            case 4:
                tempStrength = PasswordStrength.STRONG;
                break;
        }

        // The length check comes after the switch so it overrides any class-based result.
        if (!passwordConditions.hasEightCharacters()){
            tempStrength = PasswordStrength.NOT_ALLOWED;
        }

        return tempStrength;
    }


    // variables for calculations
    private static float strength = 0;
    /**
     * These counters are float and are reset inside validatePassword, not per instance.
     */
    private static float specialCharCount = 0;
    private static float numberCount = 0;
    private static float uppercaseCount = 0;
    private static float lowercaseCount = 0;
    private static String verdict = "";
    private static String specialChars;
    private static String regexSc;

    // setting verdict convention
    private static Map<String,Integer> verdictConv = new HashMap<>();
    static {
        // The score has to exceed a threshold to reach a level, so a score of exactly 14 is still
        // WEAK.
        verdictConv.put("veryweak", 2);
        verdictConv.put("weak", 6);
        verdictConv.put("medium", 14);
        verdictConv.put("strong", 50);
    }

    // setting weighting factors
    private static Map<String,Double> weightingFactors = new HashMap<>();
    static {
        // Each character of a class multiplies the score by one more step of that class's weight;
        // special characters weigh the most.
        weightingFactors.put("flc", 1.0);
        weightingFactors.put("fuc", 1.5);
        weightingFactors.put("fnm", 1.5);
        weightingFactors.put("fsc", 2.5);
    }

    static
    {
        // Matches any character that is not an ASCII letter or digit, so an accented letter counts
        // both as special and as upper or lower case.
        specialChars = "[^a-zA-Z0-9]";
    }

    public PasswordConditions(){};

    public AcceptanceStatus acceptanceStatus;

    public PasswordStrength passwordStrength;

    /**
     * The password must not be null, because its length is read at once. The object passed in is
     * filled in and returned.
     */
    public static PasswordConditions validatePassword(String password, PasswordConditions passwordConditions) {

        // reset variables
        strength = 0;
        specialCharCount = 0;
        numberCount = 0;
        uppercaseCount = 0;
        lowercaseCount = 0;
        verdict = "";
        regexSc = "";

        //   utilizing length of password
        double nonLinearFactor = (float) password.length();
        // A quarter of the length is the divisor term, so longer passwords of the same mix score
        // somewhat lower per character.
        nonLinearFactor = nonLinearFactor / 4;

        // main process assignments
        for (int i = 0; i < password.length(); i++) {
            // upper case counting
            if (Character.isUpperCase(password.charAt(i))) {
                uppercaseCount = uppercaseCount + 1;
            }
            // lower case counting
            if (Character.isLowerCase(password.charAt(i))) {
                lowercaseCount = lowercaseCount + 1;
            }

            //number counting
            if (Character.isDigit(password.charAt(i))) {
                numberCount = numberCount + 1;
            }
        }

        Pattern pattern = Pattern.compile(specialChars);
        Matcher matcher = pattern.matcher(password);

        while (matcher.find()) {
            specialCharCount = specialCharCount + 1;
        }

        // Example "Abcdefg1": 6 lowercase, 1 uppercase and 1 digit give (1+6)*(1+1.5)*(1+1.5)*1 =
        // 43.75, which divided by (1+8/4) = 3 is about 14.58, just over 14, so MEDIUM. An empty
        // password scores 1.
        strength = ((1 + lowercaseCount * weightingFactors.get("flc").floatValue()) * (1 + uppercaseCount * weightingFactors.get("fuc").floatValue()) * (1 + numberCount * weightingFactors.get("fnm").floatValue()) * (1 + specialCharCount * weightingFactors.get("fsc").floatValue())) / (1 + (float) nonLinearFactor);

        // A score of 2 or less keeps this VERY_WEAK default, the same level the last branch sets.
        passwordConditions.passwordStrength = PasswordStrength.VERY_WEAK;

        if (strength > verdictConv.get("strong")) {
            passwordConditions.passwordStrength = PasswordStrength.STRONG;
        } else if (strength > verdictConv.get("medium")) {
            passwordConditions.passwordStrength = PasswordStrength.MEDIUM;
        } else if (strength > verdictConv.get("weak")) {
            passwordConditions.passwordStrength = PasswordStrength.WEAK;
        } else if (strength > verdictConv.get("veryweak")) {
            passwordConditions.passwordStrength = PasswordStrength.VERY_WEAK;
        }

        passwordConditions.acceptanceStatus = AcceptanceStatus.OK;

        // Fewer than three of the four classes present gives SHOULD_MEET_3_CONDITIONS; "Abcdefg1"
        // has three, so it stays OK.
        if ((uppercaseCount > 0 ? 1 : 0) + (lowercaseCount > 0 ? 1 : 0) + (numberCount > 0 ? 1 : 0) + (specialCharCount > 0 ? 1 : 0) < 3) {
            passwordConditions.acceptanceStatus = AcceptanceStatus.SHOULD_MEET_3_CONDITIONS;
        }


        // Checked last, so a short password ends with SHOULD_HAVE_8_CHARACTERS and NOT_ALLOWED
        // whatever was set above.
        if (password.length()<8){
            passwordConditions.haveEightCharacters = false;
            passwordConditions.acceptanceStatus = AcceptanceStatus.SHOULD_HAVE_8_CHARACTERS;
            passwordConditions.passwordStrength = PasswordStrength.NOT_ALLOWED;

        } else {
            passwordConditions.haveEightCharacters = true;

        }

        // The flags are written last and are what getPasswordStrength later reads.
        passwordConditions.haveLowercase = lowercaseCount > 0;
        passwordConditions.haveUppercase = uppercaseCount > 0;
        passwordConditions.haveNumber = numberCount > 0;
        passwordConditions.haveSpecialCharacter = specialCharCount > 0;

        return passwordConditions;

    }

}
