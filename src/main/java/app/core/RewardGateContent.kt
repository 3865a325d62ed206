/*
 * Renders the reward-ad gate screen as a Compose column driven entirely by one AdSession. The
 * session's state selects the title, the description, whether a spinner shows, which primary
 * button appears and the label of the secondary button. Buttons only invoke the callbacks passed
 * in, so the caller must move the session forward and recompose with the new value. Blocked
 * sessions take their description from rewardGateBlockedText, which maps the session's errorCode
 * to a message.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * onRecoverAction serves two buttons: the RecoverNeeded restore button and the Blocked re-check
 * button. onContinueAction backs the return button, which is shown in every state.
 */
@Composable
fun RewardGateContent(
    session: AdSession,
    onStartAction: () -> Unit,
    onResumeAction: () -> Unit,
    onRecoverAction: () -> Unit,
    onContinueAction: () -> Unit,
    onSecondaryAction: () -> Unit
) {
    // The state is read once, so every when below branches on the same value during a single
    // composition.
    val state = session.state
    // Vertical scrolling keeps long descriptions and the stacked buttons reachable on short
    // screens. The navigation-bar inset keeps the bottom buttons clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 24.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("继续阅读", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        Text(
            text = when (state) {
                AdSessionState.Checking -> "正在检查阅读资格"
                AdSessionState.NeedWatchAd -> "需要完成一次激励任务"
                AdSessionState.PreparingTicket -> "正在领取本次奖励票据"
                AdSessionState.LoadingAd -> "正在加载广告"
                AdSessionState.AdReady -> "广告已经准备好"
                AdSessionState.ShowingAd -> "广告播放中"
                AdSessionState.Confirming -> "正在等待服务器确认"
                AdSessionState.Confirmed -> "奖励确认成功"
                AdSessionState.AlreadyOnOtherDevice -> "账号已在其他设备登录"
                AdSessionState.Blocked -> "本次暂时无法继续"
                AdSessionState.RecoverNeeded -> "奖励结果待恢复"
                else -> ""
            },
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        val description = when (state) {
            AdSessionState.Checking -> "正在读取服务器上的VIP、今日进度和免广告时间，请稍候。"
            AdSessionState.NeedWatchAd -> "完整看完广告，并且服务器确认奖励有效后，才会放行正文或下一章。"
            AdSessionState.PreparingTicket -> "正在为这一次任务建立唯一记录，不会重复领取。"
            AdSessionState.LoadingAd -> "广告内容正在准备，加载成功前不会自动播放。"
            AdSessionState.AdReady -> "请点击下方按钮开始播放。"
            AdSessionState.ShowingAd -> "提前关闭、跳过或播放失败都不会增加今日进度。"
            AdSessionState.Confirming -> "只有服务器确认成功，今日进度和免广告时间才会更新。"
            AdSessionState.Confirmed -> "服务器已经返回最新进度，马上继续阅读。"
            AdSessionState.AlreadyOnOtherDevice -> "为保护账号，本设备不会领取奖励。请返回后重新登录。"
            AdSessionState.RecoverNeeded -> "服务器结果暂时没有返回。可以恢复同一张票据，不需要重新看广告。"
            // Blocked is the only state whose text depends on more than the state itself, because
            // it reads errorCode through the helper below.
            AdSessionState.Blocked -> rewardGateBlockedText(session)
            else -> ""
        }
        Text(
            text = description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        val sessionTitle = session.adTitle
        val sessionSource = session.adSource
        // The card is shown only when both adTitle and adSource are non-null. RewardAdCard
        // receives the whole session, not the two values checked here.
        if (sessionTitle != null && sessionSource != null) {
            Spacer(Modifier.height(20.dp))
            Card(modifier = Modifier.fillMaxWidth()) {
                RewardAdCard(session)
            }
        }
        // The spinner marks states where no primary action is offered. Confirmed is included, so
        // it shows a spinner with only the return button below it.
        if (state == AdSessionState.Checking ||
            state == AdSessionState.PreparingTicket ||
            state == AdSessionState.LoadingAd ||
            state == AdSessionState.ShowingAd ||
            state == AdSessionState.Confirming ||
            state == AdSessionState.Confirmed ) {
            Spacer(Modifier.height(24.dp))
            CircularProgressIndicator()
        }
        Spacer(Modifier.height(24.dp))
        // At most one primary button is rendered. For Blocked, the re-check button appears only
        // when canRetry is false and calls onRecoverAction. Blocked with canRetry true therefore
        // shows no primary button, only the return and secondary buttons.
        when (state) {
            AdSessionState.NeedWatchAd ->
                Button(
                    onClick = onStartAction,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("开始观看广告") }
            AdSessionState.AdReady ->
                Button(
                    onClick = onResumeAction,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("继续播放") }
            AdSessionState.RecoverNeeded ->
                Button(
                    onClick = onRecoverAction,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("恢复本次奖励") }
            AdSessionState.Blocked ->
                if (!session.canRetry) {
                    Button(
                        onClick = onRecoverAction,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("重新检查奖励资格") }
                }
            else -> {}
        }
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = onContinueAction,
            modifier = Modifier.fillMaxWidth()
        ) { Text("回到阅读页") }
        // Confirmed hides the secondary button and leaves only the return button. For every other
        // state, including ones not listed in the label when, the button appears.
        if (state != AdSessionState.Confirmed) {
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = onSecondaryAction,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    when (state) {
                        AdSessionState.NeedWatchAd -> "现在不看，回阅读页"
                        AdSessionState.AlreadyOnOtherDevice -> "返回并重新登录"
                        AdSessionState.Checking -> "返回阅读页"
                        // For these in-progress states, the label tells the user to keep the
                        // current state. The click still goes to onSecondaryAction, and the caller
                        // decides what that does.
                        AdSessionState.PreparingTicket,
                        AdSessionState.LoadingAd,
                        AdSessionState.ShowingAd,
                        AdSessionState.Confirming -> "保持当前状态，暂不退出"
                        AdSessionState.RecoverNeeded -> "暂不恢复，回阅读页"
                        else -> "回阅读页"
                    }
                )
            }
        }
    }
}

