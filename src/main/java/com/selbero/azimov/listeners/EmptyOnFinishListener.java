package com.selbero.azimov.listeners;

import com.selbero.azimov.interfaces.OnFinishListener;

/**
 * A finish listener for callers that do not need the result.
 */
public class EmptyOnFinishListener implements OnFinishListener {

    @Override
    public void onFinish(Boolean success) {
    }
}
