/*
 * Holds an observable nullable permission state plus a timestamp, initially null and 0.
 */
package app.core

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf

class TimestampedState {
  val value = mutableStateOf<PermissionState?>(null)
  val timestamp = mutableLongStateOf(0L)
}
