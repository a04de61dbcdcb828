/*
 * Describes one course, covering its name, introduction, lecturer details and rating figures as
 * well as its study links and assessment state. The xUtils database layer maps it to the course
 * table through the @Table annotation. Every getter returns the field as stored and every setter
 * replaces it without checks. It is also Serializable, and since every field is a primitive or a
 * String, whole instances can be written by Java serialization.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The table name is fixed here, so renaming the class does not change the stored table;
 * registering the class through DatabaseMigrator.createTable also puts it on the list of tables
 * copied when the database version changes.
 */
@Table(name = "course")
public class Course implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after compatible field
	 * changes; altering this value makes those older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -8215684080579426040L;
	@NoAutoIncrement
	private int id;
	private int deleted;
	private String course_name;
	private String course_introduction;
	private String logo1;
	private String logo2;
	private int course_type;
	private int courseware_type;
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private int elective_count;
	/**
	 * comment_score and credit are doubles, so fractional values survive, but they carry the usual
	 * binary rounding of double arithmetic.
	 */
	private double comment_score;
	private int comment_count;
	private int period;
	private double credit;
	private int is_test;
	/**
	 * create_time is kept as text; no date parsing or validation happens in this class.
	 */
	private String create_time;
	private String course_no;
	private String category;

	private int sn;
	private int definition;
	/**
	 * Primitive fields such as flag, sn and definition start at false or 0 when a value is never
	 * set, which cannot be told apart from an explicit false or 0.
	 */
	private boolean flag;
	private String course_url;
	private String assess_url;
	private int status;
	private String assess_message;
	private int assess_status;

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getCourse_introduction() {
		return course_introduction;
	}

	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}

	public String getLogo1() {
		return logo1;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public int getCourse_type() {
		return course_type;
	}

	public void setCourse_type(int course_type) {
		this.course_type = course_type;
	}

	public int getCourseware_type() {
		return courseware_type;
	}

	public void setCourseware_type(int courseware_type) {
		this.courseware_type = courseware_type;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getLecturer_avatar() {
		return lecturer_avatar;
	}

	public void setLecturer_avatar(String lecturer_avatar) {
		this.lecturer_avatar = lecturer_avatar;
	}

	public String getLecturer_introduction() {
		return lecturer_introduction;
	}

	public void setLecturer_introduction(String lecturer_introduction) {
		this.lecturer_introduction = lecturer_introduction;
	}

	public int getElective_count() {
		return elective_count;
	}

	public void setElective_count(int elective_count) {
		this.elective_count = elective_count;
	}

	public double getComment_score() {
		return comment_score;
	}

	public void setComment_score(double comment_score) {
		this.comment_score = comment_score;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public double getCredit() {
		return credit;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public int getIs_test() {
		return is_test;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCourse_no() {
		return course_no;
	}

	public void setCourse_no(String course_no) {
		this.course_no = course_no;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public int getDefinition() {
		return definition;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getCourse_url() {
		return course_url;
	}

	public void setCourse_url(String course_url) {
		this.course_url = course_url;
	}

	public String getAssess_url() {
		return assess_url;
	}

	public void setAssess_url(String assess_url) {
		this.assess_url = assess_url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAssess_message() {
		return assess_message;
	}

	public void setAssess_message(String assess_message) {
		this.assess_message = assess_message;
	}

	public int getAssess_status() {
		return assess_status;
	}

	public void setAssess_status(int assess_status) {
		this.assess_status = assess_status;
	}

	/**
	 * Static accessor that returns the serialization constant; it reads no instance state.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
