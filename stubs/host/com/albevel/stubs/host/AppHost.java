/*
 * Runs the app the way its users do, on Robolectric standing in for the phone, against the
 * stand-in servers: `bash stubs/run-app.sh` (see README). It starts the servers, launches the
 * app from its launcher activity, and then reads one command a line from standard input:
 *
 *   tap ID|TEXT        tap a view by its id name or its text (the top dialog first)
 *   type ID|HINT TEXT  type TEXT into a field (found by id name or hint)
 *   enter ID|HINT      press the keyboard's action key (search, done) in that field
 *   pick TEXT          pick an item of a shown dialog or list (same as tap)
 *   back               press back
 *   wait MILLIS        let the app run
 *   show               print the screen again
 *   quit
 *
 * After each step it writes a PNG of the screen to target/screens/ and prints the visible
 * views' ids and texts and the last toast. SMS codes appear on standard output, where the SMS
 * gateway stand-in prints them.
 */
package com.albevel.stubs.host;

import com.albevel.stubs.server.StubServers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        StubServers.startFromSettings();
        PhotoLibrary.install(new File(System.getProperty("phone.dir", "target/phone"), "Pictures"));
        File screens = new File(System.getProperty("phone.screens", "target/screens"));
        Phone phone = Phone.launch();
        int shot = 0;
        show(phone, screens, shot++);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split(" ", 2);
            String argument = parts.length > 1 ? parts[1].trim() : "";
            try {
                switch (parts[0]) {
                    case "tap":
                    case "pick":
                        phone.tap(argument);
                        break;
                    case "type":
                        String[] field = argument.split(" ", 2);
                        phone.type(field[0], field.length > 1 ? field[1] : "");
                        break;
                    case "enter":
                        phone.enter(argument);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.run(Long.parseLong(argument));
                        break;
                    case "show":
                        break;
                    case "quit":
                        StubServers.stopAll();
                        return;
                    default:
                        System.out.println("unknown command: " + parts[0]);
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("could not " + line + ": " + e);
            }
            show(phone, screens, shot++);
        }
        StubServers.stopAll();
    }

    private static void show(Phone phone, File screens, int shot) throws IOException {
        File png = new File(screens, String.format("%03d.png", shot));
        phone.screenshot(png);
        System.out.println("==== " + png.getPath());
        System.out.print(phone.describe());
        System.out.flush();
    }
}
