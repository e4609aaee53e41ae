/*
 * Stand-in for the servers' database: everything the API and IM stand-ins know and change, kept
 * in memory for one run. It starts from the seed file (stubs/seed.json: hospitals with parent and
 * child departments, doctors, patients). The API and IM servers share one Store, so the orders
 * made through the API and their chat sessions are the ones the IM server sees. Callers hold the
 * store's lock (synchronized (store)) while they read or change it.
 */
package com.albevel.stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Hospital {
        public int id;
        public String name;
        public String city;
        public List<Department> departments = new ArrayList<>();
    }

    /** A parent department has children; a child department has none. */
    public static class Department {
        public int id;
        public String name;
        public List<Department> children = new ArrayList<>();
    }

    public static class Doctor {
        public int id;
        public String phone;
        public String password;
        public String name;
        public String title;
        public String specialty;
        public String avatar;
        public int hospitalId;
        /** A child department. */
        public int deptId;
        public BigDecimal balance = BigDecimal.ZERO;
        /** The union doctors this doctor follows. */
        public List<Integer> follows = new ArrayList<>();
    }

    public static class Patient {
        public int id;
        public int doctorId;
        public String name;
        /** 1 male, 2 female, as CommonUtil.getGenderCode sends it. */
        public int sex;
        public int age;
        public String mobile;
        public String createTime;
    }

    public static class Order {
        public int id;
        /** 1 consultation, 2 transfer, 3 diagnosis. */
        public int type;
        public int sponsorId;
        public int receiverId;
        public int patientId;
        /** 10 initiated, 20 accepted, 30 refused, 40 cancelled, 50 completed. */
        public int status;
        public String createTime;
        public String sessionId;
        public String diagnosis;
        public String images;
        /** Transfers: TransferOrderDetail's STATUS_* (0 unknown, 1 no bed, 2 arranged, 4 notified). */
        public int transferStatus;
        public String toHospital;
        public String toDept;
        public String bedNumber;
        public String transferDate;
        public int transferPeriod;
        /** Diagnoses: 0 waiting, 1 refused, 2 accepted. */
        public int attendingStatus;
        public String fee;
        public String attendingDate;
        public int attendingPeriod;
    }

    public static class BankCard {
        public int id;
        public int doctorId;
        public String cardType;
        public String cardNo;
        public String bankName;
        public String holder;
        public String mobile;
    }

    public static class Withdrawal {
        public int id;
        public int doctorId;
        public int cardId;
        public String cardNo;
        public BigDecimal amount;
        /** 0 in process. */
        public int status;
        public String createTime;
        public String updateTime;
    }

    public static class AccountEntry {
        public int id;
        public int doctorId;
        public String title;
        /** Signed: income positive, withdrawals negative. */
        public BigDecimal amount;
        /** The balance after this entry. */
        public BigDecimal balance;
        public String createTime;
    }

    public static class Feedback {
        public int doctorId;
        public String content;
        public String origin;
        public String createTime;
    }

    /** A chat record, its fields named as the app's SessionMessage reads them. */
    public static class Message {
        public int from_user_id;
        public int to_user_id;
        public int message_type;
        public String from_user_name;
        public String to_user_name;
        public String content;
        public String session_id;
        public String msg_id;
        public long time;
        public Map<String, Object> custom;
    }

    /** A message-center notice, its fields named as the app's NotifyMsg reads them. */
    public static class Notice {
        public String key_id;
        public String title;
        public String content;
        public int send_by;
        public String send_by_name;
        /** NotifyMsg.MSG_TYPE_CHAT (1) or MSG_TYPE_SESSION (2). */
        public int type;
        public String session_id;
        public Map<String, Object> custom;
        public long time;
        public boolean unread;
    }

    // From the seed file.
    public List<Hospital> hospitals = new ArrayList<>();
    public List<Doctor> doctors = new ArrayList<>();
    public List<Patient> patients = new ArrayList<>();

    // Made by the calls.
    public List<Order> orders = new ArrayList<>();
    public List<BankCard> cards = new ArrayList<>();
    public List<Withdrawal> withdrawals = new ArrayList<>();
    public List<AccountEntry> entries = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    /** Each doctor's notices by key_id. */
    public Map<Integer, Map<String, Notice>> notices = new HashMap<>();
    /** Logged-in tokens and their doctors. */
    public Map<String, Integer> tokens = new HashMap<>();

    private int lastId = 1000;
    private long lastTime;

    public static Store load(Path seedFile) throws IOException {
        Store store = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Store.class);
        for (Patient patient : store.patients) {
            if (patient.id == 0) {
                patient.id = store.nextId();
            }
            if (patient.createTime == null) {
                patient.createTime = now();
            }
        }
        // An opening balance shows in the account details as its first entry.
        for (Doctor doctor : store.doctors) {
            BigDecimal opening = doctor.balance;
            doctor.balance = BigDecimal.ZERO;
            if (opening.signum() != 0) {
                store.addEntry(doctor, "期初余额", opening);
            }
        }
        return store;
    }

    public int nextId() {
        return ++lastId;
    }

    /** Milliseconds, strictly increasing, so two messages never share a time. */
    public long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public Doctor doctor(int id) {
        for (Doctor doctor : doctors) {
            if (doctor.id == id) {
                return doctor;
            }
        }
        return null;
    }

    public Doctor doctorByPhone(String phone) {
        for (Doctor doctor : doctors) {
            if (doctor.phone.equals(phone)) {
                return doctor;
            }
        }
        return null;
    }

    public Doctor doctorByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : doctor(id);
    }

    public Hospital hospital(int id) {
        for (Hospital hospital : hospitals) {
            if (hospital.id == id) {
                return hospital;
            }
        }
        return null;
    }

    /** A parent or child department of any hospital. */
    public Department department(int id) {
        for (Hospital hospital : hospitals) {
            for (Department parent : hospital.departments) {
                if (parent.id == id) {
                    return parent;
                }
                for (Department child : parent.children) {
                    if (child.id == id) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /** The parent department that holds the child department, or null. */
    public Department parentOf(int childId) {
        for (Hospital hospital : hospitals) {
            for (Department parent : hospital.departments) {
                for (Department child : parent.children) {
                    if (child.id == childId) {
                        return parent;
                    }
                }
            }
        }
        return null;
    }

    public Patient patient(int id) {
        for (Patient patient : patients) {
            if (patient.id == id) {
                return patient;
            }
        }
        return null;
    }

    public Order order(int id) {
        for (Order order : orders) {
            if (order.id == id) {
                return order;
            }
        }
        return null;
    }

    public Order orderBySession(String sessionId) {
        for (Order order : orders) {
            if (order.sessionId.equals(sessionId)) {
                return order;
            }
        }
        return null;
    }

    public BankCard card(int id) {
        for (BankCard card : cards) {
            if (card.id == id) {
                return card;
            }
        }
        return null;
    }

    /** Changes the doctor's balance by amount and records it in the account details. */
    public AccountEntry addEntry(Doctor doctor, String title, BigDecimal amount) {
        doctor.balance = doctor.balance.add(amount);
        AccountEntry entry = new AccountEntry();
        entry.id = nextId();
        entry.doctorId = doctor.id;
        entry.title = title;
        entry.amount = amount;
        entry.balance = doctor.balance;
        entry.createTime = now();
        entries.add(entry);
        return entry;
    }

    public Map<String, Notice> noticesOf(int doctorId) {
        return notices.computeIfAbsent(doctorId, id -> new LinkedHashMap<>());
    }
}
