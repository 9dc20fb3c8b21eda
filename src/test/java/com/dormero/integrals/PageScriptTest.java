/*
 * Loads the page's integrator.js into a Rhino scope and surrounds it with plain objects.
 * document.getElementById returns field objects, and Android.showToast records messages. compute
 * sets f(x), a and b through the script's update, then runs its compute and returns the result
 * text, so tests see both the number and any toasts.
 */
package com.dormero.integrals;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the page's own script, with the page's fields and the Android object played by the test.
 * Robolectric runs it, since Rhino reads android.os.Build when it finds it on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class PageScriptTest {

    /**
     * loadPage enters a fresh Rhino context and scope for each test, and exit leaves it, so no
     * script state carries over.
     */
    private Context cx;
    private Scriptable scope;

    @Before
    public void loadPage() throws IOException {
        cx = Context.enter();
        scope = cx.initStandardObjects();
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        try (Reader script = new FileReader("src/main/assets/www/integrator.js")) {
            cx.evaluateReader(scope, script, "integrator.js", 1, null);
        }
        // These objects are defined after the script loads, which works because the script looks
        // them up only when its functions run.
        run("var fields = {fx: {value: ''}, a: {value: ''}, b: {value: ''}, result: {textContent: ''}};"
                + "var document = {getElementById: function (id) { return fields[id]; }};"
                + "var toasts = []; var Android = {showToast: function (text) { toasts.push(text); }};");
    }

    @After
    public void exit() {
        Context.exit();
    }

    private String run(String js) {
        return Context.toString(cx.evaluateString(scope, js, "test", 1, null));
    }

    private String compute(String fx, String a, String b) {
        // Toasts are cleared after the three updates, so only messages from compute are checked.
        run("update('" + fx + "', 'fx', false); update('" + a + "', 'a', true); update('" + b + "', 'b', true);"
                + "toasts = []; compute();");
        return run("fields.result.textContent");
    }

    @Test
    public void theTypedFieldsGiveTheirDefiniteIntegral() {
        // Limits such as pi and 1/2 are evaluated as expressions. sin over 0 to pi is 2, 1/(x^2+1)
        // over 0 to 1 is pi/4, and 2*x over 0 to 1/2 is 1/4.
        String integral = compute("sin(x)", "0", "pi");
        assertEquals("sin(x)", run("fields.fx.value"));
        assertEquals(2.0, Double.parseDouble(integral), 1e-6);
        assertEquals(Math.PI / 4, Double.parseDouble(compute("1/(x^2+1)", "0", "1")), 1e-6);
        assertEquals(0.25, Double.parseDouble(compute("2*x", "0", "1/2")), 1e-9);
        assertEquals("0", run("toasts.length"));
    }

    @Test
    public void aWrongOrEmptyEntryGivesAMessageInsteadOfANumber() {
        String[][] wrong = {
                {"", "0", "1", "f(x) is empty"},
                {"sin(x", "0", "1", "f(x) is not a valid expression"},
                {"foo(x)", "0", "1", "f(x) is not a valid expression"},
                {"1/x", "0", "1", "f(x) has no finite value somewhere from a to b"},
                {"x", "1/0", "1", "The lower limit is not a finite number"},
                {"x", "0", "2*x", "The upper limit is not a finite number"},
        };
        for (String[] entry : wrong) {
            // Each bad entry leaves the result empty and gives exactly one toast naming the
            // problem; for example, 1/x fails at x = 0, and 2*x is refused as a limit.
            assertEquals("", compute(entry[0], entry[1], entry[2]));
            assertEquals(entry[3], run("toasts.join('|')"));
        }
    }
}
