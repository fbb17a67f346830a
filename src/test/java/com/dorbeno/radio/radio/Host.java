/*
 * Test scaffolding that gives each test a fresh database helper and records every state the
 * service broadcasts. It also runs the service by hand, because Robolectric only queues the
 * intents passed to startService. Tests call send or idle to deliver the queued starts, and
 * waitFor to poll while playback runs on other threads.
 */
package com.dorbeno.radio.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.service.ForegroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the start example: a fresh process, the looper, and each
 * service start that the app asks for handed to one ForegroundService, as Android would do.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /** Every "methode" the service has broadcast. */
    public final List<String> states = new ArrayList<>();
    public ServiceController<ForegroundService> service;
    private int startId;

    public Host() throws Exception {
        // Clears the DBHelperLocal singleton through reflection, so getInstance builds a new
        // helper for this test's application instead of reusing one from an earlier test.
        Field instance = DBHelperLocal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("methode"));
            }
        }, new IntentFilter(ForegroundService.ACTION));
    }

    /** Starts the stand-in station on the bundled list's port, or uses the one running there. */
    public static void startStation() throws Exception {
        // Runs the stub server as a single-file Java program on port 8000, serving the files in
        // stubs/station; the shutdown hook ends it when the JVM exits.
        Process station = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StationServer.java", "8000", "stubs/station")
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(station::destroy));
        // Tries to connect up to 100 times, 100 ms apart, which is about ten seconds, before
        // failing.
        for (int tries = 0; ; tries++) {
            try {
                new Socket("localhost", 8000).close();
                return;
            } catch (Exception e) {
                assertTrue("the station does not answer", tries < 100);
                Thread.sleep(100);
            }
        }
    }

    public void send(String action) {
        app.startService(new Intent(app, ForegroundService.class).setAction(action));
        idle();
    }

    public void idle() {
        shadowOf(getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // The first queued start creates the service; later starts reuse it, each with a
            // higher start id.
            if (service == null)
                service = Robolectric.buildService(ForegroundService.class, intent).create();
            service.get().onStartCommand(intent, 0, ++startId);
            shadowOf(getMainLooper()).idle();
            // After stopSelf the service is destroyed and dropped, so tests see null and the next
            // start creates a new instance.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles before each check, because broadcasts from playback threads are handled only while
        // the main looper runs; fails after ten seconds.
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
