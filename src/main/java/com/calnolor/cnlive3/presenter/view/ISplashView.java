/*
 * View contract for the splash screen, with the single callback goToMain.
 */
package com.calnolor.cnlive3.presenter.view;

public interface ISplashView {
    void goToMain();
}
