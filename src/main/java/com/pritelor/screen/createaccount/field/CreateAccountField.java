package com.pritelor.screen.createaccount.field;

/**
 * One field of the account a user creates: its key as the server names it and the value typed.
 */
public class CreateAccountField {

    private final String mKey;
    private final String mValue;

    public CreateAccountField(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
