/*
 * Builds the view for one custom order attribute and keeps that attribute's value in step with
 * what the user enters. bindView must run first, because it sets attr and view, which getView,
 * getType, addChoices and isValid all read. Editable fields write into attr from their listeners
 * on every change, so the attribute holds the last typed or checked input. isValid later checks
 * that value for required attributes and leaves the reason in errorMessage.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.ProductOrderCustomAttr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One custom attribute of an order: a form field (view type 0: text, several or one of the options)
 * that writes its value into the attribute, or the attribute's value to read (other view types, and
 * what only the console fills in).
 */
public class CustomAttrView {
    public ProductOrderCustomAttr attr;
    public String errorMessage;

    private final Context context;
    private final int index;
    private final int viewType;
    private final boolean needValidate;
    private LinearLayout view;

    public CustomAttrView(Context context, int index, int viewType, boolean needValidate) {
        this.context = context;
        this.index = index;
        this.viewType = viewType;
        this.needValidate = needValidate;
    }

    public View bindView(final ProductOrderCustomAttr attr) {
        this.attr = attr;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setTag(index);
        TextView label = new TextView(context);
        // The star marks a required attribute only when validation is on, which matches the
        // condition isValid checks.
        label.setText(needValidate && attr.isRequired() ? attr.getName() + " *" : attr.getName());
        view.addView(label);
        // A null value is treated as an empty list, so none of the branches below sees null.
        List<String> value = attr.getValue() == null ? new ArrayList<String>() : attr.getValue();
        // Other view types, and attributes only the console fills in, show the value joined with
        // commas and accept no input.
        if (viewType != 0 || attr.isOnlyConsoleFillInSwitch()) {
            TextView text = new TextView(context);
            text.setText(TextUtils.join(", ", value));
            view.addView(text);
        } else if (attr.getType() == 1) {
            EditText input = new EditText(context);
            // Only the first stored entry fills the text field.
            input.setText(value.isEmpty() ? "" : value.get(0));
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit replaces the whole value with a one-element list of the trimmed
                    // text. An emptied field therefore stores a list holding one empty string, not
                    // an empty list, and isValid still treats that as missing.
                    attr.setValue(new ArrayList<String>(Collections.singletonList(s.toString().trim())));
                }
            });
            view.addView(input);
        } else {
            // Any type other than 1 gets choices: type 3 as radio buttons and every other type as
            // check boxes.
            addChoices(value);
        }
        return view;
    }

    // check boxes for type 2, radio buttons for type 3; each change writes the checked options
    private void addChoices(List<String> value) {
        final List<CompoundButton> buttons = new ArrayList<CompoundButton>();
        // For type 3, a RadioGroup keeps at most one of its buttons checked. Other types use a
        // plain layout, so several can be checked at once.
        LinearLayout group = attr.getType() == 3 ? new RadioGroup(context) : new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        // One listener serves every button and rebuilds the value from all of them, in option
        // order, instead of adding or removing only the option that changed.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                List<String> chosen = new ArrayList<String>();
                for (CompoundButton b : buttons) {
                    if (b.isChecked()) {
                        chosen.add(b.getText().toString());
                    }
                }
                attr.setValue(chosen);
            }
        };
        // Null options give an empty group.
        for (String option : attr.getOptions() == null ? new ArrayList<String>() : attr.getOptions()) {
            CompoundButton button = attr.getType() == 3 ? new RadioButton(context) : new CheckBox(context);
            // A RadioGroup tracks its checked button by id, so each button needs an id unique in
            // the hierarchy.
            button.setId(View.generateViewId());
            button.setText(option);
            group.addView(button);
            // The saved state is applied before the listener is attached, so restoring it does not
            // write the value back into the attribute.
            button.setChecked(value.contains(option));
            button.setOnCheckedChangeListener(listener);
            buttons.add(button);
        }
        view.addView(group);
    }

    public View getView() {
        return view;
    }

    public int getType() {
        return attr.getType();
    }

    // the field types here need no other screen
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A required attribute needs a value that is not blank; errorMessage says which one misses it. */
    public boolean isValid() {
        // When validation is off or the attribute is optional, any value passes, including none.
        if (!needValidate || !attr.isRequired()) {
            return true;
        }
        if (attr.getValue() != null) {
            for (String value : attr.getValue()) {
                // One entry that is not blank is enough; entries of only spaces count as empty.
                // For example, ["", " a"] passes and ["", "  "] fails.
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                    return true;
                }
            }
        }
        // The message names the attribute, so the caller can show it as is.
        errorMessage = context.getString(R.string.custom_attr_required, attr.getName());
        return false;
    }
}
