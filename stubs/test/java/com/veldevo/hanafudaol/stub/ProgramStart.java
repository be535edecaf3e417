/*
 * The start class (not a test of the program; a Robolectric test run is only how it is started): starts the portal
 * and online stand-ins on free local ports, points the program at them, starts the program itself (AndroidLauncher,
 * built by Robolectric, with the Device stand-in as the phone) and follows an input script, printing what the program
 * shows as it runs: scene changes, Android dialogs with their texts and buttons, toasts, the activities it starts
 * (another app: action and URL), the requests the portal stand-in receives, and at the end what changed in the saved
 * settings file. Run:
 *   mvn -q test -Dtest=ProgramStart -Dscript=path/to/script.txt -Dsurefire.failIfNoSpecifiedTests=false
 * Script lines ('#' starts a comment; N and MAX count frames, about 60 a second):
 *   tap X Y | drag X1 Y1 X2 Y2 | back | wait N | waitscene NAME [MAX] | waitdialog TEXT [MAX] | press TEXT
 *   | type VIEW-ID [TEXT] | pause | resume
 * NAME is a MainScreen task (TITLE, MENU, ... with or without TASK_) or a scene class (TitleScene). press waits for a
 * showing dialog with a button of that text (up to 3600 frames) and clicks it. type waits likewise for a showing
 * dialog with a text field of that resource id name (R.id) and sets its text, as the phone's keyboard would. The run passes when the script ran to
 * its end and fails on a line that timed out.
 */
package com.veldevo.hanafudaol.stub;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.veldevo.hanafudaol.AndroidLauncher;
import com.veldevo.hanafudaol.GameContext;
import com.veldevo.hanafudaol.MainScreen;
import com.veldevo.hanafudaol.ui.ToastManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ValroVel.BsOnline;

