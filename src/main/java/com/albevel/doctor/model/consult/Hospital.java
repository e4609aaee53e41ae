/*
 * Serializable, read-only pairing of a hospital id with its name.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;

public class Hospital implements Serializable {
	private int hospitalId;
	private String hospitalName;
	public int getHospitalId() {
		return hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
}
