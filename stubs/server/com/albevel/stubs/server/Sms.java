/*
 * Stand-in for the SMS gateway that sends verification codes to phones. It prints each message to
 * standard output ("SMS to 13800000001: code 123456") so a person can type the code, and keeps
 * the last code of each phone, which tests read with Sms.lastCode(phone).
 */
package com.albevel.stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Sms {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private Sms() {
    }

    /** Makes a new random 6-digit code for the phone, "sends" it and returns it. */
    static String sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        System.out.flush();
        return code;
    }

    /** The last code sent to the phone and not used yet, or null. */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    /** True when code is the phone's last code; a matching code is used up. */
    static boolean useCode(String phone, String code) {
        return code != null && CODES.remove(phone, code);
    }
}
