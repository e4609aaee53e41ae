package com.albevel.doctor.biz.mine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.albevel.doctor.AppTestSupport;
import com.albevel.stubs.server.Store;

import java.math.BigDecimal;

/** Logs in and opens the Mine tab; seeds cards and withdrawals; scrolls and looks as a person does. */
public abstract class MineTestSupport extends AppTestSupport {

    protected void openMine(String mobile) {
        loginAs(mobile);
        phone.tap("tab_id4");
    }

    /** Scrolls the screen until the view with this id name shows, as a person swipes to it. */
    protected void reveal(String id) {
        View view = phone.top().findViewById(phone.top().getResources().getIdentifier(id, "id", phone.top().getPackageName()));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        phone.settle();
    }

    /** Types key by key at the end of the field, as a keyboard does: its input filters see each key. */
    protected void keys(String id, String keys) {
        EditText field = (EditText) phone.find(id);
        field.requestFocus();
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
        phone.settle();
    }

    /** Whether the middle of the view with this id name shows about this colour. */
    protected boolean shows(String id, int r, int g, int b) {
        View view = phone.find(id);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        return Math.abs(Color.red(pixel) - r) + Math.abs(Color.green(pixel) - g) + Math.abs(Color.blue(pixel) - b) < 40;
    }

    protected Store.BankCard seedCard(int doctorId, String bankName, String cardNo) {
        Store store = servers.store();
        synchronized (store) {
            Store.BankCard card = new Store.BankCard();
            card.id = store.nextId();
            card.doctorId = doctorId;
            card.cardType = "1";
            card.bankName = bankName;
            card.cardNo = cardNo;
            card.holder = store.doctor(doctorId).name;
            card.mobile = store.doctor(doctorId).phone;
            store.cards.add(card);
            return card;
        }
    }

    /** Withdrawals of 1.00 to count.00 on an old card, oldest first, as the server keeps them. */
    protected void seedWithdrawals(int doctorId, int count) {
        Store store = servers.store();
        synchronized (store) {
            for (int i = 1; i <= count; i++) {
                Store.Withdrawal withdrawal = new Store.Withdrawal();
                withdrawal.id = store.nextId();
                withdrawal.doctorId = doctorId;
                withdrawal.cardId = 999;
                withdrawal.cardNo = "6222000000000999";
                withdrawal.amount = new BigDecimal(i).setScale(2);
                withdrawal.createTime = String.format("2024-01-%02d 10:00:00", i);
                withdrawal.updateTime = withdrawal.createTime;
                store.withdrawals.add(withdrawal);
            }
        }
    }
}
