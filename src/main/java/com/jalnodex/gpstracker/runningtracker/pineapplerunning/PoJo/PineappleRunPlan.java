/*
 * A workout plan with a description and a short name added, compared with other run plans by plan
 * ID.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PoJo;

public class PineappleRunPlan extends PineappleWorkoutPlan {
    private String planDescription;
    private String planShortName;

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public String getPlanShortName() {
        return planShortName;
    }

    public void setPlanShortName(String planShortName) {
        this.planShortName = planShortName;
    }

    /**
     * Two run plans are equal when their plan IDs match, ignoring case. Anything else goes to the
     * parent's equals, which is identity because the parent does not override it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PineappleRunPlan) {
            return this.getWorkoutPlanID().equalsIgnoreCase(((PineappleRunPlan) obj).getWorkoutPlanID());
        }
        return super.equals(obj);
    }
}
