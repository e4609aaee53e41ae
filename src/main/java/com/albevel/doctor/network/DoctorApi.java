/*
 * Wraps the app's server calls in one shared client. Each public method builds a RequestParams of
 * string fields and calls addSign after the last field. It passes the params to the matching
 * ApiService endpoint and subscribes the caller's ResultSubscriber. Most methods include the
 * session token read from AppManager, while login and sendSmsCode do not. Requests run on the
 * RxJava io scheduler and results arrive on the Android main thread, so subscribers may update
 * views. Methods return nothing, so the subscriber is the caller's only hold on a request.
 * uploadPhoto differs, sending a multipart part to AppConfig.uploadUrl with no params or signing.
 */
package com.albevel.doctor.network;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.albevel.doctor.app.AppConfig;
import com.albevel.doctor.app.AppManager;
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

public class DoctorApi {
    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * DoctorApi, never a reference published before its constructor finished.
     */
    private volatile static DoctorApi instance = null;
    /**
     * Retrofit-generated implementation of ApiService, built once; since DoctorApi is a singleton,
     * every call below shares it.
     */
    private ApiService apiService;

    private DoctorApi() {
        // Whatever base URL, HTTP client and converters the shared Retrofit instance was built
        // with apply to every endpoint declared on ApiService.
        apiService = RetrofitClient.getInstance().retrofit.create(ApiService.class);
    }

