/*
 * Shows the game's text-input panel through the virtual keyboard service and drives it by calling
 * the KeyboardView's action listener directly, as key taps would. Done, cancel, back and hide each
 * end an input. The reply comes through onCallback as {id, 0 for done or 1 for cancel, text}. Each
 * show must replace the settings of the one before, such as the character limit and single-line
 * mode.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.VirtualKeyboardInterface;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

// Text input through the game's own keyboard (CustomVirtualKeyboardService)
public class TextInputTest extends GameTestBase
{
    private VirtualKeyboardInterface m_Input;

    /**
     * show takes caption, default text, line count, character limit (0 for none), cancelable flag
     * and callback id.
     */
    private void startAndShow(String defaultText, int maxCharacters, boolean cancelable, int callbackId)
    {
        startGame();
        m_Input = (VirtualKeyboardInterface) Java.getInterface("VirtualKeyboardInterface");
        m_Input.show("Your name", defaultText, 1, maxCharacters, cancelable, callbackId);
        idle();
    }

    private void type(int... keyCodes)
    {
        // The listener is fetched from the keyboard view by reflection. Each key code is sent both
        // as the primary code and as the only entry of the codes array.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(m_Activity.findViewById(R.id.keyboard_view),
                "getOnKeyboardActionListener");
        for (int keyCode : keyCodes)
            keys.onKey(keyCode, new int[] {keyCode});
    }

    private void back()
    {
        m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void textIsTypedAndDone()
    {
        startAndShow("Bob", 5, true, 7);
        assertEquals("Your name", ((TextView) m_Activity.findViewById(R.id.keyboard_caption)).getText().toString());
        EditText edit = m_Activity.findViewById(R.id.keyboard_input);
        assertEquals("Bob", edit.getText().toString());
        // The whole default text is selected, so the first key typed replaces it rather than
        // appending.
        assertEquals(3, edit.getSelectionEnd() - edit.getSelectionStart());

        // Six letters against a limit of 5: f is dropped, and done answers 0 with abcde.
        type(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_F,
                Keyboard.KEYCODE_DONE);
        assertArrayEquals(new Object[] {7, 0, "abcde"}, callback(7));
        // Done hides the container that holds the keyboard view.
        assertEquals(View.GONE, ((View) m_Activity.findViewById(R.id.keyboard_view).getParent()).getVisibility());

        // The next input has no limit and three lines: the first one's limit and single line are gone
        m_Input.show("Your name", "Robert", 3, 0, true, 8);
        idle();
        assertFalse(edit.isSingleLine());
        type(Keyboard.KEYCODE_DONE);
        assertArrayEquals(new Object[] {8, 0, "Robert"}, callback(8));
    }

    @Test
    public void cancelBackAndHide()
    {
        startAndShow("", 0, true, 1);
        type(KeyEvent.KEYCODE_X, Keyboard.KEYCODE_CANCEL);
        // Cancel still hands back the typed text, with result 1.
        assertArrayEquals(new Object[] {1, 1, "x"}, callback(1));

        m_Input.show("Your name", "Ann", 1, 0, true, 2);
        idle();
        // Back on a cancelable input cancels it and returns the default text.
        back();
        assertArrayEquals(new Object[] {2, 1, "Ann"}, callback(2));

        m_Input.show("Your name", "", 1, 0, false, 3);
        idle();
        // On an input that cannot be cancelled, back does nothing. hide then ends the input with
        // result 1 and no text, and the single callback for id 3 shows that back sent none.
        back();
        m_Input.hide();
        idle();
        assertArrayEquals(new Object[] {3, 1, null}, callback(3));
        assertEquals(1, calls("onCallback").stream().filter(call -> call.m_Args[0].equals(3)).count());
    }
}
