/*
 * Splash-screen presenter holding a view callback and a connection-status model; the public
 * constructor supplies a new ConnectionStatus.
 */
package com.calnolor.cnlive3.presenter;

import com.calnolor.cnlive3.presenter.model.IConnectionStatus;
import com.calnolor.cnlive3.presenter.model.impl.ConnectionStatus;
import com.calnolor.cnlive3.presenter.view.ISplashView;

public class SplashPresenter {

    /**
     * Public and never assigned here, so callers must set it.
     */
    public ISplashView splashView;
    private IConnectionStatus connectionStatus;

    public SplashPresenter() {
        this(new ConnectionStatus());
    }

    private SplashPresenter(IConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