/**
 * Maps a Blocked session's errorCode to user text. Several codes share one message: all five
 * session codes ask the user to log in again, and the four eligibility codes ask for a re-check.
 * Any code not listed, for example an unknown string, falls to the generic message that asks the
 * user to go back and retry later.
 */
private fun rewardGateBlockedText(session: AdSession): String = when (session.errorCode) {
    "IDENTITY_NOT_READY" ,
    "ACCOUNT_SESSION_NOT_VALID",
    "SESSION_EXPIRED",
    "NEW_SESSION_FIELDS_ABSENT",
    "SESSION_INVALID" -> "当前登录状态不能安全领取奖励，请返回后重新登录。"
    "ELIGIBILITY_NOT_LOADED" ,
    "STATE_STALE",
    "INVALID_REWARD_STATE",
    "REWARD_STATE_MISSING" -> "阅读资格暂时无法确认，请重新检查；不会编造今日进度或奖励。"
    "READING_REWARD_AD_CONFIG_READ_TIMEOUT" -> "读取最新广告配置超时，请检查网络后重试；本次不会创建任务或重复加载广告。"
    "READING_REWARD_CONFIG_UNAVAILABLE" ,
    "READING_REWARD_CONFIG_MISSING" -> "最新阅读任务配置暂时不可用，请稍后重新检查；不会使用过期配置或直接放行。"
    "READING_REWARD_CONFIG_REFRESH_FAILED" -> "最新阅读任务配置刷新失败，请检查网络后重新检查；不会跳过奖励任务。"
    "SDK_NOT_READY" -> "内部测试广告还没有手动初始化，请返回内部测试入口完成初始化。"
    "SDK_REWARD_INVALID" -> "广告平台没有返回有效奖励，本次不会增加进度。"
    "AD_LOAD_FAILED" -> "广告平台暂时没有返回可播放内容，本次不会增加进度。"
    "AD_SHOW_FAILED" ,
    "AD_CLOSED_BEFORE_CONFIRM" ,
    "AD_SKIPPED" -> "广告没有完整播放，本次不会增加进度。"
    "AD_VIDEO_ERROR" -> "广告没有完整播放，本次不会增加进度。"
    "VIDEO_COMPLETE_STATE_REJECTED" -> "广告平台没有返回有效奖励，本次不会增加进度。"
    "READING_REWARD_AD_PLACEMENT_UNAVAILABLE" -> "阅读任务有效，但阅读广告位暂时不可用，请稍后重试；本次不会创建任务或直接放行。"
    "AD_HOST_DISPOSED" -> "页面已经重建或离开，本次广告对象已安全释放。请返回上一页后再进入。"
    else -> "当前步骤没有安全完成，本次不会增加进度。请返回上一页稍后再试。"
}
