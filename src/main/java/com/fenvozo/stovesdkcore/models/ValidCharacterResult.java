/*
 * Server answer for a character; character_no and character_name lack setters, so they stay 0 and
 * null unless the answer's JSON fills them.
 */
package com.fenvozo.stovesdkcore.models;

public class ValidCharacterResult extends BaseResult {
    private long character_no;
    private String character_name;

    public ValidCharacterResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public long getCharacter_no() {
        return character_no;
    }

    public String getCharacter_name() {
        return character_name;
    }
}
