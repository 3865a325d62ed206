package app.core

/**
 * What the reader's view model is built with besides the route's arguments: the reading-reward gate's inputs (VIP
 * or not, the reading reward's config) as the ad runtime holds them. The navigation opens the reader once they are
 * known.
 */
class ReaderViewModelSupport {
    fun readingGate(runtime: AdRuntime): Pair<Boolean, RewardConfig> =
        checkNotNull(runtime.readingGate) { "the reader opens once the reading gate is known" }
}
