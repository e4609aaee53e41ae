/*
 * Serializable, read-only second-level department with an id and a name.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class ChildrenDepartment implements Serializable {
	/**
	 * Fixed at 1 so serialized forms stay compatible while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * {"deptId":0,"deptName":"string"}
	 */
	private int deptId;
	private String deptName;
	@Override
	public String toString() {
		return "ChildrenDepartment{" +
				"deptId=" + deptId +
				", deptName='" + deptName + '\'' +
				'}';
	}

	public int getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}
}
