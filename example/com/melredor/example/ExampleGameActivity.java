/*
 * Plays the game's side of the SDK: onCreate starts MLSDK with this activity as both host and
 * listener, pause and resume are passed on after the framework's own handling, and every SDK
 * callback is printed and added to calls so the run can poll for it.
 */
package com.melredor.example;

import android.app.Activity;
import android.os.Bundle;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: does the host's part (starts the SDK, forwards pause and resume) and prints
 * each SDK callback, keeping it in calls for the run to read.
 */
public class ExampleGameActivity extends Activity implements MLSDKListener {
    /**
     * Copy-on-write, so the run can read the list while callbacks are adding lines without a
     * ConcurrentModificationException.
     */
    public final List<String> calls = new CopyOnWriteArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLSDK.getInstance().init(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLSDK.getInstance().onResume();
    }

    @Override
    public void onResult(int code, String msg) {
        print("onResult " + code + " " + msg);
    }

    @Override
    public void onLoginResult(String data) {
        print("onLoginResult " + data);
    }

    @Override
    public void onLogout() {
        print("onLogout");
    }

    @Override
    public void onCustomData(String data) {
        print("onCustomData " + data);
    }

    private void print(String line) {
        System.out.println("[game] " + line);
        calls.add(line);
    }
}
