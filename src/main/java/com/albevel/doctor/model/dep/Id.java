/*
 * Single-method contract exposing an int identifier.
 */
package com.albevel.doctor.model.dep;

public interface Id {
    int getId();
}
