package com.garvolio.garvolioFM.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolio.garvolioFM.R;

/**
 * A +/- number spinner (layout mynumberpicker): the sleep-mode minutes picker. The value moves by
 * step within [min, max]; a typed value is taken when it is read, clamped to the range.
 */
public class FMNumberPicker extends LinearLayout implements View.OnClickListener {

	public interface OnChangedListener {
		void onChanged(FMNumberPicker picker, int oldVal, int newVal);
	}

	private Button incrementBtn;
	private Button decrementBtn;
	private EditText input;
	private TextView unit;
	private int min = 0;
	private int max = 100;
	private int step = 1;
	private int current;
	private OnChangedListener listener;

	public FMNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.mynumberpicker, this, true);
		incrementBtn = (Button) findViewById(R.id.increment_btn);
		decrementBtn = (Button) findViewById(R.id.decrement_btn);
		input = (EditText) findViewById(R.id.picker_input);
		unit = (TextView) findViewById(R.id.picker_unit);
		incrementBtn.setOnClickListener(this);
		decrementBtn.setOnClickListener(this);
		// Runs before any setRange, so the start value is the default min, 0.
		setCurrent(min);
	}

	@Override
	public void onClick(View v) {
		// Reading first takes in a typed value before the step is applied.
		int value = getCurrent();
		changeCurrent(v.getId() == R.id.increment_btn ? value + step : value - step);
	}

	private void changeCurrent(int value) {
		int old = current;
		setCurrent(value);
		// Fires only for a real change after clamping; setCurrent and setRange never notify.
		if (listener != null && old != current) {
			listener.onChanged(this, old, current);
		}
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		// Re-clamps the current value to the new range without notifying the listener.
		setCurrent(current);
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setCurrent(int value) {
		current = Math.max(min, Math.min(max, value));
		input.setText(String.valueOf(current));
	}

	public int getCurrent() {
		try {
			// Reading commits the text: 150 typed with range 0-120 becomes 120 and notifies; text
			// that is not a number is put back to the last value.
			int typed = Integer.parseInt(input.getText().toString().trim());
			if (typed != current) {
				changeCurrent(typed);
			}
		} catch (NumberFormatException e) {
			setCurrent(current);
		}
		return current;
	}

	public void setUnitString(String text) {
		unit.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		incrementBtn.setEnabled(enabled);
		decrementBtn.setEnabled(enabled);
		input.setEnabled(enabled);
	}
}
