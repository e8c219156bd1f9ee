/*
 * Wrapper that holds one timetable object in the from, to, via and change lists.
 */
package cz.solretra.mapphonelib.ws.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class TMapyObjectsInfo implements Serializable {
    public TMapyTimetableObjectInfo timetableObject;
}
