/*
 * Checks where the activity's options menu, its rate and contact buttons and the contact form
 * lead, by reading the intents they start rather than following them. A sister-app item starts
 * that app when its activity resolves; otherwise a dialog offers its store page. The other items
 * open this app's store page or the website. The form tests build ContactActivity on its own.
 */
package com.dormero.integrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MenuContactTest {

    /**
     * A store link is this prefix followed by a package name.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Each outside link must be an ACTION_VIEW intent carrying exactly this URI.
     */
    private static void assertViews(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void theMenuStartsTheSisterAppsOrOffersTheirStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        String[] titles = {"Simplex Algorithm", "3D Functions", "Matrix Studio", "Runge Kutta Methods",
                "Rate this App", "www.calcsite.example"};
        // The menu must hold exactly these six items in this order, each with an icon.
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            assertTrue(menu.getItem(i).getIcon() != null);
        }

        // With activity checking on, Robolectric throws for an intent that nothing resolves, so
        // Matrix Studio counts as missing and the install offer appears.
        shadowOf(app).checkActivities(true);
        // clickMenuItem takes an item id: 2 is Matrix Studio, 3 Runge Kutta, 4 rating and 6 the
        // website.
        shadowOf(activity).clickMenuItem(2);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Matrix Studio is not instaled yet. Install it now?", shadowOf(offer).getMessage().toString());
        // Checking is turned off before the store link is opened, since nothing here resolves it.
        shadowOf(app).checkActivities(false);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work queued by the click before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertViews(STORE + "com.dormero.matrix", shadowOf(activity).getNextStartedActivity());

        shadowOf(app).checkActivities(true);
        ComponentName matrix = new ComponentName("com.dormero.matrix", "com.dormero.matrix.MatrixStudioActivity");
        // Once the Matrix Studio activity is registered, the same click resolves and starts it by
        // component instead of showing the dialog.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(matrix);
        shadowOf(activity).clickMenuItem(2);
        assertEquals(matrix, shadowOf(activity).getNextStartedActivity().getComponent());
        shadowOf(app).checkActivities(false);

        // With checking off, the Runge Kutta item starts its component whether or not that app is
        // installed.
        shadowOf(activity).clickMenuItem(3);
        assertEquals("com.dormero.rungekutta.RungeKuttaActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(4);
        assertViews(STORE + "com.dormero.integrals", shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(6);
        assertViews("http://www.calcsite.example", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theMenuButtonOfTheKeyboardPanelOpensTheOptionsMenu() {
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        ((ViewGroup) activity.findViewById(R.id.help).getParent()).getChildAt(2).performClick();
        // The panel's menu button is the third child of the help button's parent. Whether the
        // options panel opened is read from the window's private panel state by reflection.
        Object optionsPanel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        assertTrue((Boolean) ReflectionHelpers.getField(optionsPanel, "isOpen"));
    }

    @Test
    public void theRateAndContactButtonsOpenTheStoreAndTheForm() {
        IntegratorActivity activity = IntegratorActivityTest.launch().get();
        // performClick fires the handlers whether or not the buttons are visible, so a first
        // launch is enough.
        activity.findViewById(R.id.button1).performClick();
        assertViews(STORE + "com.dormero.integrals", shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.button_contact).performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theContactFormMailsTheFeedbackAndRefusesAnEmptyMessage() {
        // Only name and email are filled in at first, so sending is refused with a toast and no
        // intent.
        ContactActivity form = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.EditTextName)).setText("Ana");
        ((EditText) form.findViewById(R.id.EditTextEmail)).setText("ana@mail.example");
        form.findViewById(R.id.ButtonSendFeedback).performClick();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.EditTextFeedbackBody)).setText("Great app");
        // With a message, the intent carries the fixed address, the name in the subject, and the
        // message followed by the email in the body; the form then finishes.
        form.findViewById(R.id.ButtonSendFeedback).performClick();
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@calcsite.example", mail.getDataString());
        assertEquals("Feedback from Ana", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Great app"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ana@mail.example"));
        assertTrue(form.isFinishing());
    }
}
