/*
 * Train description with its ids, two number strings, type and type name, info text, color, flags
 * and ttIndex.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyTrainInfo implements Serializable {
    public int id;
    public int train;
    public String num1;
    public String num2;
    public String type;
    public String typeName;
    public String info;
    public int color;
    public int flags;
    public int ttIndex;
}
