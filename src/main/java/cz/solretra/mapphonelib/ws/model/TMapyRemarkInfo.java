/*
 * One remark with text and an int type that can be compared against the OWNER, EXCLUSION_DATA and
 * EXCEPTION_DATA constants.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyRemarkInfo implements Serializable {
    public static int OWNER = 2;
    public static  int EXCLUSION_DATA = 8192;
    public static int EXCEPTION_DATA = 16384;

    public String text;
    public int type;
}
