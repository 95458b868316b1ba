package com.solvovex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.utils.Utils;

/**
 * The standby screen (Chinese-language devices and the Ivive build), closed by a tap. With the
 * "finishImmediatly" extra it closes at once: the scanner uses that to pause and resume itself.
 */
public class StandByActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("finishImmediatly", false)) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        setContentView(R.layout.activity_stand_by);
        if (Utils.deviceLanguageIsChinese()) {
            ((TextView) findViewById(R.id.stand_by_text)).setText(R.string.standby_text_cn);
        }
        findViewById(R.id.stand_by_layout).setOnClickListener(v -> finish());
    }
}