    public static DoctorApi getInstance() {
        // The first check runs without a lock, keeping the usual path cheap once the instance
        // exists.
        if (instance == null) {
            synchronized (DoctorApi.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new DoctorApi();
                }
            }
        }
        return instance;
    }

    // Subscribe on the background scheduler, deliver results on the main thread
    private <T> Observable<T> applySchedulers(Observable<T> observable) {
        // Every method except uploadPhoto goes through here; subscribeOn moves the request onto
        // the io pool, and observeOn then delivers onNext, onError and onComplete on the main
        // thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends no token, as does sendSmsCode; every other params-based method here puts one. The int
     * type is sent as its decimal string, e.g. 2 becomes "2".
     */
    public void login(String code, String mobile, int type, ResultSubscriber<DoctorResponse> subscriber) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("mobile", mobile);
        params.put("type", String.valueOf(type));
        // addSign is the last step before the request in every method; a field put after it would
        // be added only after the signing step.
        params.addSign();
        Observable<Result<DoctorResponse>> observable = apiService.smsLogin(params);
        applySchedulers(observable).subscribe(subscriber);
    }

    /**
     * 发送短信验证码
     */
    public void sendSmsCode(String mobile, int type, ResultSubscriber<Void> subscriber) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", String.valueOf(type));
        params.addSign();
        // Typed with Void, so no usable payload can arrive; the subscriber learns only whether the
        // call succeeded or failed.
        Observable<Result<Void>> observable = apiService.sendVerifyCode(params);
        applySchedulers(observable).subscribe(subscriber);
    }

    /**
     * pageSize is fixed at 15 here, as in every paged list except listBankCards, so callers
     * advance only pageIndex.
     */
    public void listPatients(String patientName, int pageIndex,int orderType, ResultSubscriber<BaseListData<Patient>> subscribe) {
        RequestParams params = new RequestParams();
        // The token is read from AppManager on each call rather than cached, so a token saved
        // later is used by the next request without rebuilding this singleton.
        params.put("token", AppManager.getInstance().getToken());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.put("name",patientName);
        params.put("orderType",String.valueOf(orderType));
        params.addSign();
        Observable<Result<BaseListData<Patient>>> observable = apiService.getMyPatients(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * sex is an int turned into a string, while age is passed through as the caller's string with
     * no parsing or range check here.
     */
    public void addPatient(String name, int sex, String age, String mobile, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("name", name);
        params.put("sex", String.valueOf(sex));
        params.put("age", age);
        params.put("mobile", mobile);
        params.addSign();
        Observable<Result<Void>> observable = apiService.createPatient(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void listHospitals(int pageIndex, ResultSubscriber<BaseListData<Hospital>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.addSign();
        Observable<Result<BaseListData<Hospital>>> observable = apiService.getHospitalList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Not paged: unlike listHospitals, no pageIndex or pageSize is sent, only the token and the
     * hospital id.
     */
    public void listDepartments(int hospId, ResultSubscriber<BaseListData<ParentDepartment>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("hospitalId", String.valueOf(hospId));
        params.addSign();
        Observable<Result<BaseListData<ParentDepartment>>> observable = apiService.getDepartmentList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Sends the same fields as searchDoctors but calls getUnionDoctorList, so the two differ only
     * in the endpoint.
     */
    public void listDoctors(int hospId, int deptId, String doctorName, int pageIndex, ResultSubscriber<BaseListData<Doctor>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("deptId", String.valueOf(deptId));
        params.put("hospitalId", String.valueOf(hospId));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.put("name", doctorName);
        params.addSign();
        Observable<Result<BaseListData<Doctor>>> observable = apiService.getUnionDoctorList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * isFollow is sent under the key type and passed through unchanged; nothing here limits it to
     * particular values.
     */
    public void setDoctorFollow(int doctorId, int isFollow, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("doctorId", String.valueOf(doctorId));
        params.put("type", String.valueOf(isFollow));
        params.addSign();
        Observable<Result<Void>> observable = apiService.bindUnionDoctor(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Shares the createOrder endpoint with createOrderWithDiagnosis; this variant leaves out the
     * diagnosis and images keys altogether.
     */
    public void createOrder(int doctorId, int patientId, int orderType, ResultSubscriber<Order> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("doctorId", String.valueOf(doctorId));
        params.put("patientId", String.valueOf(patientId));
        params.put("type", String.valueOf(orderType));
        params.addSign();
        Observable<Result<Order>> observable = apiService.createOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * images is a single string field, so the caller decides how several images are packed into it
     * before this call.
     */
    public void createOrderWithDiagnosis(int doctorId, int patientId, int orderType, String diagnosis, String images, ResultSubscriber<Order> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("doctorId", String.valueOf(doctorId));
        params.put("patientId", String.valueOf(patientId));
        params.put("type", String.valueOf(orderType));
        params.put("diagnosis", diagnosis);
        params.put("images", images);
        params.addSign();
        Observable<Result<Order>> observable = apiService.createOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void cancelOrder(int orderId, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.addSign();
        Observable<Result<Void>> observable = apiService.cancelOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void listOrders(int orderType, int pageIndex, String patientName, ResultSubscriber<BaseListData<Order>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("type", String.valueOf(orderType));
        params.put("token", AppManager.getInstance().getToken());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.put("name", patientName);
        params.addSign();
        Observable<Result<BaseListData<Order>>> observable = apiService.getOrderList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Server keys differ from the parameter names: bankOwner goes as name, bankCardNO as cardno
     * and type as cardType.
     */
    public void addBankCard(String bankOwner, String bankCardNO, String bankName, String mobile, int type, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("cardType", String.valueOf(type));
        params.put("token", AppManager.getInstance().getToken());
        params.put("cardno", bankCardNO);
        params.put("bankName", bankName);
        params.put("name", bankOwner);
        params.put("mobile", mobile);
        params.addSign();
        Observable<Result<Void>> observable = apiService.addBankCard(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Asks for page 1 with a page size of 1, unlike the other lists' 15, so at most one card is
     * requested.
     */
    public void listBankCards(ResultSubscriber<BaseListData<BankCard>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("pageIndex", String.valueOf(1));
        params.put("pageSize", String.valueOf(1));
        params.addSign();
        Observable<Result<BaseListData<BankCard>>> observable = apiService.getBankCardList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void listAccountDetails(int pageIndex, ResultSubscriber<BaseListData<AccountDetail>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.addSign();
        Observable<Result<BaseListData<AccountDetail>>> observable = apiService.getAccountDetailList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * The token is the only field sent, so the balance returned is the one for the current
     * session.
     */
    public void getBalance(ResultSubscriber<Balance> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.addSign();
        Observable<Result<Balance>> observable = apiService.getBalance(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * amount is sent as the caller's string with no parsing, rounding or range check here.
     */
    public void withdraw(int cardId, String amount, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("amount", amount);
        params.put("cardId", String.valueOf(cardId));
        params.addSign();
        Observable<Result<Void>> observable = apiService.withdraw(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Sends the same fields as cancelOrder but calls endOrder, so only the endpoint decides
     * whether the order is ended or cancelled.
     */
    public void completeOrder(int orderId, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.addSign();
        Observable<Result<Void>> observable = apiService.endOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Calls the getOrderStatus endpoint, and its result reaches the subscriber typed as OrderInfo.
     */
    public void getOrderInfo(int orderId, ResultSubscriber<OrderInfo> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.addSign();
        Observable<Result<OrderInfo>> observable = apiService.getOrderStatus(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Same fields and paging as listDoctors; the name filter is passed as given, and only the
     * getDoctorList endpoint differs.
     */
    public void searchDoctors(int hospId, int deptId, String doctorName, int pageIndex, ResultSubscriber<BaseListData<Doctor>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("name", doctorName);
        params.put("deptId", String.valueOf(deptId));
        params.put("hospitalId", String.valueOf(hospId));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.addSign();
        Observable<Result<BaseListData<Doctor>>> observable = apiService.getDoctorList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void sendFeedback(String content, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("content", content);
        // origin is always sent as "1"; callers cannot change it.
        params.put("origin", String.valueOf(1));
        params.addSign();
        Observable<Result<Void>> observable = apiService.sendFeedback(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void listWithdrawRecords(int pageIndex, ResultSubscriber<BaseListData<WithdrawRecord>> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(15));
        params.addSign();
        Observable<Result<BaseListData<WithdrawRecord>>> observable = apiService.getWithdrawRecordList(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void deleteBankCard(int cardId, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("cardId", String.valueOf(cardId));
        params.addSign();
        Observable<Result<Void>> observable = apiService.deleteBankCard(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Several fields are renamed on the way out: transferHospital goes as hospitalName,
     * transferDept as deptName, transferTime as transferDate and period as transferPeriod.
     */
    public void submitTransfer(int orderId, int isArranged, String transferHospital, String transferDept,
                               String bedNumber, String transferTime, int period,
                               ResultSubscriber<Order> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("isArranged", String.valueOf(isArranged));
        params.put("hospitalName", transferHospital);
        params.put("deptName", transferDept);
        params.put("bedNumber", bedNumber);
        params.put("transferDate", transferTime);
        params.put("transferPeriod", String.valueOf(period));
        params.addSign();
        // Unlike notifyTransfer, this endpoint returns an Order, which is handed to the
        // subscriber.
        Observable<Result<Order>> observable = apiService.arrangeTransferOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    public void notifyTransfer(int orderId, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.addSign();
        Observable<Result<Void>> observable = apiService.notifyTransferOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * isArrange is sent under the key isArranged, the same key submitTransfer uses, and the Order
     * from arrangeAttendingOrder goes to the subscriber.
     */
    public void arrangeDiagnosis(int orderId, int isArrange, ResultSubscriber<Order> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("isArranged", String.valueOf(isArrange));
        params.addSign();
        Observable<Result<Order>> observable = apiService.arrangeAttendingOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * money goes as amount, payTime as date and payPeriod as period; money and payTime are passed
     * through as the caller's strings.
     */
    public void confirmDiagnose(int orderId, String money, String payTime, int payPeriod, ResultSubscriber<Void> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.put("amount", money);
        params.put("date", payTime);
        params.put("period", String.valueOf(payPeriod));
        params.addSign();
        Observable<Result<Void>> observable = apiService.notifyAttendingOrder(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Fetches one transfer order's detail by id, using only the token and orderId.
     */
    public void getTransferDetail(int orderId, ResultSubscriber<TransferOrderDetail> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.addSign();
        Observable<Result<TransferOrderDetail>> observable = apiService.getTransferOrderDetail(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Reads an attending order's detail by the same orderId that arrangeDiagnosis and
     * confirmDiagnose act on.
     */
    public void getDiagnosis(int orderId, ResultSubscriber<DiagnoseOrder> subscribe) {
        RequestParams params = new RequestParams();
        params.put("token", AppManager.getInstance().getToken());
        params.put("orderId", String.valueOf(orderId));
        params.addSign();
        Observable<Result<DiagnoseOrder>> observable = apiService.getAttendingOrderDetail(params);
        applySchedulers(observable).subscribe(subscribe);
    }

    /**
     * Bypasses RequestParams, so no token or sign is added. The URL is passed explicitly as
     * AppConfig.uploadUrl. The callback is a plain Observer of UploadPhotoResponse, not a
     * ResultSubscriber. The threading matches applySchedulers, written out inline.
     */
    public void uploadPhoto(MultipartBody.Part part, Observer<UploadPhotoResponse> callback) {
        apiService.uploadPhoto(AppConfig.uploadUrl, part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
