package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;

/**
 * Purpose: RadioButtonSettings contains the settings data for a RadioButton
 */

@Keep
public class RadioButtonSettings extends FieldSettings {

    @Nullable
    private String radioGroup;
    private boolean defaultValue, isRequired;


    /**
     * @param writerLabel       A non-localized label describing the input for the reader. Can be null
     * @param defaultValue      	Whether the initial selection state of the radio button
     * @param isRequired        		Whether the radio button is required
     * @param radioGroup 		An identifier to be able to group radio buttons together.
     *                          		Can be null; in this case the radio button will be grouped in a default group.
     */
    public RadioButtonSettings(@Nullable String writerLabel, boolean defaultValue, boolean isRequired, @Nullable String radioGroup) {
        super(writerLabel);
        this.defaultValue = defaultValue;
        this.isRequired = isRequired;
        // Requires RenbeDex to hold an application context before any settings are built.
        String defaultRadioButtonGroup = RenbeDex.getApplicationContext().getResources().getString(R.string.DEFAULT);
        // A null or empty group falls back to the localized DEFAULT string, so after construction
        // radioGroup is never empty.
        this.radioGroup = (radioGroup == null || radioGroup.length() <= 0) ? defaultRadioButtonGroup : radioGroup;
    }

    /**
     * @return Whether the initial selection state of the radio button.
     */
    public boolean isDefaultValue() {
        return defaultValue;
    }

    /**
     * @return Whether the radio button is required
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * @return The identifier which groups radio buttons. Can be null; in this case the radio button will be grouped in a default group.
     */
    @Nullable
    public String getRadioGroup() {
        return radioGroup;
    }
}
