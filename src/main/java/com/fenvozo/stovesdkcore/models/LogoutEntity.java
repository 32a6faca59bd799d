package com.fenvozo.stovesdkcore.models;

/**
 * Logout request body. It has no fields: the member is known from the Authorization header, so
 * the body is an empty JSON object.
 */
public class LogoutEntity {
}
