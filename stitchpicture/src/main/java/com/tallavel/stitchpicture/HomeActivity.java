/*
 * Wires three buttons to one click handler. It starts the vertical stitching screen, the
 * horizontal one, or the web page screen with the typed address. The address is trimmed and must
 * not be empty; otherwise a short toast asks for it and nothing starts.
 */
package com.tallavel.stitchpicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** The launcher: opens the vertical and horizontal stitching screens and the web page one. */
public class HomeActivity extends Activity implements View.OnClickListener {
    private EditText webPathEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        webPathEt = findViewById(R.id.webPathEt);
        findViewById(R.id.scrollViewBtn).setOnClickListener(this);
        findViewById(R.id.horizontalScrollViewBtn).setOnClickListener(this);
        findViewById(R.id.webViewBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module.
        switch (v.getId()) {
            case R.id.scrollViewBtn:
                startActivity(new Intent(this, ScrollViewToPictureActivity.class));
                break;
            case R.id.horizontalScrollViewBtn:
                startActivity(new Intent(this, HorizontalScrollViewToPictureActivity.class));
                break;
            case R.id.webViewBtn:
                // trim turns an input of only spaces into an empty string, so that input counts as
                // missing.
                String path = webPathEt.getText().toString().trim();
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(this, getString(R.string.input_web_path), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, WebviewToPictureActivity.class);
                    // The address is passed under the extra key WEBPATH exactly as typed, with no
                    // URL check.
                    intent.putExtra("WEBPATH", path);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
