/*
 * For each consult type from 1 to 3, opens its entry and checks that the progress screen lists
 * four steps, with the type's text as the last. Confirming must then open the consult screen
 * titled with the type's name. Row 0 of types is filler so that the index equals the type.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class BizProgressTest extends ConsultTestSupport {

    @Test
    public void eachTypeShowsItsFourStepsAndConfirmOpensItsConsultScreen() {
        loginAs("13800000001");
        String[][] types = {{"", ""}, {"远程专家会诊", "整理的会话记录和建议，将发送患者。"},
                {"双向转诊", "患者收到微信推送消息（内容包括医院、科室、医生、手机号、床位号，转诊时间等内容），并确认。"},
                {"特需诊断", "患者收到微信推送消息（内容包括医院、科室、医生、到诊时间等内容），并确认支付。"}};
        for (int type = 1; type <= 3; type++) {
            phone.tap(ENTRIES[type]);
            assertTrue(phone.top() instanceof BizProgressActivity);
            assertEquals(4, texts("rvProgress", "tvContent").size());
            assertEquals(types[type][1], texts("rvProgress", "tvContent").get(3));
            phone.tap("tvConfirm");
            waitUntil(() -> phone.top() instanceof ConsultBizActivity);
            assertEquals(types[type][0], ((TextView) phone.find("common_header_title")).getText().toString());
            // Two backs return to the screen holding the entries, ready for the next type.
            phone.back();
            phone.back();
        }
    }
}
