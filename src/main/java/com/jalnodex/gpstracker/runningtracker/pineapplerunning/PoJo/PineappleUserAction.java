/*
 * Immutable record of one user action, holding an int action type and its timestamp, plus an empty
 * nested annotation type PNActionType.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

public class PineappleUserAction {
    private long timeStamp;
    private int actionType;

    public PineappleUserAction(int actionType, long timeStamp) {
        this.actionType = actionType;
        this.timeStamp = timeStamp;
    }

    public int getActionType() {
        return actionType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public @interface PNActionType {
    }
}
