package com.callerix.cloudclassroom_xjgb.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Table "my_multimedia"; only its id column is used.
 */
@Table(name = "my_multimedia")
public class MyMultimedia {
	@Id(column = "id")
	private int id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
