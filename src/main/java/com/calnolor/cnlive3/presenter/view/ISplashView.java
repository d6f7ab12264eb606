/*
 * View contract for the splash screen, with the single callback navigateNext.
 */
package com.calnolor.cnlive3.presenter.view;

public interface ISplashView {
    void navigateNext();
}
