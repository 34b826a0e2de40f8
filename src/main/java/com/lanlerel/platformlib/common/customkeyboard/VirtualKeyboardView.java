/*
 * Turns key presses into edits on a bound EditText and reports the text to a
 * CustomVirtualKeyboardService. After construction, init must supply the service and the EditText,
 * and setKeys must load a layout. onKey then handles shift, done, cancel and enter on a one-line
 * field by itself, and sends every other code to the EditText as a soft-keyboard KeyEvent.
 */
package com.lanlerel.platformlib.common.customkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;

public class VirtualKeyboardView extends KeyboardView
{
	//|===================================================================================================================================================|
	//| Vars
	//|===================================================================================================================================================|
	private CustomVirtualKeyboardService input;
	private EditText edit;
	/**
	 * Kept so that setKeys can build layouts after construction.
	 */
	private Context context;
	

	//|===================================================================================================================================================|
	//| Methods
	//|===================================================================================================================================================|
	public VirtualKeyboardView( final Context context, AttributeSet attrs )
	{
		super(context, attrs);

		this.context = context;
		// Key press popups are turned off, so pressing a key shows no preview balloon.
		setPreviewEnabled(false);
		setOnKeyboardActionListener(new OnKeyboardActionListener()
		{
			@Override
			public void swipeUp()
			{

			}

			@Override
			public void swipeRight()
			{

			}

			@Override
			public void swipeLeft()
			{

			}

			@Override
			public void swipeDown()
			{

			}

			@Override
			public void onText( CharSequence text )
			{

			}

			@Override
			public void onRelease( int primaryCode )
			{

			}

			@Override
			public void onPress( int primaryCode )
			{

			}

			@Override
			public void onKey( int primaryCode, int[] keyCodes )
			{
				if( primaryCode == Keyboard.KEYCODE_SHIFT )
				{
					// Shift only flips the shared shifted state, and it stays on for later keys
					// until shift is pressed again, since nothing here clears it.
					setShifted( !isShifted() );
				}
				else if( primaryCode == Keyboard.KEYCODE_DONE )
				{
					// Done and cancel both hand over the whole current text; the service decides
					// what each one means.
					input.inputResult( edit.getText().toString() );
				}
				else if( primaryCode == Keyboard.KEYCODE_CANCEL )
				{
					input.inputCancelled( edit.getText().toString() );
				}
				else
				{
					if( primaryCode == KeyEvent.KEYCODE_ENTER )
					{
						// On a one-line field, enter submits the text like done instead of typing
						// a newline; with two or more lines it falls through and is sent as a
						// normal enter key.
						int numLines = edit.getLineCount();
						if( numLines == 1 )
						{
							input.inputResult( edit.getText().toString() );
							return;
						}
					}

					long eventTime = System.currentTimeMillis();
					// Example: with shift on, the A key (code 29, above KEYCODE_9, which is 16)
					// gets META_SHIFT_ON, so the field types an upper-case letter, while the 5 key
					// stays a digit.
					int metaState = 0;
					if( ( isShifted() ) && ( primaryCode != KeyEvent.KEYCODE_PERIOD ) && ( primaryCode != KeyEvent.KEYCODE_MINUS ) && ( primaryCode != KeyEvent.KEYCODE_DEL ) && ( primaryCode > KeyEvent.KEYCODE_9 ) ) // digits, period, minus and delete are sent unshifted
						metaState |= KeyEvent.META_SHIFT_ON;
					// Only a down event is sent, with equal down and event times and no repeat, so
					// the EditText handles it as one key press.
					KeyEvent event = new KeyEvent( eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0,
							metaState, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE );
					edit.dispatchKeyEvent( event );
				}
			}
		});
	}

	public void setKeys( boolean shouldCancel )
	{
		// shouldCancel chooses the layout with a cancel key or the one without it, and each call
		// builds a new VirtualKeyboard.
		if( shouldCancel )
		{
			setKeyboard(new VirtualKeyboard(context, R.xml.qwerty_keyboard));
		}
		else
		{
			setKeyboard(new VirtualKeyboard(context, R.xml.qwerty_keyboard_no_cancel));
		}
	}

	public void init( CustomVirtualKeyboardService input, EditText edit )
	{
		// Must run before the first key press, because onKey uses both fields without a null
		// check.
		this.input = input;
		this.edit = edit;
	}

}
