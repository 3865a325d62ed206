/*
 * Watches a flow of pairs and keeps the last one in the shared holder; after the first, each
 * emission notifies the repository and reports a refresh reason.
 */
package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class AdminChangeCollector(
    val state: Ref.ObjectRef<Pair<*, *>?>,
    val repository: DataRepository,
    val onChange: (RefreshReason) -> Unit
) : FlowCollector<Pair<*, *>> {
  // The first emission only records the state; later ones report what changed
  override suspend fun emit(value: Pair<*, *>) {
    val previous = this.state.element
    this.state.element = value
    if (previous != null) {
      // Only the second element picks the reason and bumps the version; a change confined to the
      // first element still notifies but reports AdministrationChanged.
      val accountChanged = previous.second != value.second
      if (accountChanged) {
        this.repository.version++
      }
      this.repository.notifyChanged()
      this.onChange.invoke(if (accountChanged) RefreshReason.AccountChanged else RefreshReason.AdministrationChanged)
    }
  }
}
