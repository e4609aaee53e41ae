package com.albevel.doctor.network;

import a.a.g_2;

import c.c.f;
import c.c.l;
import c.c.o;
import c.c.q;
import c.c.u;
import c.c.x;

import com.albevel.doctor.biz.diagnose.DiagnoseOrder;
import com.albevel.doctor.model.consult.AccountDetail;
import com.albevel.doctor.model.consult.BaseListData;
import com.albevel.doctor.model.consult.Doctor;
import com.albevel.doctor.model.consult.Hospital;
import com.albevel.doctor.model.consult.Order;
import com.albevel.doctor.model.consult.OrderInfo;
import com.albevel.doctor.model.consult.ParentDepartment;
import com.albevel.doctor.model.consult.Patient;
import com.albevel.doctor.model.home.BankCard;
import com.albevel.doctor.model.home.DoctorResponse;
import com.albevel.doctor.model.mine.Balance;
import com.albevel.doctor.model.mine.WithdrawRecord;
import com.albevel.doctor.model.network.Result;
import com.albevel.doctor.model.network.UploadPhotoResponse;
import com.albevel.doctor.model.transfer.TransferOrderDetail;

import okhttp3.MultipartBody;

/**
 * API列表
 */
public interface ApiService {

    // 登录相关
    @f(a = "msg/verifycode")
    g_2<Result<Void>> sendVerifyCode(@u RequestParams params);

    /**
     * Every call here except uploadPhoto takes a RequestParams. That is a sorted map that already
     * holds appid, and the caller adds sign if needed.
     */
    @f(a = "auth/smslogin")
    g_2<Result<DoctorResponse>> smsLogin(@u RequestParams params);

    /**
     * Has no path string and no RequestParams, so no appid or sign goes with it. The caller
     * supplies the full url and the file part.
     */
    @l
    @o
    g_2<UploadPhotoResponse> uploadPhoto(@x String url, @q MultipartBody.Part file);

    // 会诊相关
    @f(a = "hospital/list")
    g_2<Result<BaseListData<Hospital>>> getHospitalList(@u RequestParams params);

    @f(a = "hospital/deptlist")
    g_2<Result<BaseListData<ParentDepartment>>> getDepartmentList(@u RequestParams params);

    @f(a = "doctor/list")
    g_2<Result<BaseListData<Doctor>>> getDoctorList(@u RequestParams params);

    @f(a = "doctor/mypatients")
    g_2<Result<BaseListData<Patient>>> getMyPatients(@u RequestParams params);

    /**
     * Calls typed Result<Void> carry nothing in data. ResultSubscriber still calls onSuccess(null)
     * for them on code 0.
     */
    @f(a = "doctor/createpatient")
    g_2<Result<Void>> createPatient(@u RequestParams params);

    /**
     * The created Order arrives in data. Callers needing the order afterwards read it from
     * onSuccess.
     */
    @f(a = "order/create")
    g_2<Result<Order>> createOrder(@u RequestParams params);

    @f(a = "order/cancel")
    g_2<Result<Void>> cancelOrder(@u RequestParams params);

    @f(a = "order/list")
    g_2<Result<BaseListData<Order>>> getOrderList(@u RequestParams params);

    @f(a = "user/addbankcard")
    g_2<Result<Void>> addBankCard(@u RequestParams params);

    @f(a = "user/delbankcard")
    g_2<Result<Void>> deleteBankCard(@u RequestParams params);

    @f(a = "user/bankcardlist")
    g_2<Result<BaseListData<BankCard>>> getBankCardList(@u RequestParams params);

    @f(a = "user/balance")
    g_2<Result<Balance>> getBalance(@u RequestParams params);

    @f(a = "user/detaillist")
    g_2<Result<BaseListData<AccountDetail>>> getAccountDetailList(@u RequestParams params);

    @f(a = "user/feedback")
    g_2<Result<Void>> sendFeedback(@u RequestParams params);

    @f(a = "user/withdraw")
    g_2<Result<Void>> withdraw(@u RequestParams params);

    @f(a = "user/withdrawlist")
    g_2<Result<BaseListData<WithdrawRecord>>> getWithdrawRecordList(@u RequestParams params);

    @f(a = "order/end")
    g_2<Result<Void>> endOrder(@u RequestParams params);

    @f(a = "order/status")
    g_2<Result<OrderInfo>> getOrderStatus(@u RequestParams params);

    @f(a = "doctor/unionlist")
    g_2<Result<BaseListData<Doctor>>> getUnionDoctorList(@u RequestParams params);

    @f(a = "doctor/union")
    g_2<Result<Void>> bindUnionDoctor(@u RequestParams params);

    /**
     * Each notify call returns nothing, while the matching arrange call returns the resulting
     * Order.
     */
    @f(a = "order/attending/notify")
    g_2<Result<Void>> notifyAttendingOrder(@u RequestParams params);

    @f(a = "order/attending/arrange")
    g_2<Result<Order>> arrangeAttendingOrder(@u RequestParams params);

    @f(a = "order/transfer/notify")
    g_2<Result<Void>> notifyTransferOrder(@u RequestParams params);

    @f(a = "order/transfer/arrange")
    g_2<Result<Order>> arrangeTransferOrder(@u RequestParams params);

    @f(a = "order/attending/detail")
    g_2<Result<DiagnoseOrder>> getAttendingOrderDetail(@u RequestParams params);

    @f(a = "order/transfer/detail")
    g_2<Result<TransferOrderDetail>> getTransferOrderDetail(@u RequestParams params);


}
