package app.core

import android.os.IInterface

/** An object handed across the ad service's binder wrapped; [AdSdkContext.unwrap] gives it back. */
interface WrappedObject : IInterface
