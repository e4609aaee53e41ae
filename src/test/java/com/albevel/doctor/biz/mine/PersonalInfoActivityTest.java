/*
 * Walks the personal info screen opened from the Mine tab's settings icon. The job title is chosen
 * from a wheel picker with a fixed list of seven titles. The introduction is edited and saved on
 * its own screen, and saving the info screen then returns to the main screen.
 */
package com.albevel.doctor.biz.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.albevel.doctor.biz.MainActivity;

import org.junit.Test;

public class PersonalInfoActivityTest extends MineTestSupport {

    @Test
    public void jobTitleComesFromThePickerIntroOpensItsScreenAndSavesClose() {
        openMine("13800000001");
        phone.tap("ivSetting");
        phone.tap("etJobTitle");
        NumberPicker wheel = (NumberPicker) phone.find("pickerview_options1");
        assertArrayEquals(new String[]{"主治医师", "主任检验师", "主任医师", "主任技师", "主管技师", "副主任医师", "副主任技师"},
                wheel.getDisplayedValues());
        // Index 5 is the sixth displayed title, which the job title field must show once the
        // picker is confirmed.
        wheel.setValue(5);
        phone.tap("pickerview_submit");
        assertEquals("副主任医师", ((TextView) phone.find("etJobTitle")).getText().toString());

        phone.tap("etIntro");
        assertTrue(phone.top() instanceof IntroActivity);
        phone.type("etContent", "从事心内科临床工作二十年");
        // Saving the intro returns to the info screen, whose own save then closes it.
        phone.tap("保存");
        assertTrue(phone.top() instanceof PersonalInfoActivity);
        phone.tap("保存");
        assertTrue(phone.top() instanceof MainActivity);
    }
}
