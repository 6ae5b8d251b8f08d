/*
 * Text entry screen built from a vertical layout holding a label and an EditText. The constructor
 * builds these views on the system handler's thread and blocks up to one second for that. getView
 * hands the layout to Screen, which appends command buttons under the edit field. Text is read
 * straight from the EditText but written through a posted task, and the soft keyboard is hidden
 * when the screen leaves the front.
 */
package com.a.a.ui;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The class TextBox extends Screen. A TextBox is a Screen that allows for
 * text viewing and editing.
 */
public final class TextBox extends Screen {
    private Screen parentDisplay = null;
    private int constraints;
    private int maxSize;
    private LinearLayout layout;
    private TextView label;
    private EditText editText;
    /**
     * Written by the build task and read by the constructor, both under this object's monitor.
     */
    private boolean built;

    /**
     * @param title
     * @param text        initial text
     * @param maxSize     maximum size
     * @param constraints default content constraints
     */
    public TextBox(final String title, final String text, final int maxSize,
                   final int constraints) {
        super(title);
        // Views are created and configured inside this task on the handler thread: posted there, or
        // run at once when the constructor already runs on it.
        Runnable build = new Runnable() {
            public void run() {
                layout = new LinearLayout(org.meteoroid.core.SystemManager.getActivity());
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                label = new TextView(org.meteoroid.core.SystemManager.getActivity());
                label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                editText = new EditText(org.meteoroid.core.SystemManager.getActivity());
                editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(label);
                layout.addView(editText);

                // Uses the constructor argument, which shadows the field of the same name. Codes 0
                // to 5 give single-line fields for text, email subject, number, phone, URI or
                // signed decimal input. 65536 masks the text in a monospace face without forcing a
                // single line. Any other value, including 65536 combined with another code, leaves
                // the EditText as created.
                switch (constraints) {
                    case 0:
                        editText.setSingleLine(true);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 1:
                        editText.setSingleLine(true);
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
                        break;
                    case 2:
                        editText.setSingleLine(true);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case 3:
                        editText.setSingleLine(true);
                        editText.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    case 4:
                        editText.setSingleLine(true);
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                        break;
                    case 5:
                        editText.setSingleLine(true);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case 65536:
                        editText
                                .setTransformationMethod(PasswordTransformationMethod
                                        .getInstance());
                        editText.setTypeface(Typeface.MONOSPACE);
                        break;
                    default:
                        break;
                }
                // Must come after editText is created, because setMaxSize uses it.
                TextBox.this.setMaxSize(maxSize);
                editText.setText(text == null ? "" : text);

                // Sets the flag and wakes the constructor under the same monitor it waits on.
                synchronized (TextBox.this) {
                    built = true;
                    TextBox.this.notify();
                }
            }
        };
        // On the handler's own thread, a posted task could not start until the constructor
        // returned, so it runs inline and built is already true by the wait.
        if (Looper.myLooper() == org.meteoroid.core.SystemManager.getHandler().getLooper()) {
            build.run();
        } else {
            org.meteoroid.core.SystemManager.getHandler().post(build);
        }
        // A task that finished before the wait is not waited for. After a timeout, layout and
        // editText may still be null.
        synchronized (TextBox.this) {
            try {
                if (!built) {
                    TextBox.this.wait(1000);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Replaces all existing input filters with a single length limit. editText must already exist.
     */
    public final int setMaxSize(int maxSize) {
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxSize)});
        this.maxSize = maxSize;
        return maxSize;
    }

    public final void setConstraints(int constraints) {
        // Only stores the value; the input mode chosen at construction stays as it is.
        this.constraints = constraints;
    }

    @Override
    public final int getDisplayableType() {
        return Displayable.TEXTBOX;
    }

    /**
     * Reads the EditText directly. setString applies its text only once the posted task runs, so a
     * read right after setString can return the old text.
     */
    public final String getString() {
        return editText.getText().toString();
    }

    @Override
    public final View getView() {
        return layout;
    }

    @Override
    protected final void hideNotify() {
        InputMethodManager kb = org.meteoroid.core.SystemManager.getInputMethodManager();
        kb.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final void setString(final String str) {
        org.meteoroid.core.SystemManager.getHandler().post(new Runnable() {
            public void run() {
                editText.setText(str);
            }
        });
    }

    @Override
    protected final void showNotify() {
        editText.clearFocus();
    }
}
