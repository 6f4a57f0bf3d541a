/*
 * Builds its layout once, in the constructor, and wires both buttons to one handler that reads the
 * listener fields only when a button is pressed. So the setters can be called before or after
 * show, and a later setter replaces the earlier text and listener. Touching outside the dialog
 * closes it without calling either listener.
 */
package com.jalnodex.gpstracker.runningtracker.pineapplerunning.PineappleDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PNShareComman.OpenUtils;
import com.jalnodex.gpstracker.runningtracker.R;

/**
 * Message dialog with a title, a message, a main button and a cancel button below it. Each button
 * tells its listener (if any) with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then closes
 * the dialog. The setters return the dialog so they can be chained.
 */
public class PineappleRunGeneralDialogPineapple extends PineappleBaseDialog {

    private TextView tvTitle;
    private TextView tvMessage;
    private Button mainButton;
    private Button bottomButton;
    private DialogInterface.OnClickListener mainListener;
    private DialogInterface.OnClickListener bottomListener;

    public PineappleRunGeneralDialogPineapple(Context context) {
        super(context, R.style.myDialog);
        View view = getLayoutInflater().inflate(R.layout.pineapple_general_dialog, null);
        setDialogView(view);

        tvTitle = OpenUtils.findView(view, R.id.general_dialog_title);
        tvMessage = OpenUtils.findView(view, R.id.general_dialog_message);
        mainButton = OpenUtils.findView(view, R.id.general_dialog_main_button);
        bottomButton = OpenUtils.findView(view, R.id.general_dialog_bottom_button);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(mainListener, BUTTON_POSITIVE);
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(bottomListener, BUTTON_NEGATIVE);
            }
        });
        setCanceledOnTouchOutside(true);
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog showing; the dialog closes
     * even when no listener was set.
     */
    private void onButtonClick(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(this, which);
        }
        dismiss();
    }

    public PineappleRunGeneralDialogPineapple setTitleCustom(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * The int overloads turn a string resource id into text through the dialog's context, then
     * call the String form.
     */
    public PineappleRunGeneralDialogPineapple setTitleCustom(int title) {
        return setTitleCustom(getContext().getString(title));
    }

    public PineappleRunGeneralDialogPineapple setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public PineappleRunGeneralDialogPineapple setMessage(int message) {
        return setMessage(getContext().getString(message));
    }

    public PineappleRunGeneralDialogPineapple setOnClickListener(String text, DialogInterface.OnClickListener listener) {
        mainButton.setText(text);
        mainListener = listener;
        return this;
    }

    public PineappleRunGeneralDialogPineapple setOnClickListener(int text, DialogInterface.OnClickListener listener) {
        return setOnClickListener(getContext().getString(text), listener);
    }

    /**
     * Unlike setOnClickListener, this takes the listener first and the text second, and it has no
     * resource-id overload.
     */
    public PineappleRunGeneralDialogPineapple setBottomButtonClickListener(DialogInterface.OnClickListener listener, String text) {
        bottomButton.setText(text);
        bottomListener = listener;
        return this;
    }

    /**
     * For main actions that end something, such as ending a workout.
     */
    public PineappleRunGeneralDialogPineapple setRedPositiveButton() {
        // Only the text colour changes; the listener and the BUTTON_POSITIVE code stay the same.
        mainButton.setTextColor(OpenUtils.getColor(getContext(), R.color.shared_dialog_red));
        return this;
    }

    public PineappleRunGeneralDialogPineapple hideCancelButton() {
        // GONE also removes the button's space, leaving the main button alone under the message.
        bottomButton.setVisibility(View.GONE);
        return this;
    }
}
