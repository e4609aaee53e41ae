/*
 * Stand-in for the app's API server (https://api.consult.example/). It answers every endpoint of
 * the app's ApiService: GET requests with the parameters DoctorApi puts in the query, answered
 * with a Result, {"code":0,"info":"ok","data":...}, whose data has the field names of the app's
 * models (lists in BaseListData's list, count and totalPages, paged by pageIndex and pageSize).
 *
 * Checks, in this order, with the codes ResultSubscriber handles:
 *   3  appid is not the app's id (setting ywt.appid)
 *   2  sign is not the MD5, in lower-case hex, of the other parameters sorted by name and joined
 *      as "k=v&k=v", followed by the secret (setting ywt.secret), as CommonUtil.signParams makes it
 *   6  no token (every call but msg/verifycode and auth/smslogin needs the login's token)
 *   7  the token is not known (expired: tokens live as long as the server)
 *   1  a missing or bad parameter, 6 an order or card of someone else, 5 a refused request
 *      (wrong code, nothing to withdraw ...), 4 a failure inside this server.
 *
 * auth/smslogin takes in "code" the last SMS code sent to the phone (msg/verifycode, printed by
 * Sms) or the doctor's password (the login dialog, LoginFragment, sends the password there).
 *
 * Orders: created at status 10 with a chat session of their own. A consultation (type 1) goes to
 * 20 when the invited doctor accepts, 40 when the sponsor cancels it, 50 when it is ended. A
 * transfer (type 2) starts at transfer status 0; the receiver's order/transfer/arrange makes it
 * 2 (bed arranged, order 20) or 1 (no bed, order 50); the sponsor's order/transfer/notify makes it
 * 4 (order 50). A diagnosis (type 3) starts at attending status 0; the receiver's
 * order/attending/arrange makes it 2 (order 20) or 1 (order 30); the sponsor's
 * order/attending/notify records fee, date and time slot (order 50).
 *
 * Steps the other party takes in its own app, for which this app has no call, are offered under
 * /stub/ (parameters in the query, no appid, sign or token, answered as a Result too):
 *   POST /stub/order/accept?orderId=N   the invited doctor accepts a consultation (10 -> 20)
 *   POST /stub/order/refuse?orderId=N   the invited doctor declines a consultation (10 -> 30)
 *   POST /stub/order/arrange?orderId=N&isArranged=1|0 [&hospitalName=&deptName=&bedNumber=
 *        &transferDate=&transferPeriod=]  the receiving doctor answers a transfer or a diagnosis,
 *        as order/transfer/arrange or order/attending/arrange would for that doctor
 *   GET  /stub/sms?mobile=P             data: the last unused code sent to the phone
 *   POST /stub/token/expire?mobile=P    forgets that doctor's tokens: the next call answers 7
 */
