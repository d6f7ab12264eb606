/*
 * Empty model interface that types SplashPresenter's connection-status field.
 */
package com.calnolor.cnlive3.presenter.model;

public interface IConnectionStatus {
}
