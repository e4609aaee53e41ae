package com.albevel.doctor.model;

/**
 * Maps a role string to a Role by exact constant name; any other non-null string yields operator.
 */
public enum Role {
    admin("admin"),
    reviewer("reviewer"),
    operator("operator");
    String desc;
    Role(String desc){
        this.desc = desc;
    }
    public static Role getRole(String role){
        try{
            return valueOf(role);
        }catch (IllegalArgumentException ex){
            return operator;
        }
    }
}
