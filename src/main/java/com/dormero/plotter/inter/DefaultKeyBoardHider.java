/*
 * Hides the activity's system soft keyboard every 100 milliseconds, on whatever thread runs it.
 */
package com.dormero.plotter.inter;

import com.dormero.integrals.IntegratorActivity;

public class DefaultKeyBoardHider implements Runnable {

    private IntegratorActivity mainActivity;

    public DefaultKeyBoardHider(IntegratorActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {

        // The loop has no exit; any exception, interruption included, is printed and the next pass
        // starts.
        while (true)
        {
            try {
                Thread.sleep(100);
                mainActivity.hideSoftKeyboard();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }


}
}
