/*
 * User profile built from a JSON object, mapping server keys onto read-only fields and resolving
 * the role name through Role.getRole. Each missing key falls back to a default.
 */
package com.albevel.doctor.model.dep;

import com.albevel.doctor.model.Role;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Id {
    public static final int GENDER_MALE = 1;//男
    public static final int GENDER_FEMALE = 0;//女

    private int id;
    private String serialNumber;///序列号
    private Role role;
    private String title;
    private String name;
    private String avatar;
    private long createTime;
    private String mobile;
    private long modifyTime;
    private int gender;//性别 0 = 女      1 = 男

    /**
     * The opt getters return the given default for a missing key instead of throwing.
     */
    public UserInfo(JSONObject jsonObject) throws JSONException {
        // The JSON key uid maps to id, and a missing one gives 0.
        id = jsonObject.optInt("uid", 0);
        serialNumber = jsonObject.optString("serial_number", "");
        // A missing roles key resolves through Role.operator's string form.
        role = Role.getRole(jsonObject.optString("roles", Role.operator.toString()));
        title = jsonObject.optString("title", "");
        name = jsonObject.optString("name", "");
        // The avatar comes from the headIcon key.
        avatar = jsonObject.optString("headIcon", "");
        // Missing timestamps read 0.
        createTime = jsonObject.optLong("createTime", 0);
        mobile = jsonObject.optString("mobile", "");
        modifyTime = jsonObject.optLong("modifyTime", 0);
        // A missing gender defaults to male, value 1.
        gender = jsonObject.optInt("gender", GENDER_MALE);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Role getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getGender() {
        return gender;
    }
}
