package com.albevel.doctor;

import static org.junit.Assert.assertTrue;

import com.albevel.doctor.biz.MainActivity;
import com.albevel.doctor.database.DatabaseHelper;
import com.albevel.doctor.network.RetrofitClient;
import com.albevel.stubs.host.Phone;
import com.albevel.stubs.host.PhotoLibrary;
import com.albevel.stubs.server.Sms;
import com.albevel.stubs.server.Store;
import com.albevel.stubs.server.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its users do: the phone stand-in launches it from its launcher activity and the
 * stand-in servers, started anew from the seed data for each test, answer it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static StubServers servers;
    protected Phone phone;

    @Before
    public void startServers() throws IOException {
        StubServers.stopAll();
        servers = StubServers.startFromSettings();
        PhotoLibrary.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pictures"));
    }

    @After
    public void closeApp() throws ReflectiveOperationException {
        if (phone != null) {
            phone.close();
        }
        // The app keeps these for its process' life; each test is a new process.
        DatabaseHelper.getInstance().close();
        RetrofitClient.instance = null;
        Field api = Class.forName("com.albevel.doctor.network.DoctorApi").getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
    }

    protected Phone launch() {
        phone = Phone.launch();
        return phone;
    }

    /** Logs in on the login screen with the SMS code the server sent, and waits for the main screen. */
    protected Phone loginAs(String mobile) {
        launch();
        phone.type("etPhone", mobile);
        phone.tap("tvGetCode");
        waitUntil(() -> Sms.lastCode(mobile) != null);
        phone.type("etPsw", Sms.lastCode(mobile));
        phone.tap("tvConfirm");
        waitUntil(() -> phone.top() instanceof MainActivity);
        return phone;
    }

    /**
     * Seeds doctors NAME01 to NAMEcount (ids from 101) in a hospital's child department; doctor 1
     * follows them when asked.
     */
    protected void seedDoctors(String name, int count, int hospitalId, int deptId, boolean followedByFirst) {
        Store store = servers.store();
        synchronized (store) {
            for (int i = 1; i <= count; i++) {
                Store.Doctor doctor = new Store.Doctor();
                doctor.id = 100 + i;
                doctor.phone = String.valueOf(13810000000L + i);
                doctor.name = String.format("%s%02d", name, i);
                doctor.title = "主治医师";
                doctor.specialty = "专长" + i;
                doctor.hospitalId = hospitalId;
                doctor.deptId = deptId;
                store.doctors.add(doctor);
                if (followedByFirst) {
                    store.doctor(1).follows.add(doctor.id);
                }
            }
        }
    }

    protected void waitUntil(BooleanSupplier condition) {
        assertTrue("timed out", phone.waitFor(condition, 8000));
    }
}
