/*
 * Common parent activity that writes a verbose log line for each lifecycle and state callback it
 * overrides. Each line names the instance via toString and is written after the superclass call
 * has run. Subclasses that override these methods must still call super to keep the trace. The
 * logging adds no behavior of its own.
 */
package com.prirarex.fastinstasavor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prirarex.fastinstasavor.download.Logger;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.verbose("onCreate: " + this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.verbose("onStart: " + this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.verbose("onRestart: " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.verbose("onResume: " + this);
    }

    /**
     * Android calls this only when the activity may be killed and restored later, so no line
     * appears when the user simply finishes it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.verbose("onSaveInstanceState: " + this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Logger.verbose("onRestoreInstanceState: " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.verbose("onPause: " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.verbose("onStop: " + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.verbose("onDestroy: " + this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.verbose("onNewIntent: " + this);
    }

    /**
     * Reached only for configuration changes the activity declares it handles itself; other
     * changes recreate it and show up as onDestroy followed by onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.verbose("onConfigurationChanged: " + this + ", newConfig:" + newConfig);
    }
}
