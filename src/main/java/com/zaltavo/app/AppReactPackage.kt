/*
 * Builds the app's native modules for React Native, each bound to the given context, and declares
 * no native views. Bridge indexes the returned list by getName(), so if two modules shared a name,
 * only the later one could be reached.
 */
package com.zaltavo.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.ixrovex.OpenpathModule
import com.zaltavo.Interactor.DallanexSDKAllegionCMSInteractor
import com.zaltavo.Interactor.DallanexSDKElevatorReaderInteractor
import com.zaltavo.Interactor.DallanexSDKInitializerInteractor
import com.zaltavo.Interactor.DallanexSDKLoggingInteractor
import com.zaltavo.Interactor.DallanexSDKPushNotificationInteractor
import com.zaltavo.Interactor.DallanexSDKReaderInteractor
import com.zaltavo.Interactor.DallanexSDKServiceInteractor
import com.zaltavo.Interactor.DallanexSDKDDElevatorDescriptionInteractor

/**
 * Hands React Native the app's native modules; JS finds each under its getName().
 */
class AppReactPackage : ReactPackage {

    /**
     * Each call makes a new instance of every module, in this order, and all of them share the one
     * context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        DallanexSDKInitializerInteractor(reactContext),
        DallanexSDKServiceInteractor(reactContext),
        DallanexSDKReaderInteractor(reactContext),
        DallanexSDKElevatorReaderInteractor(reactContext),
        DallanexSDKDDElevatorDescriptionInteractor(reactContext),
        DallanexSDKLoggingInteractor(reactContext),
        DallanexSDKPushNotificationInteractor(reactContext),
        DallanexSDKAllegionCMSInteractor(reactContext),
        OpenpathModule(reactContext)
    )

    /**
     * No view managers, so this package adds no native UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
