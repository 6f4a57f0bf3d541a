/*
 * Wraps a DatePickerDialog that is built once in the constructor and reached only through the
 * delegating methods. On API 16 and above the date listener is not passed to the dialog's
 * constructor; the OK button calls it instead, and only if the picked day passes the limit stored
 * by setMaxDate. The cancel button does nothing. The cancel listener forwards to the same listener
 * that handles dismissal.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.jalnodex.gpstracker.runningtracker.R;

import java.util.Calendar;

public class PNDatePickerDialog
{
	private DatePickerDialog mDialog;
	public DatePickerDialog.OnDateSetListener mListener;
	/**
	 * -1 means no limit; isMaxDateOk checks only values above 0, so 0 or any negative value also
	 * turns the check off.
	 */
	private long mMaxDate = -1;
	private Context context;
	public DialogInterface.OnDismissListener mOnDismissListener;

	public PNDatePickerDialog(final Context context, final DatePickerDialog.OnDateSetListener listener, final int year, final int month, final int day)
	{
		this.context = context;
		this.mListener = listener;
		createContent(year, month, day);
	}
	private Context getContext() {
		return context;
	}
	private void createContent(final int year, final int month, final int day)
	{
		final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.MyDatePicker, getConstructorListener(), year, month, day);
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Replacing the buttons lets the OK press be gated by isMaxDateOk, and
		// getConstructorListener returns null on these versions so the date is not reported twice.
		if(hasJellyBeanAndAbove())
		{
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final DatePicker datePicker = datePickerDialog.getDatePicker();
					// When the picked day is past the limit, the listener is not called at all.
					if(isMaxDateOk(datePicker))
						mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				}
			});
			datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
		}
		
		if(hasLollipopAndAbove()){ //Remove the title.
			datePickerDialog.setCustomTitle(null);
		}
		mDialog = datePickerDialog;
	}

	private static boolean hasJellyBeanAndAbove() {
		return Build.VERSION.SDK_INT >= 16;
	}

	private static boolean hasLollipopAndAbove() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * Below API 16 the dialog reports through this constructor listener, so the max date check is
	 * not applied there.
	 */
	private DatePickerDialog.OnDateSetListener getConstructorListener() {
		if(hasJellyBeanAndAbove())
			return null;
		return mListener;
	}

	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		this.mOnDismissListener = listener;
		mDialog.setOnDismissListener(listener);
		// Cancel is forwarded to mOnDismissListener; that field is read when the cancel happens,
		// so the listener passed here is the one used.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				mOnDismissListener.onDismiss(dialog);
			}
		});
	}


	public void updateDate(final int year, final int month, final int day) {
		mDialog.updateDate(year, month, day);
	}

	public void setCustomTitle(final View view) {
		mDialog.setCustomTitle(view);
	}

	public void show() {
		mDialog.show();
	}

	public void setCanceledOnTouchOutside(final boolean b) {
		mDialog.setCanceledOnTouchOutside(b);
	}

	/**
	 * The picker's own bound limits what can be scrolled to, while mMaxDate feeds the check made
	 * when OK is pressed.
	 */
	public void setMaxDate(final long stopAtDate) {
		mDialog.getDatePicker().setMaxDate(stopAtDate);
		mMaxDate = stopAtDate;
	}

	public boolean isMaxDateOk(final DatePicker datePicker) {
		boolean ok = true;
		if(mMaxDate > 0){
			final Calendar calendar = Calendar.getInstance();
			// The picked day is taken at 00:00:00. With a limit set at some time of the current
			// day, today's midnight is not later and passes, while tomorrow's midnight is later
			// and is rejected.
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
			if(calendar.getTimeInMillis() > mMaxDate)
				ok = false;
		}
		return ok;
	}

}