@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    /** The app's settings file in its local storage (GameContext.PATH_SAVE_FILE). */
    static final String SETTINGS_FILE = "btd_hanafuda_data.dat";
    /** Frames a waiting line may take before it counts as timed out: 60 s. */
    static final int DEFAULT_MAX_FRAMES = 3600;

    // ---- The settings that point the program at the stand-ins on this machine: all of them here. ---------------
    static void pointProgramAt(PortalServer portal, RelayServer relay) {
        System.setProperty(PortalServer.PROPERTY, portal.getBaseUrl());
        System.setProperty(BsOnline.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(BsOnline.PORT_PROPERTY, Integer.toString(relay.getPort()));
    }

    public PortalServer portal;
    public RelayServer relay;
    public Device device;

    private String scene = "";
    private String dialogShown;
    private int toastsSeen;
    private int activitiesSeen;
    private String gameToast;
    private int requestsSeen;
    private Map<String, String> settingsAtStart;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        List<String> lines = script == null || script.isEmpty() ? new ArrayList<>()
                : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        start();
        Throwable failure = null;
        try {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (device.isFinished()) {
                    throw new AssertionError("script line " + (i + 1) + " '" + line + "': the program has ended");
                }
                System.out.println("> " + line);
                if (!exec(line)) throw new AssertionError("script line " + (i + 1) + " '" + line + "' timed out");
            }
            System.out.println("script ran to its end (" + device.frameCount() + " frames)");
        } catch (Throwable t) {
            failure = t;
            throw t;
        } finally {
            try {
                end();
            } catch (RuntimeException | Error e) {
                if (failure == null) throw e;
                failure.addSuppressed(e);
            }
        }
    }

    /** Starts the stand-ins and the program, and renders its first frame. */
    public void start() throws Exception {
        if (portal == null) portal = new PortalServer(); // a test may set up its portal stand-in first
        portal.start(0);
        relay = new RelayServer();
        relay.start(0);
        pointProgramAt(portal, relay);
        System.out.println("portal stand-in on port " + portal.getPort() + ", online stand-in on port " + relay.getPort());
        device = Device.start(AndroidLauncher.class);
        settingsAtStart = settings();
        device.afterFrame = this::report;
        report();
        device.frame();
    }

    /** Ends the program as the phone would and starts it again in the same process, with the same stand-ins. */
    public void restart() {
        device.finish();
        device = Device.start(AndroidLauncher.class);
        activitiesSeen = 0;
        device.afterFrame = this::report;
        device.frame();
    }

    /** Ends the program as the phone would (finish, destroy), prints the settings that changed, stops the stand-ins. */
    public void end() {
        try {
            if (device != null) {
                device.finish();
                report();
                printSettingsChanges();
            }
        } finally {
            if (relay != null) relay.stop();
            if (portal != null) portal.stop();
        }
    }

    /** One script line; false when it waited in vain. */
    public boolean exec(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String rest = w.length > 1 ? w[1].trim() : "";
        int[] n = ints(rest);
        int need = w[0].equalsIgnoreCase("tap") ? 2 : w[0].equalsIgnoreCase("drag") ? 4 : w[0].equalsIgnoreCase("wait") ? 1 : 0;
        if (n.length < need) throw new IllegalArgumentException("script line '" + line + "' needs " + need + " numbers");
        switch (w[0].toLowerCase()) {
        case "tap": device.tap(n[0], n[1]); return true;
        case "drag": device.drag(n[0], n[1], n[2], n[3]); return true;
        case "back": device.back(); return true;
        case "wait": device.frame(n[0]); return true;
        case "pause": device.pause(); return true;
        case "resume": device.resume(); return true;
        case "waitscene": {
            String[] a = rest.split("\\s+");
            return device.waitUntil(() -> isScene(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : DEFAULT_MAX_FRAMES);
        }
        case "waitdialog": {
            String text = withoutMax(rest);
            return device.waitUntil(() -> device.dialogShows(text), maxOf(rest));
        }
        case "press": {
            if (!device.waitUntil(() -> device.dialog() != null && Device.buttons(device.dialog()).contains(rest),
                    DEFAULT_MAX_FRAMES)) return false;
            device.press(rest);
            device.frame();
            return true;
        }
        case "type": {
            String[] a = rest.split("\\s+", 2);
            int id = device.activity.getResources().getIdentifier(a[0], "id", device.activity.getPackageName());
            if (!device.waitUntil(() -> device.dialog() != null && device.dialog().findViewById(id) instanceof EditText,
                    DEFAULT_MAX_FRAMES)) return false;
            ((EditText) device.dialog().findViewById(id)).setText(a.length > 1 ? a[1] : "");
            device.frame();
            return true;
        }
        default: throw new IllegalArgumentException("unknown script command: " + line);
        }
    }

    // ---- what the program shows ----------------------------------------------------------------------------------

    /** Prints what changed since the last frame: scene, dialogs, toasts, requests received by the portal stand-in. */
    void report() {
        List<PortalServer.Request> requests = portal.getRequests();
        if (requests.size() < requestsSeen) requestsSeen = 0; // the log was cleared
        for (; requestsSeen < requests.size(); requestsSeen++) {
            System.out.println("request: " + requests.get(requestsSeen).path);
        }
        String now = currentScene();
        if (!now.equals(scene)) {
            scene = now;
            System.out.println("scene: " + now);
        }
        Dialog d = device.dialog();
        String shown = null;
        if (d != null) { // a dialog that shows, again when its texts change
            List<String> texts = Device.texts(d);
            texts.remove(Device.title(d));
            texts.remove(Device.message(d));
            shown = "dialog: title=\"" + Device.title(d) + "\" message=\"" + Device.message(d) + "\""
                    + (texts.isEmpty() ? "" : " texts=" + texts) + " buttons=" + Device.buttons(d);
            if (!shown.equals(dialogShown)) System.out.println(shown);
        }
        dialogShown = shown;
        for (; toastsSeen < device.toastCount(); toastsSeen++) {
            System.out.println("toast: " + device.latestToast());
        }
        List<Intent> started = device.startedActivities();
        for (; activitiesSeen < started.size(); activitiesSeen++) {
            Intent i = started.get(activitiesSeen);
            System.out.println("activity: " + i.getAction() + " " + i.getDataString());
        }
        String t = gameToast();
        if (t != null && !t.equals(gameToast)) System.out.println("toast (in game): " + t);
        gameToast = t;
    }

    /** MainScreen's current task as its constant's name without TASK_, with the scene's class: "TITLE (TitleScene)". */
    static String currentScene() {
        MainScreen screen = GameContext.get().getScreen();
        if (screen == null) return "";
        String task = "?";
        for (Field f : MainScreen.class.getFields()) {
            try {
                if (f.getName().startsWith("TASK_") && f.getType() == int.class && screen.isCurrentTask(f.getInt(null))) {
                    task = f.getName().substring("TASK_".length());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        Object s = screen.getCurrentScene();
        return s == null ? task : task + " (" + s.getClass().getSimpleName() + ")";
    }

    static boolean isScene(String name) {
        String now = currentScene();
        String task = now.split(" ")[0];
        String n = name.toUpperCase().startsWith("TASK_") ? name.substring(5) : name;
        return task.equalsIgnoreCase(n) || now.endsWith("(" + name + ")");
    }

    /** The in-game toast (ToastManager) showing now, or null. */
    static String gameToast() {
        ToastManager tm = ToastManager.get();
        if (tm == null || !tm.isShowing()) return null;
        try {
            Field f = ToastManager.class.getDeclaredField("mShowMessage");
            f.setAccessible(true);
            return (String) f.get(tm);
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }

    // ---- the settings file -----------------------------------------------------------------------------------------

    void printSettingsChanges() {
        Map<String, String> now = settings();
        Set<String> keys = new TreeSet<>(settingsAtStart.keySet());
        keys.addAll(now.keySet());
        System.out.println("settings file " + SETTINGS_FILE + ", changed since the start:");
        int changed = 0;
        for (String k : keys) {
            String a = settingsAtStart.get(k);
            String b = now.get(k);
            if (a == null ? b != null : !a.equals(b)) {
                System.out.println("  " + k + ": " + a + " -> " + b);
                changed++;
            }
        }
        if (changed == 0) System.out.println("  (nothing)");
    }

    /** The settings file's object (8 bytes of CRC, then a serialized GameSettings) flattened to key/value pairs. */
    static Map<String, String> settings() {
        Map<String, String> out = new TreeMap<>();
        File f = new File(Gdx.files.getLocalStoragePath(), SETTINGS_FILE);
        if (!f.exists()) return out;
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b, 8, b.length - 8))) {
                flatten("", in.readObject(), out, 0);
            }
        } catch (Exception e) {
            out.put("(file)", "unreadable: " + e);
        }
        return out;
    }

    private static void flatten(String key, Object v, Map<String, String> out, int depth) throws IllegalAccessException {
        if (v == null || v instanceof CharSequence || v instanceof Number || v instanceof Boolean
                || v instanceof Character || v instanceof Enum || depth > 6) {
            out.put(key, v instanceof CharSequence ? "\"" + v + "\"" : String.valueOf(v));
        } else if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) flatten(key + "[" + i + "]", Array.get(v, i), out, depth + 1);
        } else if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                flatten(key + "[" + e.getKey() + "]", e.getValue(), out, depth + 1);
            }
        } else if (v instanceof Iterable) {
            int i = 0;
            for (Object o : (Iterable<?>) v) flatten(key + "[" + i++ + "]", o, out, depth + 1);
        } else {
            for (Class<?> c = v.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                    f.setAccessible(true);
                    flatten(key.isEmpty() ? f.getName() : key + "." + f.getName(), f.get(v), out, depth + 1);
                }
            }
        }
    }

    // ---- script arguments ------------------------------------------------------------------------------------------

    private static int[] ints(String s) {
        if (!s.matches("-?\\d+(\\s+-?\\d+)*")) return new int[0];
        String[] p = s.split("\\s+");
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) r[i] = Integer.parseInt(p[i]);
        return r;
    }

    /** "TEXT [MAX]": the frames limit when the last word is a number. */
    private static int maxOf(String rest) {
        String[] p = rest.split("\\s+");
        return p.length > 1 && p[p.length - 1].matches("\\d+") ? Integer.parseInt(p[p.length - 1]) : DEFAULT_MAX_FRAMES;
    }

    private static String withoutMax(String rest) {
        String[] p = rest.split("\\s+");
        return p.length > 1 && p[p.length - 1].matches("\\d+") ? rest.substring(0, rest.lastIndexOf(' ')).trim() : rest;
    }
}
