/*
 * Unchecked exception with no fields or message of its own.
 */
package com.bellenor.cd.api.ipws;

public class IpwsCommon$SessionCreateException extends RuntimeException {
}
