/*
 * Lists doctors for the user to pick, filtered by hospital, department and a search keyword, with
 * pull-to-refresh and page-by-page loading. The hospital and department pickers first read
 * DataCache and fetch through DoctorApi only when the cache returns null, then store the result
 * back. Any filter change goes through onRefresh, which resets the page to 1 before loadDoctors
 * runs. The row's invite action depends on the business type from the launching intent. For a
 * consult it confirms, creates an order and then posts an EventBus string and finishes; for
 * transfer or diagnose it opens a chat with the doctor and finishes.
 */
package com.albevel.doctor.biz.consult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.albevel.doctor.activity.BaseToolbarActivity;
import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.biz.consult.adapter.DeptLeftAdapter;
import com.albevel.doctor.biz.consult.adapter.DeptRightAdapter;
import com.albevel.doctor.biz.consult.adapter.DoctorsListAdapter;
import com.albevel.doctor.biz.im.ChatActivity;
import com.albevel.doctor.network.ResultSubscriber;
import com.albevel.doctor.network.DoctorApi;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.consult.ChildrenDepartment;
import com.albevel.doctor.model.consult.Doctor;
import com.albevel.doctor.model.consult.Hospital;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.consult.ParentDepartment;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.util.CommonUtil;
import com.albevel.doctor.util.DataCache;
import com.albevel.doctor.util.LogUtil;
import com.albevel.doctor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请专家
 */
