/*
 * Stores app data in private internal files by Java-serializing whole objects. User records and
 * department lists live in maps keyed by the id as text, while doctor info and the hospital list
 * are single objects. Each map put reads the whole file, changes one entry and writes the whole
 * map back. Every data method is synchronized on the one instance, so these read-modify-write
 * cycles do not interleave within the process. Failures are printed and swallowed: a missing or
 * unreadable file reads as null, and a failed write gives the caller no error.
 */
package com.albevel.doctor.util;

import android.content.Context;

import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.consult.Hospital;
import com.albevel.doctor.model.consult.ParentDepartment;
import com.albevel.doctor.model.home.DoctorInfo;
import com.albevel.doctor.model.home.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class DataCache {

    private static DataCache instance = null;

    /**
     * Creates the single instance on first use; the synchronized modifier makes that happen only
     * once.
     */
    public static synchronized DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file. The object and everything it
     * references must be Serializable, otherwise writeObject throws and the error is only printed.
     */
    private synchronized void saveToFile(String fileName, Object obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = AppManager.getInstance().getApplicationContext()
                    .openFileOutput(fileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(new BufferedOutputStream(fos));
            oos.writeObject(obj);
            fos.getFD().sync();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // Closing the object stream also closes the buffered and file streams beneath it.
                if (oos != null) {
                    oos.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any failure, including a file never written, so callers cannot tell a
     * missing file from a corrupt one.
     */
    private synchronized Object loadFromFile(String fileName) {
        Object object = null;

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = AppManager.getInstance().getApplicationContext()
                    .openFileInput(fileName);

            ois = new ObjectInputStream(new BufferedInputStream(fis));
            object = ois.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // Closing ois closes fis too; fis is closed on its own only when the
                // ObjectInputStream could not be built.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    // region 用户信息

    public synchronized User getUser(int uid) {
        // Both a missing file and an unknown uid give null.
        HashMap<String, User> userMap = (HashMap<String, User>) loadFromFile("key_user_info_map");
        if (userMap == null) {
            return null;
        } else {
            return userMap.get(String.valueOf(uid));
        }
    }

    /**
     * For example, putUser(7, u) loads the map, sets key "7" and rewrites the file with every
     * other user still in it.
     */
    public synchronized void putUser(int uid, User user) {
        HashMap<String, User> userMap = (HashMap<String, User>) loadFromFile("key_user_info_map");
        if (userMap == null) {
            userMap = new HashMap<>();
        }
        userMap.put(String.valueOf(uid), user);
        saveToFile("key_user_info_map", userMap);
    }

    // endregion


    // region 医生信息

    public synchronized DoctorInfo getDoctorInfo() {
        // Null when nothing has been saved or the file cannot be read.
        return (DoctorInfo) loadFromFile("key_doctor_info");
    }

    public synchronized void putDoctorInfo(DoctorInfo info) {
        saveToFile("key_doctor_info", info);
    }

    // endregion


    // region 医院信息

    public synchronized List<Hospital> getHospitalList() {
        return (List<Hospital>) loadFromFile("key_hospital_list");
    }

    public synchronized void putHospitalList(List<Hospital> list) {
        saveToFile("key_hospital_list", list);
    }

    /**
     * Returns the whole map that putDepartments writes, keyed by hospital id as text.
     */
    public synchronized HashMap<String, List<ParentDepartment>> getDeptMap() {
        return (HashMap<String, List<ParentDepartment>>) loadFromFile("key_dept_map");
    }

    // endregion


    // region 科室信息

    public synchronized List<ParentDepartment> getDepartments(int hospitalId) {
        // Both a missing file and an unknown hospital id give null.
        HashMap<String, List<ParentDepartment>> departmentMap = (HashMap<String, List<ParentDepartment>>) loadFromFile("key_dept_map");
        if (departmentMap == null) {
            return null;
        } else {
            return departmentMap.get(String.valueOf(hospitalId));
        }
    }

    public synchronized void putDepartments(int hospitalId, List<ParentDepartment> departments) {
        HashMap<String, List<ParentDepartment>> departmentMap = (HashMap<String, List<ParentDepartment>>) loadFromFile("key_dept_map");
        if (departmentMap == null) {
            departmentMap = new HashMap<>();
        }

        // A null list is stored as a null value, which getDepartments then returns just like a
        // missing entry.
        departmentMap.put(String.valueOf(hospitalId), departments);
        saveToFile("key_dept_map", departmentMap);
    }

    // endregion
}
