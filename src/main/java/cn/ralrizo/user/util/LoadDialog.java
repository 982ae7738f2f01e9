/*
 * A loading dialog styled with SetDialog; its dialog_load layout is set in onCreate, when the
 * dialog is first shown.
 */
package cn.ralrizo.user.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.ralrizo.user.R;

public class LoadDialog extends Dialog{
    public LoadDialog(Context context) {
        super( context, R.style.SetDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_load);
    }
}
