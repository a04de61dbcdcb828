/*
 * Carries a message, an int status and a list of units, where each nested ClazzUnitBean describes
 * one unit of a class with its order, link, entry permission and the submission states of its
 * thesis and exam. Both classes implement Serializable, so an instance can be written whole as
 * long as the list held in clazzUnit is itself serializable.
 */
package com.callerix.cloudclassroom_xjgb.bean;

import java.io.Serializable;
import java.util.List;

public class ClassUnitBean implements Serializable {
	private String message;
	private int status;
	private List<ClazzUnitBean> clazzUnit;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<ClazzUnitBean> getClazzUnit() {
		return clazzUnit;
	}
	public void setClazzUnit(List<ClazzUnitBean> clazzUnit) {
		this.clazzUnit = clazzUnit;
	}

	/**
	 * Every field is a primitive or a String, so a unit serializes with nothing further needed;
	 * int fields left unset read as 0, which callers cannot tell apart from a real 0.
	 */
	public static class ClazzUnitBean implements Serializable{
		
		private int id;//单元id
		
		private int class_id;//班级id
		
		private int unit_order;//单元顺序
		
		private String exam_url;//单元url
		
		private String unit_name;//单元名称
		
		private int is_available;//是否可以进入
		
		private String available_message;//不可以进入得提示
		
		private int thesis_status;//论文提交状态
		
		private int exam_status;//考试提交状态
		
		private String thesis_message;//论文提交提示

		public int getThesis_status() {
			return thesis_status;
		}

		public void setThesis_status(int thesis_status) {
			this.thesis_status = thesis_status;
		}

		public int getExam_status() {
			return exam_status;
		}

		public void setExam_status(int exam_status) {
			this.exam_status = exam_status;
		}

		public String getThesis_message() {
			return thesis_message;
		}

		public void setThesis_message(String thesis_message) {
			this.thesis_message = thesis_message;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getClass_id() {
			return class_id;
		}

		public void setClass_id(int class_id) {
			this.class_id = class_id;
		}

		public int getUnit_order() {
			return unit_order;
		}

		public void setUnit_order(int unit_order) {
			this.unit_order = unit_order;
		}

		public String getExam_url() {
			return exam_url;
		}

		public void setExam_url(String exam_url) {
			this.exam_url = exam_url;
		}

		public String getUnit_name() {
			return unit_name;
		}

		public void setUnit_name(String unit_name) {
			this.unit_name = unit_name;
		}

		/**
		 * is_available is stored as an int, not a boolean, so this class keeps whatever number it
		 * is given without mapping it to true or false.
		 */
		public int getIs_available() {
			return is_available;
		}

		public void setIs_available(int is_available) {
			this.is_available = is_available;
		}

		public String getAvailable_message() {
			return available_message;
		}
		
	}
}
