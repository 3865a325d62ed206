/*
 * Config-value wrapper around an ad placement config, equal to another ReadyState exactly when
 * their configs are equal.
 */
package app.core

class ReadyState(val config: AdPlacementConfig) : ConfigValue {
  override fun toString(): String = "Ready(config=$config)"
  override fun hashCode(): Int = config.hashCode()
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ReadyState) return false

    return config == other.config
  }
}
