/*
 * Declares one operation that turns a getMessageVersionNumber value into a warnings string.
 */
package com.albedor.threeds.sdk.infrastructure;

public interface ProgressView
{
	String getWarnings(final getMessageVersionNumber p0);
}
