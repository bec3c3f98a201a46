/*
 * Stand-in for the game that hosts the SDK: its Java half. The native half (stubs/native/game.c)
 * implements TNativeStub's native methods by handing each call here; this class prints the call
 * (name and arguments) and keeps it where tests can read it.
 */
package stubs.game;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Game {

    /** Every call the game received, as "name(arg, arg)", oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static boolean loaded;

    private Game() {
    }

    /** Loads the game's native library once (the engine does this at start). */
    public static synchronized void load() {
        if (!loaded) {
            System.load(new File(System.getProperty("game.lib", "target/native/libgame.so")).getAbsolutePath());
            loaded = true;
        }
    }

    /** What the game does at start: TNativeStub.prepareJniEnv, then TNativeStub.initPluginChannel. */
    public static native void start();

    /** Called from native code for each TNativeStub callback. */
    static void receive(String call) {
        System.out.println("game <- " + call);
        received.add(call);
    }
}
