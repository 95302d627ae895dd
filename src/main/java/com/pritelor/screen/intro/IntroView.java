package com.pritelor.screen.intro;

/**
 * One intro page as its presenter sees it.
 */
public interface IntroView {

    /** Shows the page's title again with the signed-in user's name in it. */
    void replaceUserFullNameInTitle();
}
