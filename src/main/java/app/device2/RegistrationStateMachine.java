/*
 * Tracks an integer registration state, with changes synchronized on the instance. Entering state
 * 1 starts a one-minute timer that moves the machine to state 2 if it is still in state 1 then.
 * Moving to any other state cancels that timer.
 */
package app.device2;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class RegistrationStateMachine {
    private int state = 0;
    private Timer timer;
    public int getState() {
        return state;
    }

    public synchronized void setState(int newState) {
        // Setting the current state again returns here, so a running timer is neither restarted
        // nor cancelled.
        if (state == newState) {
            return;
        }
        state = newState;
        Log.d("AppRegistration", "setState: " + state);
        if (state == 1) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // Still in state 1 after the
                                   // timeout, so move on to state 2...
                                   synchronized (RegistrationStateMachine.this) {
                                       // Rechecked under the lock because the state may have left
                                       // 1 before the timer fired.
                                       if (state == 1) {
                                           setState(2);
                                       }
                                   }
                               }
                           },60 * 1000);
        } else {
            if (timer!=null) {
                timer.cancel();
                timer = null;
            }
        }

    }


}
