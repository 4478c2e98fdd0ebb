/*
 * Component factory that takes the Firebase app, the installations API and deferred handles to the
 * native session bridge, the analytics connector and the config component from the container. It
 * passes them to ExecutionListener.create and returns the result as the component. Deferred
 * handles let those three dependencies arrive after the component is created.
 */
package app.crash;

import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsApi;

import app.crashlytics.NativeSessionBridge;

import components.ComponentContainer;
import components.ComponentFactory;

import config.ConfigComponent;

import connector.AnalyticsConnector;

import inject.Deferred;

public final class CrashComponent implements ComponentFactory {

    public final CrashlyticsRegistrar
            registrar;

    public CrashComponent(CrashlyticsRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public final Object create(ComponentContainer container) {
        com.google.firebase.FirebaseApp app =
                container.get(com.google.firebase.FirebaseApp.class);

        FirebaseInstallationsApi installationsApi =
                container.get(FirebaseInstallationsApi.class);

        Deferred<NativeSessionBridge> bridge =
                container.getDeferred(NativeSessionBridge.class);

        Deferred<AnalyticsConnector> analytics =
                container.getDeferred(AnalyticsConnector.class);

        return ExecutionListener.create(app, installationsApi, bridge, analytics, container.getDeferred(ConfigComponent.class));
    }
}
