/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the engine is not rebuilt here).
 * A plain Activity that, like the engine, loads the game's native library and, once the
 * activity is up, lets the game start (stubs.game.Game).
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import stubs.game.Game;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Game.load();
        // runs after onCreate, onStart and onResume of the subclass have finished
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Game.start();
            }
        });
    }
}
