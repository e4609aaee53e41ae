/*
 * Shows the withdrawable balance and lets the user withdraw to the first bank card the server
 * lists. It also lets the user bind or delete that card and page through past withdrawals.
 * initView starts three independent requests (card list, balance, first record page), and their
 * callbacks fill shared fields: cardId and isBind from the card list, balance from the balance
 * call, and the adapter from the record pages. Each edit of the amount is checked against balance
 * to enable or disable confirm. submit() needs cardId above zero before it withdraws. Two
 * collapsible sections are toggled by flags and redrawn by initBindLayout and initRecordLayout.
 */
package com.albevel.doctor.biz.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.biz.mine.adapter.WithdrawRecordAdapter;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.home.BankCard;
import com.albevel.doctor.model.mine.AccountDetailsActivity;
import com.albevel.doctor.model.mine.Balance;
import com.albevel.doctor.model.mine.WithdrawRecord;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DecimalInputFilter;
import com.albevel.doctor.util.ToastUtil;

import java.math.BigDecimal;

@ToolbarConfig(titleRes = R.string.my_account, rightTextRes = R.string.my_account_details)
public class MyAccountActivity extends BaseToolbarActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private TextView tvRight;
    private TextView tvBalance;
    private EditText etAmount;
    private TextView tvBeyond;
    private SuperTextView tvConfirm;
    private SuperTextView tvBind;
    private EditText etBankName;
    private EditText etCardNo;
    private EditText etName;
    private EditText etPhone;
    private SuperTextView tvSubmit;
    private SuperTextView tvRecord;
    private TextView rightTextView;
    private RecyclerView rvRecord;
    private WithdrawRecordAdapter adapter;
    private LinearLayout llAddCard;
    /**
     * Whether the add-card form is expanded. It is toggled by tapping tvBind while no card is
     * bound and reset to false after a card is added.
     */
    private boolean isShowBindBody = false;
    /**
     * Whether the withdrawal record list is expanded; flipped on each tap of tvRecord.
     */
    private boolean isShowRecord = false;
    /**
     * Starts true, so tvBind taps do nothing until loadBankCard reports that no card is bound.
     */
    private boolean isBind = true;
    /**
     * Last balance string from the server, "0" until loadBalance succeeds. validateAmount parses
     * it with BigDecimal on every edit.
     */
    private String balance = "0";
    /**
     * 1-based page of withdrawal records last requested. It is raised on load-more and lowered
     * again if that page fails.
     */
    private int page = 1;
    /**
     * Id of the bound card, 0 when none. Both withdrawal and deletion act only when it is above 0.
     */
    private int cardId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        tvRight = findViewById(R.id.common_header_right_text);
        tvRight.setOnClickListener(this);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        tvBalance = findViewById(R.id.tvBalance);
        etAmount = findViewById(R.id.etAmount);
        tvBeyond = findViewById(R.id.tvBeyond);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(this);
        tvBind = findViewById(R.id.tvBind);
        tvBind.setOnClickListener(this);
        // The right text inside tvBind serves as the delete control for a bound card. It must be
        // fetched before initRightText styles it.
        rightTextView = tvBind.getRightTextView();
        initRightText();
        etBankName = findViewById(R.id.etBankName);
        etCardNo = findViewById(R.id.etCardNo);
        etName = findViewById(R.id.etName);
        etPhone = findViewById(R.id.etPhone);
        tvRecord = findViewById(R.id.tvRecord);
        tvRecord.setOnClickListener(this);
        rvRecord = findViewById(R.id.rvRecord);
        llAddCard = findViewById(R.id.llAddCard);
        adapter = new WithdrawRecordAdapter(R.layout.layout_withdraw_record_item);
        adapter.setOnLoadMoreListener(this, rvRecord);
        // With this set, the adapter does not ask for page 2 when the first page does not fill the
        // list.
        adapter.disableLoadMoreIfNotFullPage();
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        rvRecord.setAdapter(adapter);
        etAmount.setFilters(new InputFilter[]{new DecimalInputFilter(6, 2)});
        // Every accepted change to the amount goes through textWatcher to validateAmount, which
        // keeps the confirm button in step with the text.
        etAmount.addTextChangedListener(textWatcher);
        // Shows "0" until loadBalance replaces it.
        tvBalance.setText(balance);
        // These requests run independently and may finish in any order. validateAmount compares
        // against whatever balance holds when the user edits.
        loadBankCard();
        loadBalance();
        loadRecord(false);
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs on every edit, including clearing the field, which leaves confirm disabled.
        @Override
        public void afterTextChanged(Editable s) {
            validateAmount(s.toString());
        }
    };

    private void initRightText() {
        // When tvBind has no right text view, no delete control is set up, and showBankCard skips
        // that view too.
        if (rightTextView != null) {
            rightTextView.setText(R.string.common_delete);
            rightTextView.setBackground(getResources().getDrawable(R.drawable.shape_red_btn));
            rightTextView.setTextColor(CommonUtil.getColor(R.color.color_white));
            rightTextView.setTextSize(11);
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no bound card (cardId 0), a tap sends nothing.
                    if (cardId > 0) {
                        DoctorApi.getInstance().deleteBankCard(cardId, new ResultSubscriber<Void>(disposable) {
                            @Override
                            public void onSuccess(Void data) {
                                ToastUtil.showToast(R.string.common_operate_success);
                                // The card list is not reloaded after deletion. showBankCard(null)
                                // resets cardId and isBind locally, so the bind form can be opened
                                // again.
                                showBankCard(null);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_right_text:
                CommonUtil.launchActivity(this, AccountDetailsActivity.class);
                break;
            case R.id.tvSubmit:
                submitBankInfo();
                break;
            case R.id.tvBind:
                // While a card is bound, tvBind taps are ignored, so the form cannot be opened.
                if (!isBind) {
                    isShowBindBody = !isShowBindBody;
                    initBindLayout();
                }
                break;
            case R.id.tvRecord:
                isShowRecord = !isShowRecord;
                initRecordLayout();
                break;
            case R.id.tvConfirm:
                submit();
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // page is raised before the request, and loadRecord's onError lowers it again if that page
        // fails.
        page++;
        loadRecord(false);
    }

    private void submit() {
        String amount = etAmount.getText().toString();
        // Rejects empty text, a leading or trailing ".", and zero values, so "0.00" is refused
        // while "0.01" passes. The dot checks come first, so a lone "." never reaches
        // Float.valueOf.
        if (TextUtils.isEmpty(amount) || amount.startsWith(".") || amount.endsWith(".") || Float.valueOf(amount) == 0) {
            ToastUtil.showToast(R.string.pls_input_amount);
            return;
        }
        // Without a card, a dialog asks the user to bind one. Its first button performs a click on
        // tvBind, which toggles the form only if isBind is false at that moment.
        if (cardId <= 0) {
            com.hss01248.dialog.StyledDialog.buildIosAlert(getString(R.string.not_bind_card_notice), "", new MyDialogListener() {
                @Override
                public void onFirst() {
                    tvBind.performClick();
                }

                @Override
                public void onSecond() {

                }
            }).setBtnText(getString(R.string.common_confirm), null).show();
        } else {
            // The amount is sent as the typed string rather than the parsed float, so "12.50" goes
            // out unchanged.
            DoctorApi.getInstance().withdraw(cardId, amount, new ResultSubscriber<Void>(disposable) {
                @Override
                public void onSuccess(Void data) {
                    ToastUtil.showToast(R.string.common_operate_success);
                    // Only the balance is reloaded after a withdrawal; the record list keeps the
                    // pages it already holds.
                    loadBalance();
                }
            });
        }
    }

    /**
     * 设置展示布局
     */
    private void initBindLayout() {
        llAddCard.setVisibility(isShowBindBody ? View.VISIBLE : View.GONE);
        // A down arrow shows while the form is expanded and the "more" icon while it is collapsed.
        tvBind.setRightTvDrawableRight(isShowBindBody ? getResources().getDrawable(R.drawable.ic_arrow_down) : getResources().getDrawable(R.drawable.ic_more));
    }

    /**
     * 设置展示布局
     */
    private void initRecordLayout() {
        rvRecord.setVisibility(isShowRecord ? View.VISIBLE : View.GONE);
        // Uses the same arrow rule as the bind section, driven by isShowRecord.
        tvRecord.setRightTvDrawableRight(isShowRecord ? getResources().getDrawable(R.drawable.ic_arrow_down) : getResources().getDrawable(R.drawable.ic_more));
    }

    /**
     * 验证提现金额是否超出余额
     *
     * @param amount
     */
    private void validateAmount(String amount) {
        // Text that is empty or starts or ends with "." is treated as not yet a number, so the
        // warning is hidden and confirm is disabled.
        if (!TextUtils.isEmpty(amount) && !amount.startsWith(".") && !amount.endsWith(".")) {
            // BigDecimal's compareTo ignores scale. With balance "100", "100.00" compares equal
            // and is allowed, while "100.01" is greater and shows tvBeyond.
            BigDecimal amountValue = new BigDecimal(amount);
            BigDecimal balanceValue = new BigDecimal(balance);
            int compare = amountValue.compareTo(balanceValue);
            if (compare > 0) {
                tvBeyond.setVisibility(View.VISIBLE);
                tvConfirm.setEnabled(false);
                tvConfirm.setShapeSolidColor(CommonUtil.getColor(R.color.color_button_disable));
                tvConfirm.setUseShape();
            } else {
                // INVISIBLE keeps the warning's space in the layout, so hiding it does not move
                // the views around it.
                tvBeyond.setVisibility(View.INVISIBLE);
                tvConfirm.setEnabled(true);
                tvConfirm.setShapeSolidColor(CommonUtil.getColor(R.color.color_tab_text_selected));
                tvConfirm.setUseShape();
            }
        } else {
            tvBeyond.setVisibility(View.INVISIBLE);
            tvConfirm.setEnabled(false);
            tvConfirm.setShapeSolidColor(CommonUtil.getColor(R.color.color_button_disable));
            tvConfirm.setUseShape();
        }
    }

    /**
     * 账户余额
     */
    private void loadBalance() {
        // The subscriber gets false in its second argument, the same slot loadRecord fills with
        // isShowLoading.
        DoctorApi.getInstance().getBalance(new ResultSubscriber<Balance>(disposable, false) {
            @Override
            public void onSuccess(Balance data) {
                // balance changes only on non-null data, so a failed call keeps the previous
                // value. validateAmount reads the new value on the next edit of the amount.
                if (data != null && tvBalance != null) {
                    balance = data.getStrbalance();
                    tvBalance.setText(balance);
                }
            }
        });
    }

    /**
     * 提现记录
     */
    private void loadRecord(boolean isShowLoading) {
        DoctorApi.getInstance().listWithdrawRecords(page, new ResultSubscriber<BaseListData<WithdrawRecord>>(disposable, isShowLoading) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A next page that did not come is asked for again on the next load-more.
                if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(BaseListData<WithdrawRecord> data) {
                if (data != null && adapter != null) {
                    // Later pages are appended and end the loading footer; page 1 replaces all
                    // data.
                    if (page > 1) {
                        if (data.getList() != null) adapter.addData(data.getList());
                        adapter.loadMoreComplete();
                    } else {
                        adapter.setNewData(data.getList());
                    }
                    // An empty or missing list marks the end, so no more load-more requests
                    // follow. This holds for page 1 as well.
                    if (data.getList() == null || data.getList().isEmpty()) {
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    /**
     * 银行卡列表
     */
    private void loadBankCard() {
        DoctorApi.getInstance().listBankCards(new ResultSubscriber<BaseListData<BankCard>>(disposable) {
            @Override
            public void onSuccess(BaseListData<BankCard> data) {
                if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                    // Only the first card in the list is used; the others are ignored here.
                    BankCard card = data.getList().get(0);
                    // cardId is set here because showBankCard leaves it unchanged when it is given
                    // a card.
                    cardId = card.getCardId();
                    showBankCard(card);
                } else {
                    // An empty or missing list takes the same reset path as deletion, which sets
                    // cardId to 0.
                    showBankCard(null);
                }
            }
        });
    }

    private void showBankCard(BankCard card) {
        // null means unbound: the card number is cleared, cardId is reset, the expand arrow shows
        // and the delete control is hidden.
        if (card == null) {
            isBind = false;
            tvBind.setCenterString("");
            cardId = 0;
            tvBind.setRightTvDrawableRight(getResources().getDrawable(R.drawable.ic_more));
            if (rightTextView != null) {
                rightTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            isBind = true;
            tvBind.setCenterString(card.getCardNo());
            // A bound card shows no arrow, matching onClick, which ignores tvBind taps while
            // isBind is true.
            tvBind.setRightTvDrawableRight((Drawable) null);
            if (rightTextView != null) {
                rightTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void submitBankInfo() {
        String bankName = etBankName.getText().toString().trim();
        String cardNo = etCardNo.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // Fields are checked in order (bank name, card number, owner name, then phone), and only
        // the first empty one is reported.
        if (TextUtils.isEmpty(bankName)) {
            ToastUtil.showToast(R.string.bank_name_hint);
        } else if (TextUtils.isEmpty(cardNo)) {
            ToastUtil.showToast(R.string.card_number_hint);
        } else if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(R.string.card_owner_name_hint);
        } else {
            // The phone must be 11 digits starting with 1: "13800000000" passes, while
            // "23800000000" or a 10-digit number fails. A false result stops the request.
            if (!CommonUtil.validateInput(etPhone, "^1[0-9][0-9]{9}$", getString(R.string.card_reserve_phone_hint))) {
                return;
            }
            DoctorApi.getInstance().addBankCard(name, cardNo, bankName, phone, BankCard.BANK_CARD_TYPE, new ResultSubscriber<Void>(disposable) {

                @Override
                public void onSuccess(Void data) {
                    // On success the form collapses and both the card and balance are reloaded, so
                    // cardId comes from the server list rather than from this request.
                    isShowBindBody = false;
                    initBindLayout();
                    loadBankCard();
                    loadBalance();
                }
            });
        }
    }
}