@ToolbarConfig(titleRes = R.string.invite_associate_doctor)
public class ChooseDoctorActivity extends BaseToolbarActivity implements SwipeRefreshLayout.OnRefreshListener
        , View.OnClickListener
        , BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private TextView titleView;
    private EditText searchEdit;
    private TextView hospitalView;
    private TextView departmentView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private DoctorsListAdapter doctorsAdapter;
    /**
     * Hospital list last read from the cache or the network; showHospitalPicker loops over it, so
     * it must be non-null before the picker opens.
     */
    private List<Hospital> hospitals;
    private List<ParentDepartment> departments;
    /**
     * Only the department picker is kept here, so that a child-department click and onDestroy can
     * dismiss it; the hospital picker is not stored.
     */
    private Dialog dialog;
    /**
     * Order type from the intent; a missing extra gives 0.
     */
    private int bizType;
    private Patient patient;
    /**
     * 0 is the value set when "all" hospitals is chosen. It is sent as is to listDoctors, and
     * while it is 0 the department button does nothing.
     */
    private int hospitalId = 0;
    /**
     * Reset to 0 whenever a hospital is picked, since departments are listed per hospital.
     */
    private int departmentId = 0;
    /**
     * One-based page of the doctor list: refresh sets it to 1, load-more raises it before the
     * request, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Trimmed search text, updated only when the search action fires, so typing alone does not
     * change the filter.
     */
    private String keyword = "";

    /**
     * Packs the patient and business type under the keys that initView reads back; the patient is
     * read with getSerializableExtra.
     */
    public static Intent newIntent(Context context, int bizType, @NonNull Patient patient) {
        Intent intent = new Intent(context, ChooseDoctorActivity.class);
        intent.putExtra("key_patient", patient);
        intent.putExtra("key_biz_type", bizType);
        return intent;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_invite_specialist);
        bizType = getIntent().getIntExtra("key_biz_type", 0);
        patient = (Patient) getIntent().getSerializableExtra("key_patient");
        titleView = findViewById(R.id.common_header_title);
        searchEdit = findViewById(R.id.etSearch);
        hospitalView = findViewById(R.id.tvHospital);
        hospitalView.setOnClickListener(this);
        departmentView = findViewById(R.id.tvDepartment);
        departmentView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        swipeLayout = findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        doctorsAdapter = new DoctorsListAdapter(R.layout.layout_invite_specialist_item);
        doctorsAdapter.setActionText(getString(R.string.invite));
        // Shown by the adapter whenever its data is empty, including after a first page with no
        // doctors.
        doctorsAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_data, null, false));
        doctorsAdapter.setOnItemChildClickListener(this);
        doctorsAdapter.setOnLoadMoreListener(this, recyclerView);
        // Keeps the load-more footer from triggering when the loaded rows do not fill the screen.
        doctorsAdapter.disableLoadMoreIfNotFullPage();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(doctorsAdapter);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the keyboard's search action or on an Enter key event. The event can be
                // null for editor actions, hence the null check. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = searchEdit.getText().toString().trim();
                    onRefresh();
                    handled = true;
                }
                return handled;
            }
        });
        // First load: page 1 with the loading indicator shown.
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDepartment:
                // A department list exists only for a chosen hospital; with hospitalId 0 the tap
                // is ignored.
                if (hospitalId > 0) {
                    LogUtil.logDebug("map " + DataCache.getInstance().getDeptMap());
                    departments = DataCache.getInstance().getDepartments(hospitalId);
                    // On a cache miss the list is fetched, cached under this hospitalId and then
                    // shown. A null result leaves the picker closed.
                    if (null == departments) {
                        DoctorApi.getInstance().listDepartments(hospitalId, new ResultSubscriber<BaseListData<ParentDepartment>>(disposable) {
                            @Override
                            public void onSuccess(BaseListData<ParentDepartment> result) {
                                if (result != null) {
                                    DataCache.getInstance().putDepartments(hospitalId, result.getList());
                                    departments = result.getList();
                                    showDepartmentPicker();
                                }
                            }
                        });
                    } else {
                        showDepartmentPicker();
                    }
                }
                break;
            case R.id.tvHospital:
                // The hospital list is cached once for all hospitals, not per filter.
                hospitals = DataCache.getInstance().getHospitalList();
                if (null == hospitals) {
                    DoctorApi.getInstance().listHospitals(1, new ResultSubscriber<BaseListData<Hospital>>(disposable) {
                        @Override
                        public void onSuccess(BaseListData<Hospital> result) {
                            if (result != null) {
                                DataCache.getInstance().putHospitalList(result.getList());
                                hospitals = result.getList();
                                showHospitalPicker();
                            }
                        }
                    });
                } else {
                    showHospitalPicker();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 replaces the whole list in loadDoctors, and the loading indicator is shown.
        page = 1;
        loadDoctors(true);

    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so that loadDoctors asks for the next page; onError steps it
        // back on failure.
        page++;
        loadDoctors(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity goes away would leak its window, so it is
        // closed here.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            // Only the row's action view is handled; the doctor comes from the adapter at the
            // clicked position.
            case R.id.tvAction:
                Doctor doctor;
                switch (bizType) {
                    case Order.ORDER_TYPE_CONSULT:
                        doctor = (Doctor) adapter.getItem(position);
                        if (doctor != null) {
                            // A consult only asks for confirmation and creates an order; no chat
                            // is opened from here.
                            inviteDoctor(doctor.getDoctorId());
                        }
                        break;
                    case Order.ORDER_TYPE_TRANSFER:
                        doctor = (Doctor) adapter.getItem(position);
                        if (doctor != null && patient != null) {
                            // The transfer and diagnose branches differ only in the order type put
                            // into the CustomMsg. Each opens a chat with the doctor, carrying the
                            // patient and the message, then finishes so that Back skips this list.
                            CustomMsg msgContent = new CustomMsg(Order.ORDER_TYPE_TRANSFER, AppManager.getInstance()
                                    .getUserId(),0);
                            CommonUtil.launchActivity(ChooseDoctorActivity.this
                                    , ChatActivity.buildPatientChatIntent(ChooseDoctorActivity.this
                                            , doctor.getDoctorId()
                                            , doctor.getName()
                                            , ""
                                            , patient, msgContent));
                            finish();
                        }
                        break;
                    case Order.ORDER_TYPE_DIAGNOSE:
                        doctor = (Doctor) adapter.getItem(position);
                        if (doctor != null && patient != null) {
                            CustomMsg msgContent = new CustomMsg(Order.ORDER_TYPE_DIAGNOSE, AppManager.getInstance()
                                    .getUserId(),0);
                            CommonUtil.launchActivity(ChooseDoctorActivity.this
                                    , ChatActivity.buildPatientChatIntent(ChooseDoctorActivity.this
                                            , doctor.getDoctorId()
                                            , doctor.getName()
                                            , ""
                                            , patient, msgContent));
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Sends the current hospital, department, keyword and page. With page 1 the result replaces
     * the adapter data; otherwise it is appended and the load-more footer is completed. For
     * example, page 3 returning an empty list appends nothing, completes the footer and then ends
     * load-more. Page 1 returning an empty or null list shows the empty view and also ends
     * load-more.
     */
    private void loadDoctors(boolean showLoading) {
        DoctorApi.getInstance().listDoctors(this.hospitalId, this.departmentId, keyword
                , page, new ResultSubscriber<BaseListData<Doctor>>(disposable, showLoading, swipeLayout) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A next page that did not come is asked for again on the next load-more.
                if (page > 1) {
                    page--;
                    doctorsAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(BaseListData<Doctor> result) {
                // A null result changes nothing, neither the list nor the footer.
                if (null != result && null != doctorsAdapter) {
                    if (page > 1) {
                        if (null != result.getList()) doctorsAdapter.addData(result.getList());
                        doctorsAdapter.loadMoreComplete();
                    } else {
                        doctorsAdapter.setNewData(result.getList());
                    }
                    // Paging stops only on a null or empty page; a short but non-empty page still
                    // lets another load-more request follow.
                    if (null == result.getList() || result.getList().isEmpty()) {
                        doctorsAdapter.loadMoreEnd();
                    }
                }

            }
        });
    }

    /**
     * Shows a confirmation with the patient's name and phone formatted into the notice. Nothing
     * happens when patient is null. The patient id is copied into a final local for use in the
     * callback.
     */
    private void inviteDoctor(final int toDoctorId) {
        if (patient != null) {
            String name = patient.getRealName();
            String phone = patient.getMobile();
            final int patientId = patient.getPatientId();
            com.hss01248.dialog.StyledDialog.buildIosAlert(String.format(getString(R.string.consult_confirm_notice)
                    , name, phone), "", new com.hss01248.dialog.interfaces.MyDialogListener() {
                @Override
                public void onFirst() {

                }

                @Override
                public void onSecond() {
                    // The confirm button creates a consult order for this doctor and patient; on
                    // success the sent notice is shown.
                    DoctorApi.getInstance().createOrder(toDoctorId, patientId, Order.ORDER_TYPE_CONSULT
                            , new ResultSubscriber<Order>(disposable) {
                                @Override
                                public void onSuccess(Order result) {
                                    showInviteSuccess();
                                }
                            });
                }
            }).setBtnText(getString(R.string.common_cancel), getString(R.string.common_confirm)).show();
        }

    }


    /**
     * The single confirm button maps to onFirst. It posts the string that ConsultBizActivity
     * listens for to switch to its second tab, then closes this screen.
     */
    private void showInviteSuccess() {
        if (patient != null) {
            String name = patient.getRealName();
            String phone = patient.getMobile();
            com.hss01248.dialog.StyledDialog.buildIosAlert(String.format(getString(R.string.consult_sent_notice)
                    , name, phone), "", new com.hss01248.dialog.interfaces.MyDialogListener() {
                @Override
                public void onFirst() {
                    org.greenrobot.eventbus.EventBus.getDefault().post("event_invite_specialist_success");
                    finish();
                }

                @Override
                public void onSecond() {

                }
            }).setBtnText(getString(R.string.common_confirm), null).show();
        }
    }

    /**
     * The choices are an "all" entry followed by each hospital name. The selection is mapped back
     * by comparing names, not by selectedIndex.
     */
    private void showHospitalPicker() {
        List<String> hospitalNames = new ArrayList<>();
        hospitalNames.add(getString(R.string.common_all));
        for (Hospital hospital : hospitals) {
            hospitalNames.add(hospital.getHospitalName());
        }
        com.hss01248.dialog.StyledDialog.buildIosSingleChoose(hospitalNames, new com.hss01248.dialog.interfaces.MyItemDialogListener() {
            @Override
            public void onItemClick(CharSequence itemStr, int selectedIndex) {
                hospitalView.setText(itemStr);
                departmentId = 0;
                departmentView.setText(R.string.choose_department);
                // Choosing "all" sets hospitalId to 0. Otherwise the first hospital with an equal
                // name wins, and if no name matches the previous hospitalId stays.
                if (itemStr.equals(getString(R.string.common_all))) {
                    hospitalId = 0;
                } else {
                    for (Hospital hospital : hospitals) {
                        if (itemStr.equals(hospital.getHospitalName())) {
                            hospitalId = hospital.getHospitalId();
                            break;
                        }
                    }
                }
                onRefresh();

                LogUtil.logDebug("id is " + hospitalId);
            }
        }).setCancelable(true, true).show();
    }


    /**
     * Shows a two-pane dialog: parent departments on the left, and on the right the children of
     * the parent tapped last. departments must already be set by onClick. Picking a child sets the
     * filter, reloads page 1 and closes the dialog.
     */
    private void showDepartmentPicker() {
        final View view = LayoutInflater.from(ChooseDoctorActivity.this).inflate(R.layout.layout_choose_department, null);
        RecyclerView rvLeft = view.findViewById(R.id.rvLeft);
        RecyclerView rvRight = view.findViewById(R.id.rvRight);
        final DeptLeftAdapter leftAdapter = new DeptLeftAdapter(R.layout.layout_choose_department_left_item);
        final DeptRightAdapter rightAdapter = new DeptRightAdapter(R.layout.layout_choose_department_right_item);
        leftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ParentDepartment parentDepartment = (ParentDepartment) adapter.getItem(position);
                if (null != parentDepartment) {
                    rightAdapter.replaceData(parentDepartment.getSecondList());
                }
            }
        });
        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChildrenDepartment department = (ChildrenDepartment) adapter.getItem(position);
                if (null != department) {
                    departmentView.setText(department.getDeptName());
                    departmentId = department.getDeptId();
                    onRefresh();
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        rvRight.setLayoutManager(new LinearLayoutManager(ChooseDoctorActivity.this));
        rvLeft.setLayoutManager(new LinearLayoutManager(ChooseDoctorActivity.this));
        leftAdapter.addData(departments);
        rvLeft.setAdapter(leftAdapter);
        rvRight.setAdapter(rightAdapter);

        dialog = com.hss01248.dialog.StyledDialog.buildCustom(view, Gravity.CENTER)
                .setTransparentBehind(true)
                .setCancelable(true, true)
                .show();
        // Fills the right pane with the first parent's children before any tap. On an empty list
        // getItem returns null and the right pane stays empty.
        ParentDepartment parentDepartment = leftAdapter.getItem(0);
        if (null != parentDepartment) {
            rightAdapter.replaceData(parentDepartment.getSecondList());
        }

        // Posted so that it runs after the dialog has laid out the view and given it layout
        // params. The width is two thirds of the screen, multiplied first; for example, 1081 px
        // gives 2162 / 3 = 720.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = ScreenUtil.getScreenWidth(ChooseDoctorActivity.this) * 2 / 3;
                view.setLayoutParams(params);
            }
        });
    }
}
