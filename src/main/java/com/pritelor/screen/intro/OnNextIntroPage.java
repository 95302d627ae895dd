package com.pritelor.screen.intro;

/**
 * Bus event: an intro page is done; skipped says the user skipped it rather than finished it.
 */
public class OnNextIntroPage {

    private final boolean mSkipped;

    public OnNextIntroPage(boolean skipped) {
        mSkipped = skipped;
    }

    public boolean getSkipped() {
        return mSkipped;
    }
}
