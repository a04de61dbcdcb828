/*
 * Plain data holder for one user's study record: a plan period kept as text, an integer status,
 * and three period amounts as doubles for required, elective and class course time. It has no
 * logic, and until set the numbers read as 0 and plan_period as null.
 */
package com.callerix.cloudclassroom_xjgb.bean;

public class UserRecord {
    /**
     * Kept as a String, unlike the three double period fields, so no arithmetic is done on it
     * here.
     */
    private String plan_period;
    private int status;
    private double required_period;
    private double elective_period;
    private double class_course_period;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPlan_period() {
        return plan_period;
    }

    public void setPlan_period(String plan_period) {
        this.plan_period = plan_period;
    }

    public double getRequired_period() {
        return required_period;
    }

    public void setRequired_period(double required_period) {
        this.required_period = required_period;
    }

    public double getElective_period() {
        return elective_period;
    }

    public void setElective_period(double elective_period) {
        this.elective_period = elective_period;
    }

    public double getClass_course_period() {
        return class_course_period;
    }

    public void setClass_course_period(double class_course_period) {
        this.class_course_period = class_course_period;
    }
}
