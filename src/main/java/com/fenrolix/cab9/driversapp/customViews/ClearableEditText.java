package com.fenrolix.cab9.driversapp.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A text field with a clear button at its end. The button clears the field before any click
 * listener runs, so a screen can set its own listener on getClearBtn() and the field still clears.
 */
public class ClearableEditText extends LinearLayout {

    private final EditText editText;
    private final ImageButton clearBtn;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // The hint set on this view in the layout goes to the field.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearBtn = new ImageButton(context) {
            @Override
            public boolean performClick() {
                editText.setText("");
                return super.performClick();
            }
        };
        clearBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearBtn.setContentDescription("Clear");
        addView(clearBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public View getClearBtn() {
        return clearBtn;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setFocus(boolean focus) {
        if (focus) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }
}
