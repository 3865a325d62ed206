/*
 * Turns the stored user token into a flow of profile states: a non-null token loads the profile
 * and maps the result to a failed or signed-in state, while null yields unauthenticated.
 */
package app.core

import kotlinx.coroutines.flow.mapLatest

class MineProfileStore(
    userRepository: ForumApi,
    userTokenStore: SessionStore,
) {
    private val tokenFlow = userTokenStore.userToken
    private val loadMineProfile: GuardedBlock =
        GuardedBlock(userRepository)

    val profileFlow: FlowSource
        get() = tokenFlow.distinctValues().mapLatest { tokenKey ->
            if (tokenKey != null) {
                when (
                    val currentResult = loadMineProfile()
                ) {
                    is Failure -> ProfileBlock.failed(currentResult.message)
                    is Success -> profileState(currentResult.profile, isSignedIn = true)
                }
            } else {
                ProfileBlock.unauthenticated()
            }
        }
}
