package com.quatezo.powerupfpv.fpv.noticedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.CheckBox;

import com.quatezo.powerupfpv.R;

/**
 * Hint to put the phone in the headset or viewer: a title (tv_title), a "don't show again"
 * checkbox and an OK button (ok_button), whose clicks the caller handles.
 */
public class PutPhoneInDeviceDialog extends Dialog {

    private final CheckBox checkBox;

    public PutPhoneInDeviceDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.put_phone_in_device_dialog_layout);
        checkBox = findViewById(R.id.dont_show_again_checkbox);
    }

    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }
}