package com.albevel.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer {

    private static final String[] ORDER_TYPES = {"", "邀请专家单", "转诊单", "远程诊断单"};
    private static final String[] TIME_SLOTS = {"", "全天", "上午", "下午"};

    /** A request the server turns down, with the Result code to answer. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    private final Store store;
    private final String appId;
    private final String secret;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;

    public ApiServer(Store store, String appId, String secret) {
        this.store = store;
        this.appId = appId;
        this.secret = secret;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Object data;
            synchronized (store) {
                data = path.startsWith("stub/") ? stub(path.substring(5), params) : call(path, params);
            }
            result.put("code", 0);
            result.put("info", "ok");
            result.put("data", data);
        } catch (Refusal refusal) {
            result.put("code", refusal.code);
            result.put("info", refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            result.put("code", 4);
            result.put("info", "服务器异常：" + e);
        }
        byte[] body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object call(String path, Map<String, String> params) {
        if (!appId.equals(params.get("appid"))) {
            throw new Refusal(3, "appid 无效");
        }
        if (!sign(params, secret).equalsIgnoreCase(String.valueOf(params.get("sign")))) {
            throw new Refusal(2, "签名错误");
        }
        switch (path) {
            case "msg/verifycode":
                return sendVerifyCode(params);
            case "auth/smslogin":
                return smsLogin(params);
            default:
                break;
        }
        Store.Doctor me = loggedIn(params);
        switch (path) {
            case "hospital/list":
                return page(hospitals(), params);
            case "hospital/deptlist":
                return departments(params);
            case "doctor/list":
                return page(doctors(me, store.doctors, params), params);
            case "doctor/unionlist":
                return page(doctors(me, followed(me), params), params);
            case "doctor/union":
                return follow(me, params);
            case "doctor/mypatients":
                return page(patients(me, params), params);
            case "doctor/createpatient":
                return createPatient(me, params);
            case "order/create":
                return createOrder(me, params);
            case "order/cancel":
                return cancelOrder(me, params);
            case "order/end":
                return endOrder(me, params);
            case "order/list":
                return page(orders(me, params), params);
            case "order/status":
                return orderInfo(me, params);
            case "order/transfer/arrange":
                return arrangeTransfer(receivedOrder(me, params, 2), params);
            case "order/attending/arrange":
                return arrangeAttending(receivedOrder(me, params, 3), params);
            case "order/transfer/notify":
                return notifyTransfer(me, params);
            case "order/attending/notify":
                return notifyAttending(me, params);
            case "order/transfer/detail":
                return transferDetail(order(me, params, 2));
            case "order/attending/detail":
                return attendingDetail(order(me, params, 3));
            case "user/addbankcard":
                return addBankCard(me, params);
            case "user/delbankcard":
                return deleteBankCard(me, params);
            case "user/bankcardlist":
                return page(bankCards(me), params);
            case "user/balance":
                return balance(me);
            case "user/detaillist":
                return page(accountDetails(me), params);
            case "user/feedback":
                return feedback(me, params);
            case "user/withdraw":
                return withdraw(me, params);
            case "user/withdrawlist":
                return page(withdrawRecords(me), params);
            default:
                throw new Refusal(1, "没有这个接口：" + path);
        }
    }

    private Object stub(String path, Map<String, String> params) {
        switch (path) {
            case "order/accept":
            case "order/refuse": {
                Store.Order order = existingOrder(params);
                if (order.type != 1 || order.status != 10) {
                    throw new Refusal(5, "该订单不是待接受的会诊");
                }
                order.status = path.equals("order/accept") ? 20 : 30;
                return orderJson(order, store.doctor(order.receiverId));
            }
            case "order/arrange": {
                Store.Order order = existingOrder(params);
                if (order.type == 2) {
                    return arrangeTransfer(order, params);
                } else if (order.type == 3) {
                    return arrangeAttending(order, params);
                }
                throw new Refusal(5, "只有转诊和远程诊断订单需要安排");
            }
            case "sms":
                return Sms.lastCode(need(params, "mobile"));
            case "token/expire": {
                Store.Doctor doctor = store.doctorByPhone(need(params, "mobile"));
                if (doctor == null) {
                    throw new Refusal(5, "该手机号未注册");
                }
                store.tokens.values().removeIf(id -> id == doctor.id);
                return null;
            }
            default:
                throw new Refusal(1, "没有这个接口：stub/" + path);
        }
    }

    /** CommonUtil.signParams's signature: "k=v&k=v" over the sorted parameters, the secret, MD5. */
    static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- login

    private Object sendVerifyCode(Map<String, String> params) {
        String mobile = need(params, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(1, "手机号格式不正确");
        }
        Sms.sendCode(mobile);
        return null;
    }

    private Object smsLogin(Map<String, String> params) {
        String mobile = need(params, "mobile");
        String code = need(params, "code");
        Store.Doctor doctor = store.doctorByPhone(mobile);
        if (doctor == null) {
            throw new Refusal(5, "该手机号未注册");
        }
        if (!code.equals(doctor.password) && !Sms.useCode(mobile, code)) {
            throw new Refusal(5, "验证码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, doctor.id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", doctor.name);
        info.put("city", store.hospital(doctor.hospitalId).city);
        info.put("hospital", store.hospital(doctor.hospitalId).name);
        info.put("goodAt", doctor.specialty);
        info.put("avatar", doctor.avatar);
        info.put("userid", doctor.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("doctorinfo", info);
        data.put("token", token);
        return data;
    }

    private Store.Doctor loggedIn(Map<String, String> params) {
        String token = params.get("token");
        if (token == null || token.isEmpty()) {
            throw new Refusal(6, "请先登录");
        }
        Store.Doctor doctor = store.doctorByToken(token);
        if (doctor == null) {
            throw new Refusal(7, "登录已过期，请重新登录");
        }
        return doctor;
    }

    // ---- hospitals and doctors

    private List<Object> hospitals() {
        List<Object> list = new ArrayList<>();
        for (Store.Hospital hospital : store.hospitals) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("hospitalId", hospital.id);
            json.put("hospitalName", hospital.name);
            list.add(json);
        }
        return list;
    }

    private Object departments(Map<String, String> params) {
        Store.Hospital hospital = store.hospital(number(params, "hospitalId"));
        if (hospital == null) {
            throw new Refusal(1, "医院不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Store.Department parent : hospital.departments) {
            List<Object> children = new ArrayList<>();
            for (Store.Department child : parent.children) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("deptId", child.id);
                json.put("deptName", child.name);
                children.add(json);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("deptId", parent.id);
            json.put("deptName", parent.name);
            json.put("secondList", children);
            list.add(json);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("count", list.size());
        data.put("totalPages", 1);
        return data;
    }

    private List<Store.Doctor> followed(Store.Doctor me) {
        List<Store.Doctor> list = new ArrayList<>();
        for (int id : me.follows) {
            list.add(store.doctor(id));
        }
        return list;
    }

    /** The doctors that match hospitalId, deptId (a child or its parent) and name; 0 and "" match all. */
    private List<Object> doctors(Store.Doctor me, List<Store.Doctor> doctors, Map<String, String> params) {
        int hospitalId = number(params, "hospitalId");
        int deptId = number(params, "deptId");
        String name = params.getOrDefault("name", "");
        List<Object> list = new ArrayList<>();
        for (Store.Doctor doctor : doctors) {
            Store.Department parent = store.parentOf(doctor.deptId);
            if ((hospitalId == 0 || doctor.hospitalId == hospitalId)
                    && (deptId == 0 || doctor.deptId == deptId || parent != null && parent.id == deptId)
                    && doctor.name.contains(name)) {
                Store.Hospital hospital = store.hospital(doctor.hospitalId);
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("doctorId", doctor.id);
                json.put("deptId", doctor.deptId);
                json.put("hospitalId", doctor.hospitalId);
                json.put("status", me.follows.contains(doctor.id) ? 1 : 0);
                json.put("name", doctor.name);
                json.put("title", doctor.title);
                json.put("specialty", doctor.specialty);
                json.put("hospitalName", hospital.name);
                json.put("deptName", store.department(doctor.deptId).name);
                json.put("avatar", doctor.avatar);
                json.put("city", hospital.city);
                list.add(json);
            }
        }
        return list;
    }

    /** type 1 follows the doctor, type 0 stops following. */
    private Object follow(Store.Doctor me, Map<String, String> params) {
        Store.Doctor doctor = store.doctor(number(params, "doctorId"));
        if (doctor == null) {
            throw new Refusal(1, "医生不存在");
        }
        if (doctor.id == me.id) {
            throw new Refusal(5, "不能关注自己");
        }
        Integer id = doctor.id;
        me.follows.remove(id);
        if (number(params, "type") == 1) {
            me.follows.add(id);
        }
        return null;
    }

    // ---- patients

    /** My patients whose name holds the name parameter, newest first. */
    private List<Object> patients(Store.Doctor me, Map<String, String> params) {
        String name = params.getOrDefault("name", "");
        int orderType = number(params, "orderType");
        List<Object> list = new ArrayList<>();
        for (Store.Patient patient : store.patients) {
            if (patient.doctorId == me.id && patient.name.contains(name)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("status", hasOpenOrder(patient, orderType) ? 1 : 0);
                json.put("patientId", patient.id);
                json.put("sex", patient.sex);
                json.put("age", patient.age);
                json.put("realName", patient.name);
                json.put("mobile", patient.mobile);
                json.put("createTime", patient.createTime);
                list.add(json);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Patient.STATUS_HAS_APPOINTMENT: an order of that type for the patient is initiated or accepted. */
    private boolean hasOpenOrder(Store.Patient patient, int type) {
        for (Store.Order order : store.orders) {
            if (order.patientId == patient.id && order.type == type && (order.status == 10 || order.status == 20)) {
                return true;
            }
        }
        return false;
    }

    private Object createPatient(Store.Doctor me, Map<String, String> params) {
        String name = need(params, "name");
        int sex = number(params, "sex");
        int age = number(params, "age");
        String mobile = need(params, "mobile");
        if (sex != 1 && sex != 2) {
            throw new Refusal(1, "性别不正确");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(1, "手机号格式不正确");
        }
        for (Store.Patient patient : store.patients) {
            if (patient.doctorId == me.id && patient.mobile.equals(mobile)) {
                throw new Refusal(5, "该手机号的患者已存在");
            }
        }
        Store.Patient patient = new Store.Patient();
        patient.id = store.nextId();
        patient.doctorId = me.id;
        patient.name = name;
        patient.sex = sex;
        patient.age = age;
        patient.mobile = mobile;
        patient.createTime = Store.now();
        store.patients.add(patient);
        return null;
    }

    // ---- orders

    private Object createOrder(Store.Doctor me, Map<String, String> params) {
        Store.Doctor receiver = store.doctor(number(params, "doctorId"));
        Store.Patient patient = store.patient(number(params, "patientId"));
        int type = number(params, "type");
        if (receiver == null) {
            throw new Refusal(1, "医生不存在");
        }
        if (patient == null || patient.doctorId != me.id) {
            throw new Refusal(1, "患者不存在");
        }
        if (type < 1 || type > 3) {
            throw new Refusal(1, "订单类型不正确");
        }
        if (receiver.id == me.id) {
            throw new Refusal(5, "不能邀请自己");
        }
        Store.Order order = new Store.Order();
        order.id = store.nextId();
        order.type = type;
        order.sponsorId = me.id;
        order.receiverId = receiver.id;
        order.patientId = patient.id;
        order.status = 10;
        order.createTime = Store.now();
        order.sessionId = "session-" + order.id;
        order.diagnosis = params.get("diagnosis");
        order.images = params.get("images");
        store.orders.add(order);
        // Printed, as the SMS gateway prints codes: the /stub/ steps need the id, which the app never shows.
        System.out.println("Order " + order.id + ": type " + type + ", from doctor " + me.id + " (" + me.name + ") to doctor "
                + receiver.id + " (" + receiver.name + "), patient " + patient.id + " (" + patient.name + ")");
        System.out.flush();
        return orderJson(order, me);
    }

    private Object cancelOrder(Store.Doctor me, Map<String, String> params) {
        Store.Order order = order(me, params, 0);
        if (order.sponsorId != me.id) {
            throw new Refusal(6, "只有发起人可以取消订单");
        }
        if (order.status != 10) {
            throw new Refusal(5, "订单已被接受或已结束，不能取消");
        }
        order.status = 40;
        return null;
    }

    private Object endOrder(Store.Doctor me, Map<String, String> params) {
        Store.Order order = order(me, params, 0);
        if (order.status != 20) {
            throw new Refusal(5, "订单不在进行中");
        }
        order.status = 50;
        return null;
    }

    /** The orders of the type where I am sponsor or receiver, by patient name, newest first. */
    private List<Object> orders(Store.Doctor me, Map<String, String> params) {
        int type = number(params, "type");
        String name = params.getOrDefault("name", "");
        List<Object> list = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (order.type == type && (order.sponsorId == me.id || order.receiverId == me.id)
                    && store.patient(order.patientId).name.contains(name)) {
                list.add(orderJson(order, me));
            }
        }
        Collections.reverse(list);
        return list;
    }

    private Object orderInfo(Store.Doctor me, Map<String, String> params) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderinfo", orderJson(order(me, params, 0), me));
        return data;
    }

    /** The receiver answers a transfer: 1 with the bed it arranged, 0 when it has none. */
    private Object arrangeTransfer(Store.Order order, Map<String, String> params) {
        if (order.type != 2 || order.transferStatus != 0) {
            throw new Refusal(5, "该转诊已处理");
        }
        if (number(params, "isArranged") == 1) {
            order.toHospital = need(params, "hospitalName");
            order.toDept = need(params, "deptName");
            order.bedNumber = need(params, "bedNumber");
            order.transferDate = need(params, "transferDate");
            order.transferPeriod = number(params, "transferPeriod");
            order.transferStatus = 2;
            order.status = 20;
        } else {
            order.transferStatus = 1;
            order.status = 50;
        }
        return orderJson(order, store.doctor(order.receiverId));
    }

    /** The receiver answers a diagnosis: 1 accepts, 0 refuses. */
    private Object arrangeAttending(Store.Order order, Map<String, String> params) {
        if (order.type != 3 || order.attendingStatus != 0) {
            throw new Refusal(5, "该远程诊断已处理");
        }
        if (number(params, "isArranged") == 1) {
            order.attendingStatus = 2;
            order.status = 20;
        } else {
            order.attendingStatus = 1;
            order.status = 30;
        }
        return orderJson(order, store.doctor(order.receiverId));
    }

    private Object notifyTransfer(Store.Doctor me, Map<String, String> params) {
        Store.Order order = order(me, params, 2);
        if (order.sponsorId != me.id) {
            throw new Refusal(6, "只有发起人可以通知患者");
        }
        if (order.transferStatus != 2) {
            throw new Refusal(5, "床位尚未安排");
        }
        order.transferStatus = 4;
        order.status = 50;
        return null;
    }

    private Object notifyAttending(Store.Doctor me, Map<String, String> params) {
        Store.Order order = order(me, params, 3);
        if (order.sponsorId != me.id) {
            throw new Refusal(6, "只有发起人可以通知患者");
        }
        if (order.attendingStatus != 2) {
            throw new Refusal(5, "对方尚未同意远程诊断");
        }
        order.fee = money(params, "amount").toPlainString();
        order.attendingDate = need(params, "date");
        order.attendingPeriod = number(params, "period");
        order.status = 50;
        return null;
    }

    private Object transferDetail(Store.Order order) {
        Store.Doctor sponsor = store.doctor(order.sponsorId);
        Store.Doctor receiver = store.doctor(order.receiverId);
        Store.Patient patient = store.patient(order.patientId);
        String[] remarks = {"等待对方安排", "对方未能安排床位", "已安排床位", "", "已通知患者"};
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("title", ORDER_TYPES[order.type]);
        json.put("orderNo", orderNo(order));
        json.put("patientName", patient.name);
        json.put("checkRemark", remarks[order.transferStatus]);
        json.put("sex", patient.sex == 1 ? "男" : "女");
        json.put("age", String.valueOf(patient.age));
        json.put("mobile", patient.mobile);
        json.put("toHospital", order.toHospital != null ? order.toHospital : store.hospital(receiver.hospitalId).name);
        json.put("toDept", order.toDept != null ? order.toDept : store.department(receiver.deptId).name);
        json.put("toDoctor", receiver.name);
        json.put("bedNumber", order.bedNumber);
        json.put("transferDate", withSlot(order.transferDate, order.transferPeriod));
        json.put("fromHospital", store.hospital(sponsor.hospitalId).name);
        json.put("fromDept", store.department(sponsor.deptId).name);
        json.put("fromDoctor", sponsor.name);
        json.put("transferStatus", order.transferStatus);
        return json;
    }

    private Object attendingDetail(Store.Order order) {
        Store.Doctor sponsor = store.doctor(order.sponsorId);
        Store.Doctor receiver = store.doctor(order.receiverId);
        Store.Patient patient = store.patient(order.patientId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("title", ORDER_TYPES[order.type]);
        json.put("orderNo", orderNo(order));
        json.put("patientName", patient.name);
        json.put("sex", patient.sex == 1 ? "男" : "女");
        json.put("age", patient.age);
        json.put("mobile", patient.mobile);
        json.put("attendingDate", withSlot(order.attendingDate, order.attendingPeriod));
        json.put("attendingStatus", order.attendingStatus);
        json.put("toHospital", store.hospital(receiver.hospitalId).name);
        json.put("toDept", store.department(receiver.deptId).name);
        json.put("toDoctor", receiver.name);
        json.put("fromHospital", store.hospital(sponsor.hospitalId).name);
        json.put("fromDept", store.department(sponsor.deptId).name);
        json.put("fromDoctor", sponsor.name);
        return json;
    }

    /** An Order as the viewer sees it: name and unionDoctorId are the other doctor's. */
    private Map<String, Object> orderJson(Store.Order order, Store.Doctor viewer) {
        Store.Doctor other = store.doctor(order.sponsorId == viewer.id ? order.receiverId : order.sponsorId);
        String[] statusNames = {"", "已发起", "已接受", "已拒绝", "已取消", "已完成"};
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", order.id);
        json.put("type", order.type);
        json.put("status", order.status);
        json.put("inviteStatusName", statusNames[order.status / 10]);
        json.put("name", other.name);
        json.put("unionDoctorId", other.id);
        json.put("sponsorId", order.sponsorId);
        json.put("sessionId", order.sessionId);
        json.put("createTime", order.createTime);
        return json;
    }

    private static String orderNo(Store.Order order) {
        return order.createTime.substring(0, 10).replace("-", "") + String.format("%06d", order.id);
    }

    private static String withSlot(String date, int slot) {
        if (date == null) {
            return null;
        }
        return slot > 0 && slot < TIME_SLOTS.length ? date + " " + TIME_SLOTS[slot] : date;
    }

    private Store.Order existingOrder(Map<String, String> params) {
        Store.Order order = store.order(number(params, "orderId"));
        if (order == null) {
            throw new Refusal(1, "订单不存在");
        }
        return order;
    }

    /** The order of the orderId parameter, of that type (0 any), where I am sponsor or receiver. */
    private Store.Order order(Store.Doctor me, Map<String, String> params, int type) {
        Store.Order order = existingOrder(params);
        if (type != 0 && order.type != type) {
            throw new Refusal(1, "订单类型不符");
        }
        if (order.sponsorId != me.id && order.receiverId != me.id) {
            throw new Refusal(6, "无权查看该订单");
        }
        return order;
    }

    private Store.Order receivedOrder(Store.Doctor me, Map<String, String> params, int type) {
        Store.Order order = order(me, params, type);
        if (order.receiverId != me.id) {
            throw new Refusal(6, "只有接收人可以安排");
        }
        return order;
    }

    // ---- account

    private Object addBankCard(Store.Doctor me, Map<String, String> params) {
        Store.BankCard card = new Store.BankCard();
        card.cardType = need(params, "cardType");
        card.cardNo = need(params, "cardno");
        card.bankName = need(params, "bankName");
        card.holder = need(params, "name");
        card.mobile = need(params, "mobile");
        if (!card.cardNo.matches("\\d{12,19}")) {
            throw new Refusal(1, "银行卡号不正确");
        }
        card.id = store.nextId();
        card.doctorId = me.id;
        store.cards.add(card);
        return null;
    }

    private Object deleteBankCard(Store.Doctor me, Map<String, String> params) {
        store.cards.remove(myCard(me, params));
        return null;
    }

    private Store.BankCard myCard(Store.Doctor me, Map<String, String> params) {
        Store.BankCard card = store.card(number(params, "cardId"));
        if (card == null || card.doctorId != me.id) {
            throw new Refusal(5, "银行卡不存在");
        }
        return card;
    }

    private List<Object> bankCards(Store.Doctor me) {
        List<Object> list = new ArrayList<>();
        for (Store.BankCard card : store.cards) {
            if (card.doctorId == me.id) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("cardId", card.id);
                json.put("bankName", card.bankName);
                json.put("cardNo", card.cardNo);
                json.put("cardType", card.cardType);
                list.add(json);
            }
        }
        return list;
    }

    private Object balance(Store.Doctor me) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("balance", me.balance.setScale(2).toPlainString());
        json.put("strbalance", me.balance.setScale(2).toPlainString());
        return json;
    }

    private List<Object> accountDetails(Store.Doctor me) {
        List<Object> list = new ArrayList<>();
        for (Store.AccountEntry entry : store.entries) {
            if (entry.doctorId == me.id) {
                String amount = entry.amount.setScale(2).toPlainString();
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("detailId", entry.id);
                json.put("title", entry.title);
                json.put("createTime", entry.createTime);
                json.put("balance", entry.balance.setScale(2).toPlainString());
                json.put("amount", amount);
                json.put("strbalance", entry.balance.setScale(2).toPlainString());
                json.put("stramount", entry.amount.signum() > 0 ? "+" + amount : amount);
                list.add(json);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private Object feedback(Store.Doctor me, Map<String, String> params) {
        Store.Feedback feedback = new Store.Feedback();
        feedback.doctorId = me.id;
        feedback.content = need(params, "content");
        feedback.origin = params.get("origin");
        feedback.createTime = Store.now();
        store.feedback.add(feedback);
        return null;
    }

    private Object withdraw(Store.Doctor me, Map<String, String> params) {
        Store.BankCard card = myCard(me, params);
        BigDecimal amount = money(params, "amount");
        if (amount.signum() <= 0) {
            throw new Refusal(1, "提现金额不正确");
        }
        if (amount.compareTo(me.balance) > 0) {
            throw new Refusal(5, "余额不足");
        }
        Store.Withdrawal withdrawal = new Store.Withdrawal();
        withdrawal.id = store.nextId();
        withdrawal.doctorId = me.id;
        withdrawal.cardId = card.id;
        withdrawal.cardNo = card.cardNo;
        withdrawal.amount = amount;
        withdrawal.createTime = Store.now();
        withdrawal.updateTime = withdrawal.createTime;
        store.withdrawals.add(withdrawal);
        store.addEntry(me, "提现", amount.negate());
        return null;
    }

    private List<Object> withdrawRecords(Store.Doctor me) {
        List<Object> list = new ArrayList<>();
        for (Store.Withdrawal withdrawal : store.withdrawals) {
            if (withdrawal.doctorId == me.id) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("cardId", withdrawal.cardId);
                json.put("cardNo", withdrawal.cardNo);
                json.put("amount", withdrawal.amount.setScale(2).toPlainString());
                json.put("strAmount", withdrawal.amount.setScale(2).toPlainString());
                json.put("status", withdrawal.status);
                json.put("createTime", withdrawal.createTime);
                json.put("updateTime", withdrawal.updateTime);
                list.add(json);
            }
        }
        Collections.reverse(list);
        return list;
    }

    // ---- parameters and pages

    /** One page of the list, by pageIndex (from 1) and pageSize, as BaseListData. */
    private static Map<String, Object> page(List<Object> all, Map<String, String> params) {
        int index = params.containsKey("pageIndex") ? number(params, "pageIndex") : 1;
        int size = params.containsKey("pageSize") ? number(params, "pageSize") : 15;
        if (index < 1 || size < 1) {
            throw new Refusal(1, "分页参数不正确");
        }
        int from = (int) Math.min((long) (index - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(all.subList(from, to)));
        data.put("count", all.size());
        data.put("totalPages", (all.size() + size - 1) / size);
        return data;
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(1, "缺少参数 " + name);
        }
        return value.trim();
    }

    private static int number(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(need(params, name));
        } catch (NumberFormatException e) {
            throw new Refusal(1, "参数 " + name + " 不是整数");
        }
    }

    /** An amount of money with at most two decimals. */
    private static BigDecimal money(Map<String, String> params, String name) {
        try {
            BigDecimal amount = new BigDecimal(need(params, name));
            if (amount.scale() > 2) {
                throw new Refusal(1, "金额最多两位小数");
            }
            return amount.setScale(2);
        } catch (NumberFormatException e) {
            throw new Refusal(1, "参数 " + name + " 不是金额");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
