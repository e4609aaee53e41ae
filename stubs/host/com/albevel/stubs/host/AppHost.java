/*
 * Runs the app the way its users do, on Robolectric standing in for the phone, against the
 * stand-in servers: `bash stubs/run-app.sh` (see README). It starts the servers, launches the
 * app from its launcher activity, and then reads one command a line from standard input:
 *
 *   tap ID|TEXT        tap a view by its id name or its text (the top dialog first)
 *   type ID|HINT TEXT  type TEXT into a field (found by id name or hint)
 *   enter ID|HINT      press the keyboard's action key (search, done) in that field
 *   pick TEXT          pick an item of a shown dialog or list (same as tap)
 *   drag ID|TEXT DX DY a finger put on that view, moved by DX, DY pixels and lifted
 *   allow              allow what the app asks for (with nothing asked: allow in the phone's
 *                      settings what was last refused)
 *   deny               refuse it this time
 *   deny-always        refuse it for good ("don't ask again")
 *   back               press back
 *   restart            close the app and start it again from its icon, with the same app data
 *   rotate             turn the phone: the screen in front is made anew, as Android does
 *   wait MILLIS        let the app run
 *   show               print the screen again
 *   quit
 *
 * After each step it writes a PNG of the screen to target/screens/ (setting phone.screens) and
 * prints the visible views' ids and texts, the last toast, the permissions the app is asking for
 * and the intents it handed to other apps since the last step. SMS codes and created orders
 * appear on standard output, where the stand-in servers print them. With phone.joinServers=true
 * it starts no servers and joins those that another run started (a second doctor's phone); with
 * phone.start=CLASS it starts that activity (an example) instead of the launcher.
 */
package com.albevel.stubs.host;

import com.albevel.stubs.server.StubServers;

import android.content.Intent;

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
        if (!Boolean.getBoolean("phone.joinServers")) {
            StubServers.startFromSettings();
        }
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
                    case "drag":
                        String[] move = argument.split(" ");
                        int n = move.length;
                        phone.drag(String.join(" ", java.util.Arrays.copyOf(move, n - 2)),
                                Float.parseFloat(move[n - 2]), Float.parseFloat(move[n - 1]));
                        break;
                    case "allow":
                        if (phone.askedPermissions() == null) {
                            phone.allowInSettings();
                        } else {
                            phone.answerPermissions(true);
                        }
                        break;
                    case "deny":
                    case "deny-always":
                        phone.denyPermissions(parts[0].equals("deny-always"));
                        break;
                    case "rotate":
                        phone.rotate();
                        break;
                    case "restart":
                        phone.restart();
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
                        System.out.flush();
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("could not " + line + ": " + e);
            }
            show(phone, screens, shot++);
        }
        StubServers.stopAll();
    }

    /** How many of the phone's intents to other apps were printed. */
    private int handed;

    private void show(Phone phone, File screens, int shot) throws IOException {
        File png = new File(screens, String.format("%03d.png", shot));
        phone.screenshot(png);
        System.out.println("==== " + png.getPath());
        System.out.print(phone.describe());
        String[] asked = phone.askedPermissions();
        if (asked != null) {
            System.out.println("asks for permission: " + String.join(", ", asked) + " (allow, deny, deny-always)");
        }
        for (; handed < phone.otherIntents().size(); handed++) {
            Intent intent = phone.otherIntents().get(handed);
            System.out.println("handed to another app: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
        }
        System.out.flush();
    }
}
