/*
 * Empty default IConnectionStatus, created by SplashPresenter's no-argument constructor.
 */
package com.calnolor.cnlive3.presenter.model.impl;

import com.calnolor.cnlive3.presenter.model.IConnectionStatus;

public class ConnectionStatus implements IConnectionStatus {
}
