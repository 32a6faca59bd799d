package com.fenvozo.stovesdkcore.iab.mycard;

/**
 * Base of the MyCard confirm request body (ConfirmOrderEntity). MyCardConfirmOrderLoader copies a
 * MyCard answer into that body through Gson, by the JSON names of the fields they share.
 */
public class Response {
}
