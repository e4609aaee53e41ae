/*
 * Serializable, read-only top-level department with an id, a name and its list of child
 * departments.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;
import java.util.List;

public class ParentDepartment implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * "deptId":0,"deptName":"string","secondList":[]
	 */
	int deptId;
	String deptName;
	/**
	 * Package-private like its siblings, so same-package code can set it directly.
	 */
	List<ChildrenDepartment> secondList;
	public int getDeptId() {
		return deptId;
	}
	public String getDeptName() {
		return deptName;
	}
	public List<ChildrenDepartment> getSecondList() {
		return secondList;
	}
	@Override
	public String toString() {
		// The list prints through each ChildrenDepartment's own toString.
		return "ParentDepartment{" +
				"deptId=" + deptId +
				", deptName='" + deptName + '\'' +
				", secondList=" + secondList +
				'}';
	}
}
