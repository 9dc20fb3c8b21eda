/*
 * Connects the custom KeyboardView to the text field supplied by WebAppInterface and mirrors each
 * edit into the WebView. onPress and onText edit that field, store the result in the static
 * WebAppInterface.EDITABLE_TEXT, and call the page's update function with the text, ID_EDITING and
 * IS_NUMERIC. Clicks, touches, focus changes and key releases ask the activity to hide the system
 * soft keyboard.
 */
package com.dormero.plotter.inter;

import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dormero.integrals.IntegratorActivity;

public class KeyBoardInterface implements KeyboardView.OnKeyboardActionListener
        ,View.OnFocusChangeListener,View.OnClickListener,View.OnTouchListener {
    private IntegratorActivity mainActivity;
    private WebAppInterface webAppInterface;

    public KeyBoardInterface(IntegratorActivity mainActivity, WebAppInterface wp) {
        this.mainActivity = mainActivity;
        this.webAppInterface =wp;
    }

    public static void main(String args[]){

        System.out.println("");
    }

    @Override
    public void onPress(int primaryCode) {

        EditText edittext = webAppInterface.getTargetText();
        int start = edittext.getSelectionStart();
        String text = edittext.getText().toString();

        if (text==null) text="";

        switch (primaryCode) {

            case 36: //-
                // An empty field stays empty; otherwise a leading minus is toggled, so "5" becomes
                // "-5" and back.
                if (text.length()>0) {
                    if (text.startsWith("-"))
                        edittext.getText().delete(0, 1);
                    else
                        edittext.getText().insert(0, "-");
                }
                break;

            case 38: //clr all
                edittext.getText().clear();
                break;

            case 37:  //clear
                if (text.length()>0) {
                    // Backspace: "abc" with the cursor at 2 becomes "ac". With the cursor at 0, or
                    // no selection (-1), the last character is removed instead, giving "ab".
                    if (start>0)
                        edittext.getText().delete(start - 1, start);
                    else
                        edittext.getText().delete(text.length()-1, text.length());
                    }
                break;


            case 39:
                // If hiding fails, the error is printed and the field takes focus back.
                try {
                    webAppInterface.hideCustomKeyboard();
                }catch (Exception e) {e.printStackTrace();   edittext.requestFocus();  }
                break;
            default:
                break;
        }

        // Runs for every code, including unhandled ones, so the page is resynced on each press.
        WebAppInterface.EDITABLE_TEXT=edittext.getText().toString();
        callJS(edittext.getText().toString());

    }

    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onRelease(int primaryCode) {
        System.out.println("release");
        // Hides the system keyboard again after every key.
        mainActivity.hideSoftKeyboard();
    }

    @Override
    public void onText(CharSequence text) {
        EditText edittext = webAppInterface.getTargetText();
        String antText = edittext.getText().toString();
        int start = edittext.getSelectionStart();
        if (antText.length()>0) {
            // A negative start means there is no cursor, so the text is appended at the end.
            if (start>=0)
                edittext.getText().insert(start, text);
            else
                edittext.getText().append(text);
        }
        else {
            // An empty field is replaced whole and the cursor placed after the new text, so
            // inserting "x" leaves it at 1.
            edittext.setText(text);
            edittext.setSelection(text.length());
        }
        WebAppInterface.EDITABLE_TEXT=edittext.getText().toString();
        callJS(WebAppInterface.EDITABLE_TEXT);

    }


    @Override
    public void swipeLeft() {
        System.out.println("swipeL");
    }

    @Override
    public void swipeRight() {
        System.out.println("swipeR");
    }

    @Override
    public void swipeDown() {
        System.out.println("swipeD");
    }

    @Override
    public void swipeUp() {
        System.out.println("swipeU");
    }

    private void callJS(String text) {
        // Builds a javascript: URL. Text and id are escaped into single-quoted literals, while
        // IS_NUMERIC goes in as bare true or false, e.g. update('it\'s', 'f1', false).
        mainActivity.getmWebView().loadUrl("javascript:update('" + escapeJs(text) + "', '" + escapeJs(WebAppInterface.ID_EDITING)+ "', " + WebAppInterface.IS_NUMERIC + ")");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String s) {
        if (s == null) return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    @Override
    public void onClick(View v) {
        mainActivity.hideSoftKeyboard();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        System.out.println("FOCUSSS");
        mainActivity.hideSoftKeyboard();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mainActivity.hideSoftKeyboard();
        return false;
    }

}
