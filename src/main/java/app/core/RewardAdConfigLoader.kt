/*
 * Loads the reward-ad placement config, returning an enabled cached config at once and otherwise
 * sharing one refresh among concurrent callers. The first caller to find no pending load creates
 * one under the mutex and runs readRewardConfig; later callers await that same deferred result.
 * The owner clears pendingLoad on exit so the next call starts a new refresh.
 */
package app.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

internal class RewardAdConfigLoader(
    private val configFlow: PreferenceFlow,
    private val configSource: RewardConfigSource
) {
    private val loadMutex = Mutex()
    /**
     * Null when no refresh is running; it is set and cleared only while holding loadMutex.
     */
    private var pendingLoad: CompletableDeferred<ConfigLoadState<AdPlacementConfig>>? = null

    suspend fun loadRewardConfig(): ConfigLoadState<AdPlacementConfig> {
        // A read that takes over five seconds gives null and falls through to the refresh.
        val cachedConfig = withTimeoutOrNull(5_000L) {
            configFlow.getAdPlacementConfig(app.core.ViewModelCoroutine())
        }
        if (cachedConfig != null && cachedConfig.isEnabled) return ReadyState(cachedConfig)

        // Only the caller that creates the pending load refreshes; the others wait for its result.
        var isOwner = false
        val load = loadMutex.withLock {
            pendingLoad ?: CompletableDeferred<ConfigLoadState<AdPlacementConfig>>().also { deferred ->
                pendingLoad = deferred
                isOwner = true
            }
        }

        if (!isOwner) return load.await()

        return try {
            readRewardConfig().also(load::complete)
        } catch (exception: CancellationException) {
            // Waiting callers get this failure so they resume, while cancellation still propagates
            // to the owner.
            ConfigFailure("READING_REWARD_CONFIG_REFRESH_CANCELLED").also { state ->
                load.complete(state)
                throw exception
            }
        } catch (exception: Exception) {
            ConfigFailure("READING_REWARD_CONFIG_REFRESH_FAILED").also(load::complete)
        } finally {
            // NonCancellable lets a cancelled owner still take the lock, and the identity check
            // clears only this call's own deferred.
            withContext(NonCancellable) {
                loadMutex.withLock {
                    if (pendingLoad === load) {
                        pendingLoad = null
                    }
                }
            }
        }
    }

    private suspend fun readRewardConfig(): ConfigLoadState<AdPlacementConfig> {
        // The cache is read again, since it may have become enabled while this caller waited for
        // the lock.
        withTimeoutOrNull(5_000L) {
            configFlow.getAdPlacementConfig(app.core.ViewModelCoroutine())
        }?.takeIf(AdPlacementConfig::isEnabled)?.let {
            return ReadyState(it)
        }

        // An error result returns its reason, while a timed-out claim falls back to one more cache
        // read.
        val remoteConfig = when (val remoteResult = configSource.claimReward()) {
            is ConfigErrorState -> return ConfigFailure(remoteResult.reason)
            is ConfigTimedOutState -> withTimeoutOrNull(5_000L) {
                configFlow.getAdPlacementConfig(app.core.ViewModelCoroutine())
            } ?: return ConfigFailure("READING_REWARD_AD_CONFIG_READ_TIMEOUT")
        }

        // A disabled config from either path ends as an unavailable failure.
        return remoteConfig
            .takeIf { it.isEnabled }
            ?.let { ReadyState(it) }
            ?: ConfigFailure("READING_REWARD_AD_PLACEMENT_UNAVAILABLE")
    }
}
