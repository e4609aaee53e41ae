/*
 * Lists the doctor's patients page by page, with pull-to-refresh, load-more, keyword search and an
 * add-patient dialog. pageIndex and keyword are shared state: refresh, search and the add-patient
 * event reset the page to 1, load-more raises it, and loadPatients sends both with each request.
 * The success callback replaces the list for page 1, appends for later pages, and turns load-more
 * off when a page comes back empty.
 */
package com.albevel.doctor.biz.home.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albevel.doctor.R;
import com.albevel.doctor.annotation.ToolbarConfig;
import com.albevel.doctor.biz.consult.AddPatientDialogFragment;
import com.albevel.doctor.biz.consult.adapter.MyPatientsAdapter;
import com.albevel.doctor.fragment.BaseFragment;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的患者
 */
@ToolbarConfig(showBackButton = false, titleRes = R.string.tab_1, rightTextRes = R.string.add_patient)
public class PatientFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
  /**
   * 1 is the first page. It is raised before each load-more request and lowered again if that
   * request fails.
   */
  private int pageIndex = 1;
  private String keyword = "";

  private TextView headerRightText;
  private EditText searchEdit;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private MyPatientsAdapter patientsAdapter;

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_patient, container, false);

    initHeader(view);

    // Runs after initHeader, so refreshLayout and the adapter already exist for the callbacks.
    loadPatients(false);

    return view;
  }

  @Override
  public boolean isEventBusEnabled() {
    return true;
  }

  @Override
  public void onLoadMoreRequested() {
    // Raised before the request because loadPatients reads pageIndex directly.
    pageIndex++;
    loadPatients(false);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.common_header_right_text:
        enqueueDialog(new AddPatientDialogFragment());
        break;
    }
  }

  @Override
  public void onRefresh() {
    pageIndex = 1;
    loadPatients(true);
  }

  private void loadPatients(boolean refresh) {
    DoctorApi.getInstance()
        .listPatients(keyword, pageIndex, 0, new ResultSubscriber<BaseListData<Patient>>(disposable,
            refresh, refreshLayout) {
          @Override
          public void onError(Throwable e) {
            // For example, load-more moves from page 3 to 4 and the call fails: pageIndex goes
            // back to 3 and the adapter shows its load-more failure state. A failed first page
            // leaves pageIndex at 1.
            super.onError(e);
            // A next page that did not come is asked for again on the next load-more.
            if (pageIndex > 1) {
              pageIndex--;
              patientsAdapter.loadMoreFail();
            }
          }

          @Override
          public void onSuccess(BaseListData<Patient> data) {
            if (data != null && patientsAdapter != null) {
              if (pageIndex > 1) {
                if (data.getList() != null) patientsAdapter.addData(data.getList());

                patientsAdapter.loadMoreComplete();
              } else {
                patientsAdapter.setNewData(data.getList());
              }

              // A null or empty page ends load-more, so the footer stops asking for more. On page
              // 1 this follows setNewData with that empty result, which leaves the empty view from
              // initHeader showing.
              if (data.getList() == null || data.getList().isEmpty()) {
                patientsAdapter.loadMoreEnd();
              }
            }
          }
        });
  }

  public void initHeader(View view) {
    headerRightText = view.findViewById(R.id.common_header_right_text);
    headerRightText.setOnClickListener(this);

    searchEdit = view.findViewById(R.id.etSearch);
    searchEdit.setHint(R.string.search_patient_hint);

    recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    patientsAdapter = new MyPatientsAdapter(R.layout.layout_patient_list_item);
    patientsAdapter.setActionVisible(false);
    patientsAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null));
    // Load-more is wired to this RecyclerView before disableLoadMoreIfNotFullPage runs. That call
    // turns load-more off when the first page does not fill the screen.
    patientsAdapter.setOnLoadMoreListener(this, recyclerView);
    patientsAdapter.disableLoadMoreIfNotFullPage();
    recyclerView.setAdapter(patientsAdapter);

    refreshLayout = view.findViewById(R.id.swipe_layout);
    refreshLayout.setOnRefreshListener(this);

    //设置软键盘的搜索监听
    searchEdit.setOnEditorActionListener((v, actionId, event) -> {
      // Fires for the keyboard search action or an Enter key event. The trimmed text becomes the
      // keyword, onRefresh reloads from page 1, and returning true consumes the action.
      if (actionId == EditorInfo.IME_ACTION_SEARCH ||
          (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        keyword = searchEdit.getText().toString().trim();

        onRefresh();
        return true;
      }
      return false;
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(String eventMsg) {
    switch (eventMsg) {
      // A new patient reloads the list from page 1, with the current search keyword still applied.
      case "event_add_patient_success":
        onRefresh();
        break;
    }
  }

}
