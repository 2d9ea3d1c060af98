/*
 * Builds a message and an OK button in code and returns them from onCreateView, so DialogFragment
 * shows this view inside its own dialog. The button dismisses the fragment together with its
 * dialog.
 */
package com.welrazo.Fromis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * The prompt that randomActivity shows over the last-month category.
 */
public class PromptDialogFragment extends DialogFragment {
    /**
     * Create the fragment through this factory: the arguments bundle survives fragment
     * re-creation, while plain fields would not. The value is stored under "num".
     */
    public static PromptDialogFragment newInstance(int num) {
        PromptDialogFragment fragment = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getContext is available here because the fragment is attached before onCreateView runs.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(getContext());
        message.setText(R.string.last_month_prompt);
        root.addView(message);
        Button close = new Button(getContext());
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        root.addView(close);
        return root;
    }
}
