/*
 * Edits one line of text and returns it as an activity result. The caller may pass starting text
 * under KEY_INPUT_VALUE, and tapping save sends the edited text back under the same key with
 * RESULT_OK.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tortenix.common.utils.StringUtils;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

public class InputActivity extends BaseActivity {

    /**
     * Key used both for the incoming starting text and for the returned text.
     */
    public static final String KEY_INPUT_VALUE = "input_value";
    private EditText et_input;
    private Button btn_save;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_input;
    }
    
    @Override
    protected int getActionBarTitle() {
        return super.getActionBarTitle();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        et_input = (EditText) findViewById(R.id.et_input);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Prefills only when extras exist and the value is non-empty. Otherwise the field keeps
        // its layout default.
        if (getIntent().getExtras() != null && !StringUtils.isEmpty(getIntent().getExtras().getString(KEY_INPUT_VALUE))) {
            et_input.setText(getIntent().getExtras().getString(KEY_INPUT_VALUE));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // Reuses the launching intent as the result, so any other extras it carried are
            // returned as well.
            Intent intent = getIntent();
            intent.putExtra(KEY_INPUT_VALUE, et_input.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
