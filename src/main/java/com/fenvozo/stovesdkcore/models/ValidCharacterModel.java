package com.fenvozo.stovesdkcore.models;

/**
 * Result of setting the character, sent to the game with api id 7. The character fields are set
 * only on success.
 */
public class ValidCharacterModel extends BaseResult {
    private long character_no;
    private String character_name;

    public ValidCharacterModel(String requestId, int return_code, String return_message) {
        super(7, requestId, return_code, return_message);
    }

    public ValidCharacterModel(String requestId, int return_code, String return_message, long character_no, String character_name) {
        super(7, requestId, return_code, return_message);
        this.character_no = character_no;
        this.character_name = character_name;
    }
}
