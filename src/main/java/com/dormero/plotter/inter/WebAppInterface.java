package com.dormero.plotter.inter;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormero.integrals.IntegratorActivity;
import com.dormero.integrals.R;
import com.dormero.integrals.db.DatabaseHandler;

/**
 * Object exposed to the page's JavaScript; it keeps the current field's value, id and numeric flag
 * in statics shared with KeyBoardInterface.
 */
public class WebAppInterface  {
    private IntegratorActivity mainActivity;
    private ViewGroup rootView;
    private KeyboardView mKeyboardView;
    private AutoCompleteTextView targetText;
    private Button buttonHelp;
    private TextView lblFunction;
    private ArrayAdapter<String> adapter;

    /**
     * Static, so all instances share one editing state and the last focus call wins.
     */
    public static String EDITABLE_TEXT="";
    public static String ID_EDITING="";
    public static Boolean IS_NUMERIC=false;

    /** Instantiate the interface and set the context */
    public WebAppInterface(IntegratorActivity c) {
        mainActivity = c;
        this.lblFunction=mainActivity.findViewById(R.id.lblFunction);
        createKeyBoards();
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        // The duration 5 is neither LENGTH_SHORT (0) nor LENGTH_LONG (1).
        Toast.makeText(mainActivity, toast, 5).show();
    }

    /**
     * Called from the page when a field gets focus; runs on a JavaScript bridge thread, so view
     * changes are posted to the UI thread.
     */
    @JavascriptInterface
    public void focus(String value,String idEditing,boolean numeric) {
        IS_NUMERIC=numeric;
        ID_EDITING=idEditing;
        EDITABLE_TEXT=value;
        showCustomKeyboard();
        // Reads suggestions stored under the key "%" into the autocomplete list.
        setAutoList("%");
        if (!IS_NUMERIC)
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblFunction.setText("Insert f(x) function, ex: sin(x), 1/(x^2+1), ...");
                }
            });
            else
                mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lblFunction.setText("Insert numeric expression: ex: 5, 1/2, sin(3), ...");
                }
            });
    }

    /**
     * Needs the activity's layout already set, as it looks up views by id; the listener made here
     * takes this object as its text source.
     */
    public void createKeyBoards() {
        // Create the Keyboard
        Keyboard mKeyboard= new Keyboard(mainActivity, R.xml.key);
        rootView=mainActivity.findViewById(R.id.root2);
        targetText=mainActivity.findViewById(R.id.targetText);
        buttonHelp=mainActivity.findViewById(R.id.help);
        // The shared text is copied in once here; later updates come from showCustomKeyboard.
        targetText.setText(EDITABLE_TEXT);
        // Lookup the KeyboardView
        mKeyboardView = mainActivity.findViewById(R.id.keyboardview);
        // Attach the keyboard to the view
        mKeyboardView.setKeyboard( mKeyboard );
        // Do not show the preview balloons
        mKeyboardView.setPreviewEnabled(false);
        // Install the key handler; it also hides the system keyboard on clicks and touches of the text
        KeyBoardInterface keyBoardInterface = new KeyBoardInterface(mainActivity,this);
        mKeyboardView.setOnKeyboardActionListener(keyBoardInterface);
        targetText.setOnClickListener(keyBoardInterface);
        targetText.setOnTouchListener(keyBoardInterface);
        targetText.setOnFocusChangeListener(keyBoardInterface);
    }

    /**
     * Called when the keyboard should be hidden
     */
    public void hideCustomKeyboard()
    {

        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        targetText.setVisibility(View.GONE);
        buttonHelp.setVisibility(View.GONE);
        lblFunction.setVisibility(View.GONE);

    }

    /**
     * Called when the keyboard should be shown
     */
    public void showCustomKeyboard( )
    {

        // Posted to the UI thread because focus calls this from a JavaScript thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetText.setText(EDITABLE_TEXT);
                rootView.setVisibility(View.VISIBLE);
                mKeyboardView.setVisibility(View.VISIBLE);
                mKeyboardView.setEnabled(true);
                targetText.setVisibility(View.VISIBLE);
                buttonHelp.setVisibility(View.VISIBLE);
                lblFunction.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * @return Whether the CustomKeyboard is visible.
     */
    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }


    public EditText getTargetText() {
        return targetText;
    }

    public void setTargetText(AutoCompleteTextView targetText) {
        this.targetText = targetText;
    }


      /**
       * Opens the database only long enough to read the list for s; the adapter gets the results
       * before the database is closed, and is posted to the view on the UI thread.
       */
      public void setAutoList(String s) {


            final DatabaseHandler db = new DatabaseHandler(mainActivity);
            adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_dropdown_item_1line, db.read(s));
            db.close();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    targetText.setAdapter(adapter);
                }
            });

        }

    }
