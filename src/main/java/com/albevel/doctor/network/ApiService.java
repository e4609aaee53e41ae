/*
 * Declares the server endpoints for Retrofit to implement; each returns an RxJava Observable that
 * sends its request only when subscribed. Apart from the photo upload, every call is a GET whose
 * RequestParams become the query string and whose body is parsed into a Result wrapper, the form
 * that ResultSubscriber consumes. Calls typed Result<Void> carry no payload on success.
 */
package com.albevel.doctor.network;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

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
    @GET("msg/verifycode")
    Observable<Result<Void>> sendVerifyCode(@QueryMap RequestParams params);

    /**
     * RequestParams is a TreeMap, so its keys reach the query string in sorted order, and Retrofit
     * rejects a null value in a query map, so every entry must be non-null.
     */
    @GET("auth/smslogin")
    Observable<Result<DoctorResponse>> smsLogin(@QueryMap RequestParams params);

    @Multipart
    @POST
    Observable<UploadPhotoResponse> uploadPhoto(@Url String url, @Part MultipartBody.Part file);

    // 会诊相关
    @GET("hospital/list")
    Observable<Result<BaseListData<Hospital>>> getHospitalList(@QueryMap RequestParams params);

    @GET("hospital/deptlist")
    Observable<Result<BaseListData<ParentDepartment>>> getDepartmentList(@QueryMap RequestParams params);

    /**
     * The Observables come from RxJava2CallAdapterFactory.create(), which runs the call
     * synchronously on the subscribing thread, so callers choose the scheduler with subscribeOn.
     */
    @GET("doctor/list")
    Observable<Result<BaseListData<Doctor>>> getDoctorList(@QueryMap RequestParams params);

    @GET("doctor/mypatients")
    Observable<Result<BaseListData<Patient>>> getMyPatients(@QueryMap RequestParams params);

    /**
     * As with the other Result<Void> calls, success delivers null data, which ResultSubscriber
     * logs as a warning before calling onSuccess(null).
     */
    @GET("doctor/createpatient")
    Observable<Result<Void>> createPatient(@QueryMap RequestParams params);

    @GET("order/create")
    Observable<Result<Order>> createOrder(@QueryMap RequestParams params);

    @GET("order/cancel")
    Observable<Result<Void>> cancelOrder(@QueryMap RequestParams params);

    @GET("order/list")
    Observable<Result<BaseListData<Order>>> getOrderList(@QueryMap RequestParams params);

    /**
     * The bank card, balance, account detail, feedback and withdraw calls share the user/ path,
     * and the list calls among them come wrapped in BaseListData.
     */
    @GET("user/addbankcard")
    Observable<Result<Void>> addBankCard(@QueryMap RequestParams params);

    @GET("user/delbankcard")
    Observable<Result<Void>> deleteBankCard(@QueryMap RequestParams params);

    @GET("user/bankcardlist")
    Observable<Result<BaseListData<BankCard>>> getBankCardList(@QueryMap RequestParams params);

    @GET("user/balance")
    Observable<Result<Balance>> getBalance(@QueryMap RequestParams params);

    @GET("user/detaillist")
    Observable<Result<BaseListData<AccountDetail>>> getAccountDetailList(@QueryMap RequestParams params);

    @GET("user/feedback")
    Observable<Result<Void>> sendFeedback(@QueryMap RequestParams params);

    @GET("user/withdraw")
    Observable<Result<Void>> withdraw(@QueryMap RequestParams params);

    @GET("user/withdrawlist")
    Observable<Result<BaseListData<WithdrawRecord>>> getWithdrawRecordList(@QueryMap RequestParams params);

    @GET("order/end")
    Observable<Result<Void>> endOrder(@QueryMap RequestParams params);

    /**
     * The status call yields an OrderInfo, while create and the arrange calls return an Order.
     */
    @GET("order/status")
    Observable<Result<OrderInfo>> getOrderStatus(@QueryMap RequestParams params);

    @GET("doctor/unionlist")
    Observable<Result<BaseListData<Doctor>>> getUnionDoctorList(@QueryMap RequestParams params);

    @GET("doctor/union")
    Observable<Result<Void>> bindUnionDoctor(@QueryMap RequestParams params);

    /**
     * The attending and transfer flows mirror each other: notify returns nothing, arrange returns
     * an Order, and detail returns a type specific to the flow.
     */
    @GET("order/attending/notify")
    Observable<Result<Void>> notifyAttendingOrder(@QueryMap RequestParams params);

    @GET("order/attending/arrange")
    Observable<Result<Order>> arrangeAttendingOrder(@QueryMap RequestParams params);

    @GET("order/transfer/notify")
    Observable<Result<Void>> notifyTransferOrder(@QueryMap RequestParams params);

    @GET("order/transfer/arrange")
    Observable<Result<Order>> arrangeTransferOrder(@QueryMap RequestParams params);

    @GET("order/attending/detail")
    Observable<Result<DiagnoseOrder>> getAttendingOrderDetail(@QueryMap RequestParams params);

    @GET("order/transfer/detail")
    Observable<Result<TransferOrderDetail>> getTransferOrderDetail(@QueryMap RequestParams params);


}
