/*
 * Covers the account screen reached from the Mine tab: the balance, the paged withdrawal records,
 * binding and deleting a bank card, and the withdraw amount field. Server state is seeded before
 * login and read back from the store under its lock, so each test checks both what the screen
 * shows and what the server kept. The first test runs the whole path from records to withdrawal.
 * The other two pin the amount field's filter and balance check, and show that only the first of
 * several stored cards is shown and bound.
 */
package com.albevel.doctor.biz.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.albevel.stubs.server.Store;

import org.junit.Test;

import java.math.BigDecimal;

public class MyAccountActivityTest extends MineTestSupport {

    /**
     * Current text of the TextView with this id name, as a String for assertEquals.
     */
    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * Rows the withdrawal record adapter holds; the count grows as later pages load.
     */
    private int records() {
        return ((RecyclerView) phone.find("rvRecord")).getAdapter().getItemCount();
    }

    @Test
    public void balanceRecordsAddCardAndWithdraw() {
        // Twenty withdrawals of 1.00 to 20.00 for doctor 1, added oldest first.
        seedWithdrawals(1, 20);
        openMine("13800000001");
        phone.tap("tvMyAccount");
        // The seeded withdrawals do not lower the 1000.00 balance the screen shows.
        assertEquals("1000.00", text("tvBalance"));

        reveal("tvRecord");
        phone.tap("tvRecord");
        reveal("rvRecord");
        // The first page holds 15 rows, newest first, so 20.00 is on it and the five oldest wait
        // for the next page.
        assertEquals(15, records());
        assertNotNull(phone.find("20.00"));
        // Dragging up past the end asks for the next page, which brings the count from 15 to 20;
        // the second drag scrolls down to the oldest seeded row's create time.
        phone.drag("rvRecord", 0, -3000);
        waitUntil(() -> records() == 20);
        phone.drag("rvRecord", 0, -3000);
        assertNotNull(phone.find("2024-01-01 10:00:00"));
        phone.tap("tvRecord");

        reveal("tvBind");
        phone.tap("tvBind");
        phone.type("etBankName", "招商银行");
        phone.type("etCardNo", "6225880012345678");
        phone.type("etName", "张明");
        // Ten digits fail the phone check before any card is stored.
        phone.type("etPhone", "1380000000");
        phone.tap("tvSubmit");
        assertEquals("请输入正确的银行预留手机号", phone.lastToast());
        phone.type("etPhone", "13800000001");
        phone.tap("tvSubmit");
        // The bound card's row, with its delete action, appears once the server has answered.
        waitUntil(() -> phone.find("删除") != null);
        assertNotNull(phone.find("6225880012345678"));
        Store.BankCard card;
        synchronized (servers.store()) {
            // No card was seeded in this test, so the one just bound is the first in the store.
            card = servers.store().cards.get(0);
            assertEquals("招商银行 张明 13800000001", card.bankName + " " + card.holder + " " + card.mobile);
        }

        // Withdrawing 100.5 from 1000.00 leaves 899.50, and the stored amount has scale 2, hence
        // 100.50 below.
        phone.type("etAmount", "100.5");
        reveal("tvConfirm");
        phone.tap("tvConfirm");
        waitUntil(() -> "899.50".equals(text("tvBalance")));
        assertEquals("操作成功", phone.lastToast());
        synchronized (servers.store()) {
            // Index 20 is the first withdrawal after the 20 seeded ones, made to the card just
            // bound.
            Store.Withdrawal last = servers.store().withdrawals.get(20);
            assertEquals(card.id, last.cardId);
            assertEquals(new BigDecimal("100.50"), last.amount);
        }

        // Once that card is deleted, one tap on 银行卡 opens the form again.
        phone.tap("删除");
        waitUntil(() -> phone.find("删除") == null);
        reveal("tvBind");
        phone.tap("tvBind");
        assertNotNull(phone.find("etBankName"));
    }

