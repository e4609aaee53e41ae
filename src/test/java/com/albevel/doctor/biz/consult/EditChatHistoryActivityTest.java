/*
 * Starts the chat-history editing screen directly, with an intent carrying three session messages
 * and a counterpart name. It checks the header texts and that the picture message's row shows its
 * image view instead of text. It then checks that checkbox taps toggle, so that submit reads only
 * the messages left checked. A second start without the message extra leaves no submit button on
 * screen.
 */
package com.albevel.doctor.biz.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.R;
import com.albevel.doctor.biz.consult.adapter.EditChatHistoryAdapter;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.SessionMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class EditChatHistoryActivityTest extends AppTestSupport {

    @Test
    public void listsTheMessagesWithCheckBoxesAndSubmitReadsTheChecked() {
        launch();
        // Messages m1 and m3 are type 1 text. Message m2 is type 2, and its JSON content holds a
        // full and a thumbnail picture URL, which adapter position 1 later shows as an image.
        ArrayList<SessionMessage> messages = new ArrayList<>(Arrays.asList(
                message("m1", 2, "李华", 1, "胸口疼两天"),
                message("m2", 1, "张明", 2, "{\"realityUrl\":\"http://127.0.0.1/a.jpg\",\"thumbnailsurl\":\"http://127.0.0.1/a_t.jpg\"}"),
                message("m3", 1, "张明", 1, "先做心电图")));
        phone.top().startActivity(new Intent(phone.top(), EditChatHistoryActivity.class)
                .putExtra("key_history_msg_list", messages).putExtra("key_to_name", "李华"));
        phone.settle();
        assertTrue(phone.top() instanceof EditChatHistoryActivity);
        String screen = phone.describe();
        assertTrue(screen, screen.contains("完善聊天记录") && screen.contains("请勾选与李华的聊天记录，并填写诊疗建议")
                && screen.contains("胸口疼两天"));
        RecyclerView list = (RecyclerView) phone.find("recycler_view");
        View photoRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, photoRow.findViewById(R.id.tvContent).getVisibility());
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.ivContent).getVisibility());
        assertEquals("张明", ((TextView) photoRow.findViewById(R.id.tvName)).getText().toString());

        // Position 0 is checked, then position 2, then position 0 again. The last tap unchecks it,
        // so only m3 stays checked, which proves a second tap toggles instead of adding twice.
        tapCheckBox(list, 0);
        tapCheckBox(list, 2);
        tapCheckBox(list, 0);
        // The padded suggestion is typed before submit. After the submit tap the editing screen is
        // still on top.
        phone.type("etSuggestion", "  注意休息  ");
        phone.tap("tvSubmit");
        assertEquals(Arrays.asList("m3"), ((EditChatHistoryAdapter) list.getAdapter()).getCheckedMsgIds());
        assertTrue(phone.top() instanceof EditChatHistoryActivity);

        // Started without messages, it shows nothing to edit.
        phone.top().startActivity(new Intent(phone.top(), EditChatHistoryActivity.class));
        phone.settle();
        assertNull(phone.find("tvSubmit"));
    }

    private void tapCheckBox(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // tapped positions must be on screen or itemView fails.
        View checkBox = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox);
        assertNotNull(checkBox);
        checkBox.performClick();
        phone.settle();
    }

    private static SessionMessage message(String id, int from, String name, int type, String content) {
        // from is 1 or 2, and 3 - from gives the other side, so 1 maps to 2 and 2 maps to 1. The
        // remaining arguments fill the SessionMessage constructor in order, with a fixed 1000 and
        // an empty CustomMsg.
        return new SessionMessage(from, 3 - from, type, name, "", content, "", id, 1000, new CustomMsg());
    }
}
