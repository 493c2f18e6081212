/*
 * Wraps an EditText with a small label that repeats the hint and is shown only while the field
 * holds non-blank text. The constructor reads the des and pwd attributes and inflates the
 * ch_view_edit layout into this FrameLayout. The child views are found and wired later, in
 * onFinishInflate. Every resource is resolved by name at runtime through getResId rather than
 * through generated R constants.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 输入框组件
 */

public class CHEditText extends FrameLayout implements View.OnClickListener {


    private TextView tvDes;
    private EditText editText;
    private View layoutContent;
    private String hint;
    private boolean setPwd;

    public CHEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute is read from its own single-entry array, so the index comes from the
        // styleable lookup resolved at runtime by name.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{getResId("des", "attr")});
        hint = typedArray.getString(getResId("edit_des", "styleable"));
        typedArray.recycle();
        TypedArray pwdArray = context.obtainStyledAttributes(attrs, new int[]{getResId("pwd", "attr")});
        // Password input is off unless the pwd attribute is set.
        setPwd = pwdArray.getBoolean(getResId("edit_pwd", "styleable"), false);
        pwdArray.recycle();
        onLoadXml();
    }

    private void onLoadXml() {
        int resId = getResId("ch_view_edit", "layout");
        View.inflate(getContext(), resId, this);
    }

    public void setInputType(int inputType){
        editText.setInputType(inputType);
    }
    /**
     * Child lookups wait until the framework finishes inflating this view from XML. Until then
     * editText and tvDes are null, so the setters that touch editText need that step done first.
     * Layout previews return early and skip the wiring.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        layoutContent = getView(getResId("ch_editview_layout_content", "id"));
        layoutContent.setOnClickListener(this);
        editText = getView(getResId("ch_editview_edit", "id"));
        if (setPwd) {
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        }
        tvDes = getView(getResId("ch_editview_tv_des", "id"));
        tvDes.setText(hint);
        editText.setHint(hint);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is trimmed, so a field holding only spaces hides the label as if it
                // were empty.
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    tvDes.setVisibility(View.GONE);
                } else {
                    tvDes.setVisibility(View.VISIBLE);

                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same rule as on focus change, rerun after every edit so the label appears
                // with the first non-space character.
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    tvDes.setVisibility(View.GONE);
                } else {
                    tvDes.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Only stores the value. The label and hint are set from it in onFinishInflate, so calling
     * this afterwards doesn't change what is shown.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the content area moves focus to the input.
        editText.requestFocus();
    }

    public String getContentText() {

        // The returned text is trimmed of leading and trailing whitespace.
        return editText.getText().toString().trim();
    }

    public void setContentText(String text) {
        editText.setText(text);
    }

    private int getResId(String name, String type) {
        // Looks up the resource by name and type in the app's own package. getIdentifier returns 0
        // when no such resource exists.
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    private <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }
}