    @Test
    public void amountIsFilteredAndCheckedAgainstTheBalance() {
        // One card for doctor 2, so the screen opens with a card bound and goes straight to the
        // amount; the limit checks below put this doctor's balance at 500.00.
        seedCard(2, "工商银行", "6222021234567890");
        openMine("13800000002");
        phone.tap("tvMyAccount");
        waitUntil(() -> phone.find("删除") != null);
        // An empty field and 0.00 both count as no amount and only toast.
        phone.tap("tvConfirm");
        assertEquals("请输入提现金额", phone.lastToast());
        phone.type("etAmount", "0.00");
        phone.tap("tvConfirm");
        assertEquals("请输入提现金额", phone.lastToast());

        phone.type("etAmount", "");
        // Typed key by key so the filter sees each key: the seventh integer digit and the third
        // decimal are dropped, leaving 123456.89, which is over the balance.
        keys("etAmount", "1234567.891");
        assertEquals("123456.89", text("etAmount"));
        assertNotNull(phone.find("提现金额超出账户余额"));
        // 500.01 is one cent over the balance, so the warning stays and confirm is off; exactly
        // 500 clears both.
        phone.type("etAmount", "500.01");
        assertNotNull(phone.find("提现金额超出账户余额"));
        assertFalse(phone.find("tvConfirm").isEnabled());
        phone.type("etAmount", "500");
        assertNull(phone.find("提现金额超出账户余额"));
        assertTrue(phone.find("tvConfirm").isEnabled());
        // A trailing point shows no over-balance warning, yet confirm stays off.
        phone.type("etAmount", "12.");
        assertNull(phone.find("提现金额超出账户余额"));
        assertFalse(phone.find("tvConfirm").isEnabled());
        // None of these attempts reached the server.
        synchronized (servers.store()) {
            assertTrue(servers.store().withdrawals.isEmpty());
        }
    }

    @Test
    public void firstCardIsBoundUntilDeletedThenTheFormChecksInOrder() {
        // Two cards for doctor 1 in store order. Only the first is shown, and while it is bound,
        // tapping bind does not open the form.
        seedCard(1, "工商银行", "6222021234567890");
        Store.BankCard second = seedCard(1, "农业银行", "6228480011112222");
        openMine("13800000001");
        phone.tap("tvMyAccount");
        waitUntil(() -> phone.find("6222021234567890") != null);
        assertNull(phone.find("6228480011112222"));
        phone.tap("tvBind");
        assertNull(phone.find("etBankName"));

        // Deleting removes only the first card from the store. The second stays there, yet the
        // screen shows no card, so confirming an amount below asks for a card to be added first.
        phone.tap("删除");
        waitUntil(() -> phone.find("删除") == null);
        assertNull(phone.find("6222021234567890"));
        synchronized (servers.store()) {
            assertEquals(1, servers.store().cards.size());
            assertEquals(second.id, servers.store().cards.get(0).id);
        }

        phone.type("etAmount", "10");
        phone.tap("tvConfirm");
        phone.tap("您还没有绑定银行卡，请先添加银行卡");
        phone.tap("确定");
        reveal("tvSubmit");
        // Submit checks the bank name, the card number, the holder and then the phone, toasting
        // only the first that fails; each step fills in one more field.
        phone.tap("tvSubmit");
        assertEquals("请输入开户银行", phone.lastToast());
        phone.type("etBankName", "建设银行");
        phone.tap("tvSubmit");
        assertEquals("请输入银行卡号", phone.lastToast());
        phone.type("etCardNo", "6217000010002000");
        phone.tap("tvSubmit");
        assertEquals("请输入持卡人姓名", phone.lastToast());
        phone.type("etName", "张明");
        // Eleven digits starting with 2 still fail the phone check, so it tests more than the
        // length.
        phone.type("etPhone", "23800000001");
        phone.tap("tvSubmit");
        assertEquals("请输入正确的银行预留手机号", phone.lastToast());
        // The failed submits added no card.
        synchronized (servers.store()) {
            assertEquals(1, servers.store().cards.size());
        }
    }
}
