/*
 * Static helpers used across the app. They log out and return to login, start activities only when
 * the intent resolves, and map gender, time-slot and title options between display text and codes.
 * They also check EditText input against a regex, sign request parameters, and turn a content Uri
 * into a file path. The code lookups compare against string resources, so they only match the
 * exact localized text that the option lists return.
 */
package com.albevel.doctor.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;

import com.albevel.doctor.R;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.LoginActivity;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 自定义工具类
 */
public final class CommonUtil {


    /**
     * Clears the token and user id both in memory and in stored preferences, then closes the
     * database helper. It then starts login in a new, cleared task so no earlier screen stays on
     * the back stack.
     */
    public static void logout(Context context) {

        AppManager.getInstance().setToken("");
        AppManager.getInstance().setUserId(0);
        new UserPrefs(context).setToken("");
        new UserPrefs(context).setUid(0);

        DatabaseHelper.getInstance().close();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK also lets this run from a non-Activity context; CLEAR_TASK removes the existing
        // activities of that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void launchActivity(Context context, Class clazz) {
        final Intent intent = new Intent(context, clazz);
        // Starting an intent that no activity matches would throw ActivityNotFoundException. When
        // queryIntentActivities finds no match, a warning is logged instead.
        boolean canResolve = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (canResolve) {
            context.startActivity(intent);
        } else {
            LogUtil.logWarn("launch activity failed,please check your activity register in manifest !!");
        }
    }

    public static void launchActivity(Context context, Intent intent) {
        // Same resolve check as the Class overload, for an intent the caller has already filled.
        boolean canResolve = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (canResolve) {
            context.startActivity(intent);
        } else {
            LogUtil.logWarn("launch activity failed,please check your activity register in manifest !!");
        }
    }

    public static String nullToEmpty(final String s) {
        return s == null ? "" : s;
    }

    public static List<String> getGenderOptions(Context context) {
        List<String> genders = new ArrayList<>(2);
        genders.add(context.getString(R.string.male));
        genders.add(context.getString(R.string.female));
        return genders;
    }

    /**
     * Only 1 maps to male; any other code, including 0, is shown as female.
     */
    public static String getGenderName(int gender) {
        if (gender == 1) {
            return AppManager.getInstance().getString(R.string.male);
        } else {
            return AppManager.getInstance().getString(R.string.female);
        }
    }

    /**
     * Inverse of getGenderName: the exact male text gives 1 and anything else gives 2. A null
     * argument throws NullPointerException.
     */
    public static int getGenderCode(String gender) {
        return gender.equals(AppManager.getInstance().getString(R.string.male)) ?
                1 :
                2;
    }

    public static List<String> getTimeSlotOptions(Context context) {
        List<String> timeSlots = new ArrayList<>(3);
        timeSlots.add(context.getString(R.string.date_time_all_day));
        timeSlots.add(context.getString(R.string.date_time_morning));
        timeSlots.add(context.getString(R.string.date_time_afternoon));
        return timeSlots;
    }

    /**
     * Codes follow the order of getTimeSlotOptions: all day is 1, morning is 2 and afternoon is 3.
     * Null or unknown text gives 0.
     */
    public static int getTimeSlotCode(Context context, String timeSlot) {
        if (context.getString(R.string.date_time_all_day).equals(timeSlot)) {
            return 1;
        } else if (context.getString(R.string.date_time_morning).equals(timeSlot)) {
            return 2;
        } else if (context.getString(R.string.date_time_afternoon).equals(timeSlot)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Seven titles in a fixed order, with no code mapping.
     */
    public static List<String> getDoctorTitleOptions(Context context) {
        List<String> doctorTitles = new ArrayList<>();
        doctorTitles.add(context.getString(R.string.jt_attending_doctor));
        doctorTitles.add(context.getString(R.string.jt_director_analyst));
        doctorTitles.add(context.getString(R.string.jt_director_doctor));
        doctorTitles.add(context.getString(R.string.jt_director_technician));
        doctorTitles.add(context.getString(R.string.jt_supervisor_technician));
        doctorTitles.add(context.getString(R.string.jt_vice_director_doctor));
        doctorTitles.add(context.getString(R.string.jt_vice_director_technician));
        return doctorTitles;
    }

    public static List<String> getPhotoOptions(Context context) {
        List<String> options = new ArrayList<>(2);
        options.add(context.getString(R.string.common_take_photo));
        options.add(context.getString(R.string.common_select_photo_from_album));
        return options;
    }

    /**
     * Current time shifted by whole years; a negative count goes back, so -18 gives this moment
     * eighteen years ago.
     */
    public static Calendar getYearsLater(int years) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, years);
        return cal;
    }

    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(AppManager.getInstance().getApplicationContext(), colorId);
    }

    /**
     * 验证EditText输入内容是否正确
     * @param editText 所要验证的输入控件
     * @param validateRegex 验证正则，验证的规则
     * @param inputRequestMsg 输入要求描述，用来作为错误Toast提示信息
     * @return true-验证通过 false-验证未通过
     */
    public static boolean validateInput(EditText editText, String validateRegex, String inputRequestMsg) {
        boolean result;

        // A null field fails without a toast or focus change.
        if (editText == null) {
            result = false;
        } else {
            // Null text counts as empty and is trimmed before matching, so " 123 " is checked as
            // "123". Pattern.matches needs the whole string to match the regex.
            String inputContent = editText.getText() == null ? "" : editText.getText().toString().trim();
            if (!Pattern.matches(validateRegex, inputContent)) {
                // 内容校验不通过
                editText.requestFocus(); // 请求输入焦点
                ToastUtil.showToast(inputRequestMsg);
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * 与服务端约定网络请求参数签名方式
     * @param params 请求参数（按照Key字母序排序）
     * @return 签名后的字符串
     */
    public static String signParams(TreeMap<String, String> params) {
        // Builds key=value pairs joined by & in the TreeMap's ascending key order, writing null
        // values as empty text. For example, {b=2, a=1} becomes "a=1&b=2". The secret key is
        // appended next, and the whole string is MD5-hashed.
        String result = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result = result.concat(nullToEmpty(entry.getKey()))
                    .concat("=")
                    .concat(nullToEmpty(entry.getValue()))
                    .concat("&");
        }

        // 移除最后一个(&),然后追加密钥，再做签名
        if (result.endsWith("&") && result.length() > 0) {
            // Drops the trailing separator. An empty map skips this, so only the secret key is
            // hashed.
            result = result.substring(0, result.length() - 1);
        }
        result = result.concat(StringUtil.getCachedSecKey());

        return Md5Util.md5Hex(result);
    }

    /**
     * 获取图片的绝对路径
     * @param uri 图片Uri路径
     * @return 绝对路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Returns an empty string when there is no uri, no cursor, no row, or no DATA column.
        if (uri == null) return "";
        LogUtil.logDebug("path passed in is: " + uri.getPath());

        String path;
        String[] proj = { MediaStore.Images.Media.DATA };
        // Queries only the MediaStore DATA column for this Uri; a null cursor means the query gave
        // nothing.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (null == cursor) {
            return "";
        }

        // An empty result and a missing column both give -1 here, and both lead to the same
        // empty-string return.
        int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(proj[0]) : -1;
        if (columnIndex < 0) {
            // 如果没有找到相关的行或列，直接返回空
            cursor.close();
            return "";
        }

        // A null stored value is returned as null, not as an empty string.
        path = cursor.getString(columnIndex);
        cursor.close();

        return path;
    }
}
