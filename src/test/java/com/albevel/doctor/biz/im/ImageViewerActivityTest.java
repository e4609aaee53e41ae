/*
 * Checks the image viewer opened from a chat. The peer uploads two pictures and sends them as
 * photo messages. Tapping the newer one opens ImageViewerActivity with every photo URL of the
 * chat, oldest first, in the "paths" extra, and the pager on the tapped picture. Once that picture
 * has loaded, a tap on it returns to the chat.
 */
package com.albevel.doctor.biz.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.albevel.doctor.AppTestSupport;
import com.albevel.doctor.R;
import com.albevel.doctor.model.im.Photo;
import com.albevel.doctor.util.JsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivityTest extends AppTestSupport {

    @Test
    public void tappedPhotoOpensAmongTheChatsPhotosOldestFirst() throws Exception {
        loginAs("13800000001");
        PeerDoctor peer = new PeerDoctor(servers, 2);
        File pictures = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pictures");
        peer.sendPhoto(1, new File(pictures, "photo1.jpg"));
        peer.sendPhoto(1, new File(pictures, "photo3.jpg"));
        // Both uploads must be done before their URLs are read from the peer's received list.
        waitUntil(() -> peer.received.size() == 2);
        List<String> urls = Arrays.asList(realityUrl(0, peer), realityUrl(1, peer));
        PeerDoctor.openChatWithLiHua(phone);
        RecyclerView list = (RecyclerView) phone.find("messageList");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // The newer photo: the list's first row, at the bottom.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.aurora_iv_msgitem_photo).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof ImageViewerActivity);
        // The viewer's list runs in send order, oldest first, even though the chat list runs the
        // other way.
        assertEquals(urls, phone.top().getIntent().getStringArrayListExtra("paths"));
        ViewPager pager = (ViewPager) phone.find("image_view_pager");
        // Index 1 is the newer photo, the one tapped.
        assertEquals(1, pager.getCurrentItem());

        // Waits until the shown picture has a drawable before tapping it.
        waitUntil(() -> shownPhoto(pager).getDrawable() != null);
        // A drag with zero distance acts as a tap.
        phone.drag("image_view_pager", 0, 0); // a tap on the picture
        assertTrue(phone.top() instanceof ChatActivity);
        peer.close();
    }

    private static String realityUrl(int index, PeerDoctor peer) throws Exception {
        return JsonUtil.fromJson(peer.received.get(index).getString("content"), Photo.class).getRealityUrl();
    }

    private static PhotoView shownPhoto(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            if (page.getLeft() == pager.getScrollX()) {
                return (PhotoView) page;
            }
        }
        throw new AssertionError("no page shown");
    }
}
