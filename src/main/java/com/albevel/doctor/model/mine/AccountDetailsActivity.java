/*
 * Shows a paged list of account detail entries in a RecyclerView: page 1 is fetched when the view
 * is built, and one more page each time the adapter asks for more. A single page counter drives
 * every request. It is raised before a load-more request and lowered again if that request fails,
 * so the same page is asked for again. Page 1 replaces the list, later pages are appended, and a
 * null or empty page ends load-more.
 */
package com.albevel.doctor.model.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albevel.doctor.R;
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.biz.mine.adapter.AccountDetailsAdapter;
import com.albevel.doctor.model.consult.AccountDetail;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;

@ToolbarConfig(titleRes = R.string.account_detail_title)
public class AccountDetailsActivity extends BaseToolbarActivity implements
        BaseQuickAdapter.RequestLoadMoreListener {

    private AccountDetailsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * One-based number of the page last requested; getData always sends the current value.
     */
    private int page = 1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setContentView(R.layout.activity_account_detail);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new AccountDetailsAdapter(R.layout.layout_account_details_item);
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_data, null));
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Stops load-more from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Only this first request shows the loading indicator; load-more requests pass false.
        getData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so getData asks for the next page; onError undoes it on
        // failure.
        page++;
        getData(false);
    }

    private void getData(boolean showLoading) {
        DoctorApi.getInstance().listAccountDetails(page,
                new ResultSubscriber<BaseListData<AccountDetail>>(disposable, showLoading) {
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
                    public void onSuccess(BaseListData<AccountDetail> accountDetailBaseListData) {
                        // A null response or a missing adapter leaves the list unchanged.
                        if (accountDetailBaseListData == null || adapter == null) {
                            return;
                        }

                        // Later pages are appended and the load-more footer is reset; a null page
                        // list adds nothing.
                        if (page > 1) {
                            if (accountDetailBaseListData.getList() != null) adapter.addData(accountDetailBaseListData.getList());
                            adapter.loadMoreComplete();
                        } else {
                            // The first page replaces any existing rows.
                            adapter.setNewData(accountDetailBaseListData.getList());
                        }

                        // A null or empty page means nothing is left. For example, if page 3
                        // returns an empty list, load-more ends there and page stays at 3.
                        if (accountDetailBaseListData.getList() == null ||
                                accountDetailBaseListData.getList().isEmpty()) {
                            adapter.loadMoreEnd();
                        }
                    }
                });
    }
}
