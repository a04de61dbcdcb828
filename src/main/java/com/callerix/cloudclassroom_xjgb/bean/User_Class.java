/*
 * Plain data holder for one class entry: name, training type, introduction, message, uuid and
 * start and end text, plus integer id, status, sign-up and exam flags. Each setter only stores its
 * value and each getter returns it with no checks, so strings stay null and ints stay 0 until set.
 */
package com.callerix.cloudclassroom_xjgb.bean;

public class User_Class {
    /**
     * start and end are kept as raw text, and nothing here parses them or checks their format or
     * order.
     */
    private String end;
    private String start;
    private String introduction;
    private String class_name;
    private String training_type;
    private String message;
    private String uuid;
    private int status;
    private int id;
    private int sign_limit;
    private int sign_open;
    /**
     * Spelled singn_verify, and the accessors getSingn_verify and setSingn_verify follow that
     * spelling, so a rename must change all three together.
     */
    private int singn_verify;
    private int class_status;

    public int getClass_exam() {
        return class_exam;
    }

    public void setClass_exam(int class_exam) {
        this.class_exam = class_exam;
    }

    /**
     * Declared after its accessors, which Java allows because methods may use a field declared
     * later in the class.
     */
    private int class_exam;

    /**
     * Explicit no-argument constructor; since no other constructor is declared, objects start
     * empty and are filled through the setters.
     */
    public User_Class() {
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getTraining_type() {
        return training_type;
    }

    public void setTraining_type(String training_type) {
        this.training_type = training_type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getSign_open() {
        return sign_open;
    }

    public void setSign_open(int sign_open) {
        this.sign_open = sign_open;
    }

    public int getSign_limit() {
        return sign_limit;
    }

    public void setSign_limit(int sign_limit) {
        this.sign_limit = sign_limit;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getSingn_verify() {
        return singn_verify;
    }

    public void setSingn_verify(int singn_verify) {
        this.singn_verify = singn_verify;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getClass_status() {
        return class_status;
    }

    public void setClass_status(int class_status) {
        this.class_status = class_status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
