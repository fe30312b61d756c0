/*
 * A settings row that shows the app name as its title and the formatted version name as its
 * summary, both read from AppConfig when the row is constructed.
 */
package com.prirarex.fastinstasavor.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.insgot.ins.R;
import com.prirarex.fastinstasavor.util.AppConfig;

public class VersionPreference extends Preference {

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindVersionInfo();
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindVersionInfo();
    }

    private void bindVersionInfo() {
        final AppConfig config = AppConfig.getInstance(getContext());
        setTitle(config.getAppName());
        // The version name fills the placeholder of the version_info_template string.
        setSummary(getContext().getString(R.string.version_info_template, config.getVersionName()));
    }
}
