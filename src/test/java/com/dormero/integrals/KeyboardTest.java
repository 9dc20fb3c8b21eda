/*
 * Exercises the keyboard panel that the page opens through the activity's JavaScript interface.
 * focus fills the panel's text field, each key edits it, and the new text returns to the page as a
 * javascript:update call. The suggestion list comes from the function database. One test drives
 * KeyboardListener alone in a plain activity, covering when it shows or hides its KeyboardView and
 * how its key codes edit the focused field. Keys are pressed through tap, which finds a key by
 * label and replays the listener calls of a tap.
 */
package com.dormero.integrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dormero.integrals.db.DatabaseHandler;
import com.dormero.keyboard.KeyboardListener;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /** Presses the key with this label on the panel's keyboard, as KeyboardView reports a tap. */
    private static void tap(KeyboardView keyboardView, String label) {
        // KeyboardView offers no public getter for its listener, so it is read by reflection;
        // tapping through it skips the view's touch handling.
        KeyboardView.OnKeyboardActionListener listener =
                ReflectionHelpers.callInstanceMethod(keyboardView, "getOnKeyboardActionListener");
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (label.equals(key.label.toString())) {
                listener.onPress(key.codes[0]);
                // A key with output text goes through onText, so "cos(" arrives in one call; any
                // other key goes through onKey with its first code. onPress always comes first and
                // onRelease last.
                if (key.text != null) {
                    listener.onText(key.text);
                } else {
                    listener.onKey(key.codes[0], key.codes);
                }
                listener.onRelease(key.codes[0]);
                return;
            }
        }
        // An unknown label fails the test instead of being ignored, so a renamed key is noticed at
        // once.
        throw new AssertionError("no key " + label);
    }

    @Test
    public void focusShowsThePanelAndItsKeysEditTheFieldOfThePage() {
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        // The second argument names the page field that updates go to; the third picks the mode,
        // false giving the f(x) label and true the numeric-expression label.
        activity.getWebAppInterface().focus("sin(x)", "fx", false);
        AutoCompleteTextView target = (AutoCompleteTextView) activity.findViewById(R.id.targetText);
        KeyboardView keyboardView = (KeyboardView) activity.findViewById(R.id.keyboardview);
        TextView label = (TextView) activity.findViewById(R.id.lblFunction);
        ShadowWebView page = shadowOf(activity.getmWebView());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root2).getVisibility());
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        assertTrue(label.getText().toString().startsWith("Insert f(x) function"));
        assertEquals("sin(x)", target.getText().toString());

        // Keys insert at the cursor, so moving it to the end makes "+" and "cos(" append to
        // "sin(x)".
        target.setSelection(target.length());
        tap(keyboardView, "+");
        tap(keyboardView, "cos(");
        assertEquals("sin(x)+cos(", target.getText().toString());
        // Every edit reaches the page as update(text, field, mode), keeping the page's field in
        // step with the panel.
        assertEquals("javascript:update('sin(x)+cos(', 'fx', false)", page.getLastLoadedUrl());
        // ± toggles a leading minus on the whole text: "sin(x)+cos(" becomes "-sin(x)+cos(", and a
        // second press removes it.
        tap(keyboardView, "±");
        assertEquals("javascript:update('-sin(x)+cos(', 'fx', false)", page.getLastLoadedUrl());
        // DEL removes the character before the cursor, here the trailing "(".
        tap(keyboardView, "DEL");
        assertEquals("-sin(x)+cos", target.getText().toString());
        tap(keyboardView, "±");
        assertEquals("sin(x)+cos", target.getText().toString());
        // CLR empties the field, and the page receives an empty update.
        tap(keyboardView, "CLR");
        assertEquals("javascript:update('', 'fx', false)", page.getLastLoadedUrl());

        // A second focus reuses the same panel, switching to field b in numeric mode.
        activity.getWebAppInterface().focus("1/2", "b", true);
        assertTrue(label.getText().toString().startsWith("Insert numeric expression"));
        // ▼ hides both the keyboard and the text field; the page's last update still holds "1/2"
        // for b in numeric mode.
        tap(keyboardView, "▼");
        assertEquals(View.GONE, keyboardView.getVisibility());
        assertEquals(View.GONE, target.getVisibility());
        assertEquals("javascript:update('1/2', 'b', true)", page.getLastLoadedUrl());
    }

    @Test
    public void suggestionsComeFromTheDatabase() throws InterruptedException {
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        AutoCompleteTextView target = (AutoCompleteTextView) activity.findViewById(R.id.targetText);
        // The page calls focus on its JavaScript bridge thread; the list reaches the view on the UI thread.
        Thread bridge = new Thread(() -> activity.getWebAppInterface().focus("", "fx", false));
        bridge.start();
        bridge.join();
        // join only waits for focus to return; the adapter is still unset because setting it is
        // queued on the main looper, and idling that looper delivers it.
        assertNull(target.getAdapter());
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter suggestions = target.getAdapter();
        DatabaseHandler db = new DatabaseHandler(activity);
        // A second handler opens the same database file, so the adapter can be compared with its
        // whole content.
        List<String> all = db.read("%");
        assertEquals(all.size(), suggestions.getCount());
        assertTrue(all.containsAll(Arrays.asList("sin(x)", "1/(x^2+1)", "5", "1/2", "sin(3)")));
        // Rows come back in insertion order, so the two sin entries keep their seed order.
        assertEquals(Arrays.asList("sin(x)", "sin(3)"), db.read("sin%"));
        db.close();
    }

    @Test
    public void backHidesTheKeyboardAndTwoQuickPressesLeave() {
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        activity.getWebAppInterface().focus("x", "fx", false);
        // The first back press only hides the visible keyboard, and the activity stays.
        activity.onBackPressed();
        assertFalse(activity.getWebAppInterface().isCustomKeyboardVisible());
        assertFalse(activity.isFinishing());
        // With the keyboard already hidden, a second press straight after finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHelpButtonOpensTheKeyboardHelp() {
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        activity.getWebAppInterface().focus("x", "fx", false);
        // The panel's help button opens an alert dialog whose text describes the keys.
        activity.findViewById(R.id.help).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Help on keyboard", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("CLR clears the field"));
    }

    @Test
    public void keyboardListenerShowsItsKeyboardAndEditsTheFocusedField() {
        // KeyboardListener runs here with only a layout and a KeyboardView and no
        // IntegratorActivity, so these checks hold for any screen that wires it up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        EditText field = new EditText(activity);
        AutoCompleteTextView other = new AutoCompleteTextView(activity);
        WebView webView = new WebView(activity);
        KeyboardView keyboardView = new KeyboardView(activity, null);
        layout.addView(other);
        layout.addView(field);
        layout.addView(webView);
        layout.addView(keyboardView);
        activity.setContentView(layout);
        // One listener takes four roles: keyboard actions, focus changes and clicks on field, and
        // touches on the WebView. other has none of them.
        KeyboardListener listener = new KeyboardListener(layout, keyboardView);
        keyboardView.setOnKeyboardActionListener(listener);
        field.setOnFocusChangeListener(listener);
        field.setOnClickListener(listener);
        webView.setOnTouchListener(listener);

        field.requestFocus();
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        // Moving focus to a field without the listener hides the keyboard through field's
        // focus-loss callback.
        other.requestFocus();
        assertEquals(View.GONE, keyboardView.getVisibility());
        field.performClick();
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        // A touch on the WebView hides the keyboard unless the hit test reports an editable
        // element, in which case it shows it.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        listener.onTouch(webView, null);
        assertEquals(View.GONE, keyboardView.getVisibility());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        listener.onTouch(webView, null);
        assertEquals(View.VISIBLE, keyboardView.getVisibility());

        field.requestFocus();
        // The result "12./4" traces as: onPress('1') adds nothing, onText adds "12", code 35 adds
        // ".", code 31 adds "/", and onText adds "4". These codes therefore act when passed to
        // onPress.
        listener.onPress('1');
        listener.onText("12");
        listener.onPress(35);
        field.setSelection(field.length());
        listener.onPress(31);
        listener.onText("4");
        assertEquals("12./4", field.getText().toString());
        // Code 36 toggles a leading minus, as ± does on the panel.
        listener.onPress(36);
        assertEquals("-12./4", field.getText().toString());
        listener.onPress(36);
        // The second 36 removes the minus, then code 37 deletes the last character, leaving
        // "12./".
        listener.onPress(37);
        assertEquals("12./", field.getText().toString());
        // Code 38 clears the field, and code 39 hides the keyboard.
        listener.onPress(38);
        assertEquals("", field.getText().toString());
        listener.onPress(39);
        assertEquals(View.GONE, keyboardView.getVisibility());

        // onText writes into whichever EditText has focus, even one that never registered the
        // listener.
        other.requestFocus();
        listener.onText("x");
        assertEquals("x", other.getText().toString());
        // When the focused view is not an EditText, code 38 leaves every field as it was and does
        // not throw.
        layout.setFocusable(true);
        layout.requestFocus();
        listener.onPress(38);
        assertEquals("x", other.getText().toString());
    }
}
