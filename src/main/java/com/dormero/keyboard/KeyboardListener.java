/*
 * Drives a custom on-screen KeyboardView that edits whichever EditText currently holds focus
 * inside mainView. Gaining focus, clicks, and touches that hit an editable field in a WebView show
 * the keyboard and dismiss the system soft input. Losing focus, other touches, and key code 39
 * hide it. Each onPress or onText call looks up the focused view again, stores it in focusCurrent,
 * and edits its text at the cursor.
 */
package com.dormero.keyboard;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

public class KeyboardListener extends InputMethodService
              implements KeyboardView.OnKeyboardActionListener, View.OnFocusChangeListener ,View.OnClickListener, View.OnTouchListener{

    /**
     * Root view used both to find the focused view and to reach the InputMethodManager through its
     * context.
     */
    private View mainView=null;
    private View focusCurrent=null;
    private KeyboardView mKeyboardView = null;

    public KeyboardListener(View mainView,KeyboardView keyboardView) {
        this.mainView=mainView;
        mKeyboardView = keyboardView;
    }


    /**
     * Called when the keyboard should be hidden
     */
    public void hideCustomKeyboard()
    {

        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);

    }

    @Override
    public void onClick(View v) {
        showCustomKeyboard(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if( hasFocus )
        {
            showCustomKeyboard( v );
        }
        else
        {
            hideCustomKeyboard();
        }
    }

    /**
     * Called when the keyboard should be shown
     */
    public void showCustomKeyboard( View v )
    {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        // A null view has no window token, so the system keyboard is left alone and only the
        // custom one is shown.
        if( v != null )
            ((InputMethodManager)mainView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    public void onPress(int primaryCode) {

        // KeyboardView calls onPress before onText, so the focused view is looked up here too;
        // a press while no EditText has focus does nothing.
        focusCurrent = mainView.findFocus();
        if (!(focusCurrent instanceof EditText)) return;
        EditText edittext = (EditText) focusCurrent;
        int start = edittext.getSelectionStart();
        String text = edittext.getText().toString();

        if (text==null) text="";

        switch (primaryCode) {


            case 36: //-
                // Toggles a leading minus wherever the cursor is: "12" becomes "-12" and "-12"
                // becomes "12".
                if (text.startsWith("-"))
                    edittext.getText().delete(0, 1);
                else
                    edittext.getText().insert(0, "-");
                break;

            case 38: //clr all
                edittext.getText().clear();
                break;

            case 37:  //clear
                // Deletes the character before the cursor, so "123" with the cursor at 2 becomes
                // "13"; at position 0 nothing changes.
                if (text.length() > 0 && start > 0) edittext.getText().delete(start - 1, start);
                break;

            case 35: //dot
                // Inserts at the selection start without removing any selected range.
                edittext.getText().insert(start,".");
                break;

            case 31:   //slash
                edittext.getText().insert(start,"/");
                break;
            case 39:
                hideCustomKeyboard();
                break;
            default:
                break;
        }

    }

    /**
     * Key handling happens in onPress instead.
     */
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onRelease(int primaryCode) {
        System.out.println("release " + primaryCode);
    }

    @Override
    public void onText(CharSequence text) {
        System.out.println("text " + text);
        // Looked up again here because focus may have moved since the last press.
        focusCurrent =mainView.findFocus();
        if (focusCurrent instanceof EditText) {
            EditText edittext = (EditText) focusCurrent;
            int start = edittext.getSelectionStart();
            edittext.getText().insert(start,text);
        }

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // v must be a WebView; on any other view this cast throws ClassCastException.
        final WebView webView = (WebView)v;

        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            showCustomKeyboard(v);
        } else {
            hideCustomKeyboard();
        }
        // Returning false leaves the event unconsumed, so the WebView still handles the touch
        // itself.
        return false;
    }

    /**
     * Callable from page JavaScript once this object is registered with a WebView; it only prints
     * the value.
     */
    @JavascriptInterface
    public void go(Object val) {
        System.out.println(val);
    }
}
