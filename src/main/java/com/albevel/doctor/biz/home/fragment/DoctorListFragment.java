/*
 * Shows a paged list of doctors in one of two modes, chosen by the page type argument. Mode 1
 * lists doctors, and each row's action starts a chat. Mode 2 searches all doctors, and each row's
 * action toggles following. The hospital, department and keyword filters and the page number are
 * fields shared by the pickers, the search box, pull-to-refresh and load-more. Each filter change
 * calls onRefresh, which resets to page 1, and loadDoctors calls the API for the mode and then
 * replaces or appends adapter data depending on the page. Hospital and department lists are read
 * from DataCache first and are fetched and cached only on a miss.
 */
package com.albevel.doctor.biz.home.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.consult.adapter.AllDoctorsListAdapter;
import com.albevel.doctor.biz.consult.adapter.DeptLeftAdapter;
import com.albevel.doctor.biz.consult.adapter.DeptRightAdapter;
import com.albevel.doctor.biz.consult.adapter.DoctorsListAdapter;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.doctor.fragment.BaseFragment;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.consult.ChildrenDepartment;
import com.albevel.doctor.model.consult.Doctor;
import com.albevel.doctor.model.consult.Hospital;
import com.albevel.doctor.model.consult.ParentDepartment;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.util.ScreenUtil;
import com.albevel.doctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@ToolbarConfig(showBackButton = false)
public class DoctorListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Only 1 and 2 are handled. Any other value builds no adapter and loads nothing.
     */
    private int pageType; //1: 医生列表；2：全部医生
    private TextView headerTitle;
    private TextView headerRightText;

    private EditText searchInput;
    private TextView hospitalView;
    private TextView departmentView;

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    /**
     * Zero means no hospital filter; choosing "All" in the picker sets it back to zero.
     */
    private int hospitalId=0;
    /**
     * Zero means no department filter. It is reset to zero whenever a hospital is picked.
     */
    private int departmentId=0;
    /**
     * One-based page number. Load-more increments it before the request, and onError takes it back
     * down.
     */
    private int pageNum=1;
    /**
     * Changed only when the search action fires on the search box.
     */
    private String keyword="";

    private List<Hospital> hospitals;
    private List<ParentDepartment> departments;
    /**
     * Kept so that onDestroyView and a department pick can dismiss the same dialog.
     */
    private Dialog deptDialog;
    private DoctorsListAdapter doctorsAdapter;
    private AllDoctorsListAdapter allDoctorsAdapter;

    public static DoctorListFragment newInstance(int pageType) {

        Bundle args = new Bundle();
        args.putInt("key_page_type",pageType);

        DoctorListFragment fragment = new DoctorListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_invite_specialist, container, false);

        // Must be read before initHeader and loadDoctors, because both branch on it.
        pageType = getArguments().getInt("key_page_type");

        initHeader(view);

        // The first page loads with all filters at their defaults and pageNum at 1.
        loadDoctors(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHospital:
                // A null list from the cache means hospitals were never fetched. In that case page
                // 1 is fetched, cached and then shown. A null response shows no picker.
                hospitals = DataCache.getInstance().getHospitalList();
                if (hospitals == null) {
                    DoctorApi.getInstance().listHospitals(1, new ResultSubscriber<BaseListData<Hospital>>(disposable) {
                        @Override
                        public void onSuccess(BaseListData<Hospital> data) {
                            if (data != null) {
                                DataCache.getInstance().putHospitalList(data.getList());

                                hospitals = data.getList();
                                showHospitalPicker();
                            }
                        }
                    });
                } else {
                    showHospitalPicker();
                }
                break;
            case R.id.tvDepartment:
                // Taps on the department view are ignored until a specific hospital is chosen.
                if (hospitalId > 0) {
                    LogUtil.logDebug("map "+DataCache.getInstance().getDeptMap());
                    // Departments are cached per hospital id, so switching hospitals looks up a
                    // separate entry.
                    departments = DataCache.getInstance().getDepartments(hospitalId);
                    if (departments == null) {
                        DoctorApi.getInstance().listDepartments(hospitalId, new ResultSubscriber<BaseListData<ParentDepartment>>(disposable) {
                            @Override
                            public void onSuccess(BaseListData<ParentDepartment> data) {
                                if (data != null) {
                                    DataCache.getInstance().putDepartments(hospitalId, data.getList());
                                    departments = data.getList();
                                    showDepartmentPicker();
                                }
                            }
                        });
                    } else {
                        showDepartmentPicker();
                    }
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the department dialog so it does not stay on screen after the fragment's view
        // is gone.
        if (deptDialog != null && deptDialog.isShowing()) {
            deptDialog.dismiss();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page first, so loadDoctors appends. For example, going from page 2 to 3
        // appends page 3's rows, and a failure puts pageNum back to 2.
        pageNum++;

        loadDoctors(false);
    }

    @Override
    public void onRefresh() {
        // Any filter change ends here: back to page 1, where loadDoctors replaces the list.
        pageNum = 1;
        loadDoctors(true);
    }


    public void initHeader(View rootView) {
        headerTitle = rootView.findViewById(R.id.common_header_title);
        headerRightText = rootView.findViewById(R.id.common_header_right_text);
        headerRightText.setOnClickListener(this);

        searchInput = rootView.findViewById(R.id.etSearch);
        hospitalView = rootView.findViewById(R.id.tvHospital);
        hospitalView.setOnClickListener(this);
        departmentView = rootView.findViewById(R.id.tvDepartment);
        departmentView.setOnClickListener(this);

        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or on an Enter key event. Returning true
                // consumes the action, and the trimmed text becomes the keyword for a fresh page
                // 1.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = searchInput.getText().toString().trim();
                    onRefresh();
                    return true;
                }
                return false;
            }
        });
        //初始化界面
        switch (pageType) {
            case 1:

                headerTitle.setText(R.string.tab_2);

                doctorsAdapter = new DoctorsListAdapter(R.layout.layout_invite_specialist_item);
                doctorsAdapter.setActionText(getString(R.string.start_conversation));
                doctorsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()) {
                            case R.id.tvAction:
                                //聊天
                                Doctor doctor = (Doctor) adapter.getItem(position);
                                if (doctor != null) {
                                    CommonUtil.launchActivity(getActivity(), ChatActivity.buildChatIntent(getActivity(), doctor.getDoctorId(), doctor.getName(),
                                            "", new CustomMsg()));
                                }

                                break;
                            default:

                                break;
                        }
                    }
                });
                // Scrolling to the end of the list calls onLoadMoreRequested on this fragment.
                doctorsAdapter.setOnLoadMoreListener(this, recyclerView);
                doctorsAdapter.disableLoadMoreIfNotFullPage();
                doctorsAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null, false));

                recyclerView.setAdapter(doctorsAdapter);

                break;
            case 2:

                headerTitle.setText(R.string.tab_3);

                allDoctorsAdapter = new AllDoctorsListAdapter(R.layout.layout_invite_specialist_item);
                allDoctorsAdapter.setActionText(getString(R.string.common_add));
                allDoctorsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()) {
                            case R.id.tvAction: //加关注
                                Doctor doctor = (Doctor) adapter.getItem(position);
                                // The user's own entry is skipped. Status 0 sends operation 1, and
                                // any other status sends 0. After success the list reloads from
                                // page 1 so each row shows its new status.
                                if (doctor != null && doctor.getDoctorId() != AppManager.getInstance().getUserId()) {
                                    int followOperation = doctor.getStatus() == 0 ? 1 : 0;
                                    DoctorApi.getInstance().setDoctorFollow(doctor.getDoctorId(), followOperation, new ResultSubscriber<Void>(disposable) {
                                        @Override
                                        public void onSuccess(Void data) {
                                            ToastUtil.showToast(R.string.common_operate_success);
                                            //刷新列表
                                            DoctorListFragment.this.onRefresh();
                                        }
                                    });
                                }

                                break;

                            default:
                                break;
                        }
                    }
                });
                allDoctorsAdapter.setOnLoadMoreListener(this, recyclerView);
                allDoctorsAdapter.disableLoadMoreIfNotFullPage();
                allDoctorsAdapter.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_data, null, false));

                recyclerView.setAdapter(allDoctorsAdapter);

                break;
                default:

                    break;
        }
    }

    /**
     * Both modes share the same paging logic and differ only in the API call and the adapter they
     * fill. The listDoctors and searchDoctors requests receive the current hospital, department,
     * keyword and page.
     */
    private void loadDoctors(final boolean showLoading) {
        switch (pageType) {
            case 1: //医生列表
                DoctorApi.getInstance().listDoctors(hospitalId, departmentId, keyword, pageNum, new ResultSubscriber<BaseListData<Doctor>>(disposable, showLoading, swipeLayout) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A next page that did not come is asked for again on the next load-more.
                        if (pageNum > 1) {
                            pageNum--;
                            doctorsAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(BaseListData<Doctor> data) {
                        if (data != null && doctorsAdapter != null) {
                            // Pages after the first are appended, with a null list adding nothing.
                            // Page 1, including any refresh, replaces all rows.
                            if (pageNum > 1) {
                                if (data.getList() != null) doctorsAdapter.addData(data.getList());
                                doctorsAdapter.loadMoreComplete();
                            } else {
                                doctorsAdapter.setNewData(data.getList());
                            }

                            // A null or empty page, even page 1, marks the end of the list, so
                            // load-more stops asking for further pages.
                            if (data.getList() == null || data.getList().isEmpty()) {
                                doctorsAdapter.loadMoreEnd();
                            }
                        }
                    }
                });

                break;
            case 2: //全部医生
                DoctorApi.getInstance().searchDoctors(hospitalId, departmentId, keyword, pageNum, new ResultSubscriber<BaseListData<Doctor>>(disposable, showLoading, swipeLayout) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A next page that did not come is asked for again on the next load-more.
                        if (pageNum > 1) {
                            pageNum--;
                            allDoctorsAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(BaseListData<Doctor> data) {
                        if (data != null && allDoctorsAdapter != null) {
                            if (pageNum > 1) {
                                if (data.getList() != null) allDoctorsAdapter.addData(data.getList());
                                allDoctorsAdapter.loadMoreComplete();
                            } else {
                                allDoctorsAdapter.setNewData(data.getList());
                            }

                            if (data.getList() == null || data.getList().isEmpty()) {
                                allDoctorsAdapter.loadMoreEnd();
                            }
                        }
                    }
                });

                break;
            default:

                break;
        }
    }

    /**
     * The list starts with "All", followed by each hospital name in cache order. The picker's
     * index therefore runs one ahead of the hospitals list.
     */
    private void showHospitalPicker() {
        List list = new ArrayList<>();
        list.add(getString(R.string.common_all));
        for (Hospital h : hospitals) {
            list.add(h.getHospitalName());
        }
        com.hss01248.dialog.StyledDialog.buildIosSingleChoose(list, new com.hss01248.dialog.interfaces.MyItemDialogListener() {
            @Override
            public void onItemClick(CharSequence text, int index) {
                // The selection is resolved by its text. "All" sets hospitalId to zero, and
                // otherwise the first hospital with that exact name supplies the id. If no name
                // matches, hospitalId keeps its earlier value. The department filter and its label
                // are reset before the refresh.
                hospitalView.setText(text);
                departmentId = 0;
                departmentView.setText(R.string.choose_department);
                if (!text.equals(getString(R.string.common_all))) {
                    for (Hospital h : hospitals) {
                        if (text.equals(h.getHospitalName())) {
                            hospitalId = h.getHospitalId();
                            break;
                        }
                    }
                } else {
                    hospitalId = 0;
                }

                onRefresh();

                LogUtil.logDebug("id is " + hospitalId);
            }
        }).setCancelable(true, true).show();
    }

    /**
     * Builds a two-pane dialog with parent departments on the left and the selected parent's child
     * departments on the right. Picking a child sets departmentId, refreshes the list and closes
     * the dialog.
     */
    private void showDepartmentPicker() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_choose_department, null);
        RecyclerView leftList = rootView.findViewById(R.id.rvLeft);
        RecyclerView rightList = rootView.findViewById(R.id.rvRight);

        DeptLeftAdapter leftAdapter = new DeptLeftAdapter(R.layout.layout_choose_department_left_item);
        final DeptRightAdapter rightAdapter = new DeptRightAdapter(R.layout.layout_choose_department_right_item);
        leftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ParentDepartment dept = (ParentDepartment) adapter.getItem(position);
                if (dept != null) {
                    // Tapping a parent swaps the right pane over to that parent's children.
                    rightAdapter.replaceData(dept.getSecondList());
                }
            }
        });
        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChildrenDepartment dept = (ChildrenDepartment) adapter.getItem(position);
                if (dept != null) {
                    departmentView.setText(dept.getDeptName());
                    // Sets the filter before onRefresh, so the reload already uses the new
                    // department.
                    departmentId = dept.getDeptId();
                    onRefresh();
                    if (deptDialog != null && deptDialog.isShowing()) {
                        deptDialog.dismiss();
                    }
                }
            }
        });

        rightList.setLayoutManager(new LinearLayoutManager(getActivity()));
        leftList.setLayoutManager(new LinearLayoutManager(getActivity()));

        //填充数据
        leftAdapter.addData(departments);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);

        //展示界面
        deptDialog = com.hss01248.dialog.StyledDialog.buildCustom(rootView, Gravity.CENTER).setTransparentBehind(true)
                .setCancelable(true, true).show();

        //设置二级部门
        ParentDepartment dept = leftAdapter.getItem(0);
        // Preselects the first parent's children. With no parents, the right pane stays empty.
        if (dept != null) {
            rightAdapter.replaceData(dept.getSecondList());
        }

        //设置宽度占屏幕的2/3
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the view is attached to the dialog, when its layout params exist. The
                // width is screen width times 2 then divided by 3, so 1080 px gives 720.
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                params.width = ScreenUtil.getScreenWidth(getActivity()) * 2 / 3;
                rootView.setLayoutParams(params);
            }
        });
    }

}
