/*
 * Runs one view-model action per call to invoke, picked by finalTextEditor: values 0 to 28 each
 * have their own branch, and every other value falls into the push-settings branch. Each branch
 * casts the bound receiver to the view model it expects. It then does one of three things: calls a
 * method on that view model, launches a coroutine object in its viewModelScope through
 * CoroutineLauncher.launch, or rewrites its state flow with a compare-and-set retry loop. The
 * actionJob and extraJob fields on the post-detail view model are the shared state that keeps a
 * second submission or extra page load from starting while one is active.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.community.PickComicForPostViewModel
import com.sybevel.compose.ui.screens.community.PostDetailViewModel
import com.sybevel.compose.ui.screens.community.PublishTopicViewModel
import com.sybevel.compose.ui.screens.mine.MineViewModel
import com.sybevel.compose.ui.screens.notice.NoticeDetailViewModel
import com.sybevel.compose.ui.screens.notice.NoticeListViewModel
import com.sybevel.compose.ui.screens.profile.ProfileViewModel
import com.sybevel.compose.ui.screens.settings.PushSettingsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to a view model action; [finalTextEditor] selects which action runs.
 * State updates go through the state classes' static copy, whose last argument is the mask of
 * fields that keep their current value.
 */
class ViewModelAction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val finalTextEditor: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Any?> {
    /**
     * The selector and receiver must match: if a branch gets a receiver of another type, its cast
     * throws ClassCastException before any work is done. The result is always Unit, because
     * Function0 needs a return value.
     */
    override fun invoke(): Any? {
        when (finalTextEditor) {
            // Launches the profile-load coroutine object for the mine screen; the coroutine gets
            // the view model, a null argument and the constant 2.
            0 -> {
                val viewModel = receiver as MineViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    ProfileLoadCoroutine(viewModel, null, 2), 3
                );
            };
            // Launches a screen-action coroutine for the notice-detail view model, passing the
            // constant 19.
            1 -> {
                val viewModel = receiver as NoticeDetailViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    ScreenActionCoroutine(viewModel, null, 19), 3
                );
            };
            // Reloads from page 1, passing true, unlike the next-page branch below, which passes
            // false.
            2 -> {
                (receiver as NoticeListViewModel).loadPage(1, true);
            };
            // Next-page request for the notice list, read from a single snapshot of the state
            // value.
            3 -> {
                val viewModel = (receiver as NoticeListViewModel)
                val value1 = viewModel.state.value as NoticeListState;
                // Loads only when no load or load-more is running and hasMore is set; otherwise
                // this is a no-op. For example, page = 2 with hasMore = true requests page 3.
                if (!value1.loading) {
                    if (!value1.loadingMore) {
                        if (value1.hasMore) {
                            viewModel.loadPage(value1.page + 1, false);
                        }
                    }
                }

            };
            // Runs a comic search from the current query text.
            4 -> {
                val viewModel = (receiver as PickComicForPostViewModel)
                val trim =
                    (viewModel.state.value as PickComicState).query.trim().toString()
                // A query of only whitespace clears the results instead of searching. Otherwise
                // the search restarts at page 1 with the trimmed text, so "  abc " searches "abc".
                if (trim.isBlank()) {
                    viewModel.clearComics();
                } else {
                    viewModel.loadComics(1, trim, false);
                }

            };
            // Clears the comic results without looking at the query.
            5 -> {
                (receiver as PickComicForPostViewModel).clearComics();
            };
            // Next page of comic results, using the keyword stored in state rather than the live
            // query text.
            6 -> {
                val viewModel = (receiver as PickComicForPostViewModel)
                val value1 = viewModel.state.value as PickComicState;
                // The same three guards as the notice-list paging: it does nothing while loading
                // or loading more, or when hasMore is false.
                if (!value1.loading) {
                    if (!value1.loadingMore) {
                        if (value1.hasMore) {
                            // A blank stored keyword is sent as null, so page + 1 is requested
                            // with no keyword filter; the last argument here is true, while the
                            // fresh search above passes false.
                            val nextPage = value1.page + 1
                            val keyword = value1.keyword
                            viewModel.loadComics(
                                nextPage, if (keyword.isBlank()) null else keyword, true
                            );
                        }

                    }
                }

            };
            // Launches the comic-loading coroutine object with the constant 0.
            7 -> {
                val viewModel = receiver as PickComicForPostViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    PickComicLoad(viewModel, null, 0), 3
                );
            };
            // Launches an effect coroutine for the post, built from ContentType.Post and the view
            // model's postId as they are when the branch runs.
            8 -> {
                val viewModel = receiver as PostDetailViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    ViewModelEffect(viewModel, ContentType.Post, viewModel.postId, null, 0), 3
                );
            };
            // Calls dislikeComment with the post id and CommentRef.Post, but only when postId is
            // not blank.
            9 -> {
                val viewModel = receiver as PostDetailViewModel
                val postId = viewModel.postId;
                if (!postId.isBlank()) {
                    viewModel.dislikeComment(postId, CommentRef.Post);
                }
            };
            // Passes a fixed message to react; this branch reads no state.
            10 -> {
                (receiver as PostDetailViewModel).react("该内容暂时无法在 App 内打开");
            };
            // Comment submission: it checks the trimmed input and either records an error message
            // or starts the submit coroutine.
            11 -> {
                val viewModel = receiver as PostDetailViewModel
                val stateFlow = viewModel.state;
                val state = stateFlow.value as PostDetailState;
                // Trimming happens before the blank and length checks, so surrounding whitespace
                // does not count toward the 200-character limit.
                val trim = state.commentInput.trim().toString();
                val replyTarget = state.replyTarget;
                // Nothing happens while a submission is in progress, either by the submitting flag
                // or by a still-active actionJob. A null actionJob counts as inactive, because
                // null != true.
                if (!state.submitting) {
                    if (viewModel.actionJob?.isActive != true) {
                        if (trim.isBlank()) {
                            // Retry loop: it reads the current state, builds a copy from it and
                            // writes the copy only if nothing changed the state in between. When
                            // compareAndSet loses a race it returns false, and the copy is rebuilt
                            // from the newer value, so concurrent updates to fields the mask keeps
                            // are not lost.
                            do {
                                val oldValue = stateFlow.value;
                            } while (!stateFlow.compareAndSet(
                                    oldValue,
                                    PostDetailState.copy(
                                        oldValue as PostDetailState,
                                        null,
                                        null,
                                        0,
                                        false,
                                        false,
                                        false,
                                        false,
                                        false,
                                        null,
                                        null,
                                        null,
                                        null,
                                        "请输入评论内容",
                                        null,
                                        null,
                                        57343
                                    )
                                )
                            );
                            // The same message is stored in state and also passed to react.
                            viewModel.react("请输入评论内容");
                        } else if (trim.length > 200) {
                            do {
                                val oldValue = stateFlow.value;
                            } while (!stateFlow.compareAndSet(
                                    oldValue,
                                    PostDetailState.copy(
                                        oldValue as PostDetailState,
                                        null,
                                        null,
                                        0,
                                        false,
                                        false,
                                        false,
                                        false,
                                        false,
                                        null,
                                        null,
                                        null,
                                        null,
                                        "评论最多 200 字",
                                        null,
                                        null,
                                        57343
                                    )
                                )
                            );
                            viewModel.react("评论最多 200 字");
                        } else {
                            // The new job is stored in actionJob, so the guard above blocks
                            // further submissions until it finishes. The coroutine gets the
                            // trimmed text and the reply target read from the same snapshot.
                            viewModel.actionJob = CoroutineLauncher.launch(
                                viewModel.viewModelScope, null, null,
                                SubmitCommentCoroutine(viewModel, trim, replyTarget, null), 3
                            );
                        }
                    }
                }

            };
            // Launches the post-detail collector coroutine object with the constant 1.
            12 -> {
                val viewModel = receiver as PostDetailViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    PostDetailCollector(viewModel, null, 1), 3
                );
            };
            // Calls load with false.
            13 -> {
                (receiver as PostDetailViewModel).load(false);
            };
            // Starts a comment-page job using the view model's current refreshCount and the state
            // snapshot.
            14 -> {
                val viewModel = (receiver as PostDetailViewModel)
                val value = viewModel.state.value as PostDetailState;
                // All four state conditions must hold: not loading, hasMore false, not loading
                // more, and loaded true. If any one fails, the branch does nothing.
                if (!value.loading) {
                    if (!value.hasMore) {
                        if (!value.loadingMore) {
                            if (value.loaded) {
                                // A running extraJob blocks a second launch; the new job replaces
                                // the reference only after the old one is no longer active.
                                if (viewModel.extraJob?.isActive != true) {
                                    viewModel.extraJob = CoroutineLauncher.launch(
                                        viewModel.viewModelScope, null, null,
                                        CommentDetailPageJob(
                                            2, viewModel.refreshCount, viewModel, value, null
                                        ), 3
                                    )
                                }

                            }
                        }
                    }
                }

            };
            // Rewrites post-detail state with the same compare-and-set retry, passing only null
            // and false values, so each field outside mask 53247 takes the value passed here.
            15 -> {
                val stateFlow = (receiver as PostDetailViewModel).state;
                do {
                    val oldValue0 = stateFlow.value;
                } while (!stateFlow.compareAndSet(
                        oldValue0, PostDetailState.copy(
                            oldValue0 as PostDetailState,
                            null,
                            null,
                            0,
                            false,
                            false,
                            false,
                            false,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            53247
                        )
                    )
                );
            };
            // Likes the loaded post by its id with ContentKind.Post; if no post is loaded yet,
            // nothing happens.
            16 -> {
                val viewModel = receiver as PostDetailViewModel;
                val post = (viewModel.state.value as PostDetailState).post;
                if (post != null) {
                    viewModel.likeComment(post.id, ContentKind.Post);
                }
            };
            // Changes profile state only if loaded is false; once loaded is true, this branch is a
            // no-op.
            17 -> {
                val stateFlow = (receiver as ProfileViewModel).state;
                // The loaded check and the retry loop read the state separately, so the loop works
                // from whatever value is current when it runs.
                if (!(stateFlow.value as ProfileState).loaded) {
                    do {
                        val oldValue1 = stateFlow.value;
                    } while (!stateFlow.compareAndSet(
                            oldValue1, ProfileState.copy(
                                oldValue1 as ProfileState,
                                null,
                                false,
                                false,
                                null,
                                null,
                                null,
                                "",
                                null,
                                287
                            )
                        )
                    );
                }
            };
            // Launches the profile view model's coroutine object with the constant 21.
            18 -> {
                val viewModel = receiver as ProfileViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    ViewModelCoroutine(viewModel, null, 21), 3
                );
            };
            // Unconditional profile-state rewrite that passes ProfileDefault.dialog into the copy
            // with mask 479.
            19 -> {
                val stateFlow = (receiver as ProfileViewModel).state;
                do {
                    val oldValue10 = stateFlow.value;
                } while (!stateFlow.compareAndSet(
                        oldValue10, ProfileState.copy(
                            oldValue10 as ProfileState,
                            null,
                            false,
                            false,
                            null,
                            null,
                            ProfileDefault.dialog,
                            null,
                            null,
                            479
                        )
                    )
                );
            };
            // Saves the field being edited on the profile screen, after checking that the input is
            // not empty.
            20 -> {
                val viewModel = receiver as ProfileViewModel
                val stateFlow = viewModel.state;
                // Works only when editField is a TextEditor whose kind is not null; any other
                // editField, or none, makes this branch do nothing.
                val editor = (stateFlow.value as ProfileState).editField as? TextEditor;
                if (editor != null) {
                    val kind = editor.kind;
                    if (kind != null) {
                        val trim = (stateFlow.value as ProfileState).inputText.trim().toString();
                        // Blank input stores an error message chosen by the field kind, one for
                        // Nickname and another for the other kind, and saves nothing.
                        if (trim.isBlank()) {
                            do {
                                val oldValue2 = stateFlow.value;
                            } while (!stateFlow.compareAndSet(
                                    oldValue2, ProfileState.copy(
                                        oldValue2 as ProfileState,
                                        null,
                                        false,
                                        false,
                                        null,
                                        null,
                                        null,
                                        null,
                                        if (kind == ProfileFieldKind.Nickname) "昵称不能为空" else "简介不能为空",
                                        383
                                    )
                                )
                            );
                        } else {
                            // Each field kind saves to its matching target with the trimmed text.
                            // The DownloadTaskAction built from that text takes constant 5 for
                            // Nickname and 6 for Intro.
                            when (kind) {
                                ProfileFieldKind.Nickname -> {
                                    viewModel.saveField(
                                        ProfileFieldTarget.Nickname,
                                        trim,
                                        DownloadTaskAction(trim, 5)
                                    );
                                }

                                ProfileFieldKind.Intro -> {
                                    viewModel.saveField(
                                        ProfileFieldTarget.Intro,
                                        trim,
                                        DownloadTaskAction(trim, 6)
                                    );
                                }
                            }
                        }
                    }
                }
            };
            // Topic publishing: it checks the form and either shows the first error found or
            // starts the publish coroutine.
            21 -> {
                val publishTopicViewModel = (receiver as PublishTopicViewModel)
                val uiState = publishTopicViewModel.uiState;
                val value03 = uiState.value as PublishTopicState
                // While a post is in progress, the branch does nothing.
                if (!value03.posting) {
                    val trim = value03.title.trim().toString();
                    val trim2 = value03.summary.trim().toString();
                    // Checks run in this order and the first failure wins: empty title, empty
                    // summary, no tags, title over 50 characters, summary over 300 characters. For
                    // example, a 51-character title with a filled summary and tags gives the
                    // title-length message; a blank title is reported even if the summary is too
                    // long.
                    val error = if (trim.isBlank()) {
                        "请填写话题名";
                    } else if (trim2.isBlank()) {
                        "请填写话题简介";
                    } else if (value03.tags.isEmpty()) {
                        "请选择话题标签";
                    } else if (trim.length > 50) {
                        "话题名最多 50 字";
                    } else if (trim2.length > 300) {
                        "话题简介最多 300 字";
                    } else {
                        null;
                    }
                    // The error is written into uiState with the retry loop and also passed to
                    // showError.
                    if (error != null) {
                        do {
                            val oldValue03 = uiState.value;
                        } while (!uiState.compareAndSet(
                                oldValue03,
                                PublishTopicState.copy(
                                    oldValue03 as PublishTopicState,
                                    null,
                                    null,
                                    null,
                                    null,
                                    false,
                                    null,
                                    false,
                                    false,
                                    error,
                                    false,
                                    767
                                )
                            )
                        );
                        publishTopicViewModel.showError(error);
                    } else {
                        // The publish coroutine gets the trimmed title and summary along with the
                        // whole state snapshot they were read from.
                        CoroutineLauncher.launch(publishTopicViewModel.viewModelScope,
                            null, null,
                            CoroutineLoader(publishTopicViewModel, trim, trim2, value03,
                                null, 23), 3
                        );
                    }
                }

            };
            // Rewrites uiState with mask 511 and all-default arguments. It differs from the
            // discard branch below only in the last boolean, false here and true there.
            22 -> {
                val uiState = (receiver as PublishTopicViewModel).uiState;
                do {
                    val oldValue2 = uiState.value;
                    val value2 = PublishTopicState.copy(
                        oldValue2 as PublishTopicState,
                        null,
                        null,
                        null,
                        null,
                        false,
                        null,
                        false,
                        false, null, false,
                        511
                    )
                } while (!uiState.compareAndSet(
                        oldValue2,
                        value2
                    )
                );
            };
            // Launches the publish-topic action coroutine object with the constant 1.
            23 -> {
                val viewModel = receiver as PublishTopicViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    PublishTopicAction(viewModel, null, 1), 3
                );
            };
            // Handles leaving the publish form, in one of three ways depending on what the form
            // holds.
            24 -> {
                val viewModel = (receiver as PublishTopicViewModel)
                val state = viewModel.uiState
                val oldValue2 = state.value as PublishTopicState;
                // A post in progress blocks leaving and shows a message.
                if (oldValue2.posting) {
                    viewModel.showError("话题正在发布，请稍后");
                } else if (oldValue2.title.isBlank()
                    && oldValue2.summary.isBlank()
                    && oldValue2.tags.isEmpty()
                ) {
                    // A form with a blank title, a blank summary and no tags launches action 3
                    // directly. Any content in even one of them goes to the state update below
                    // instead.
                    CoroutineLauncher.launch(
                        viewModel.viewModelScope, null, null,
                        PublishTopicAction(viewModel, null, 3), 3
                    );
                } else {
                    // Same retry loop and mask 511 as branch 22, but with true as the last
                    // argument.
                    do {
                        val oldValue20 = state.value;
                    } while (!state.compareAndSet(
                            oldValue20,
                            PublishTopicState.copy(
                                oldValue20 as PublishTopicState,
                                null,
                                null,
                                null,
                                null,
                                false,
                                null,
                                false,
                                false, null, true,
                                511
                            )
                        )
                    );
                }

            };
            // Does nothing while posting; otherwise it rewrites uiState with mask 959 and true as
            // the seventh argument.
            25 -> {
                val uiState = ((receiver as PublishTopicViewModel)).uiState;
                if (!(uiState.value as PublishTopicState).posting) {
                    do {
                        val oldValue = uiState.value;
                    } while (!uiState.compareAndSet(
                            oldValue,
                            PublishTopicState.copy(
                                oldValue as PublishTopicState,
                                null, null, null, null, false, null, true, false, null, false,
                                959
                            )
                        )
                    );
                }
            };
            // Same mask 959 as branch 25 but with false as the seventh argument, and with no
            // posting check.
            26 -> {
                val uiState = (receiver as PublishTopicViewModel).uiState;
                do {
                    val oldValue3 = uiState.value;
                    val value3 = PublishTopicState.copy(
                        oldValue3 as PublishTopicState,
                        null, null, null, null,
                        false, null, false, false, null, false,
                        959
                    )
                } while (!uiState.compareAndSet(
                        oldValue3,
                        value3
                    )
                );
            };
            // Launches the publish-topic action coroutine object with the constant 2.
            27 -> {
                val viewModel = receiver as PublishTopicViewModel
                CoroutineLauncher.launch(
                    viewModel.viewModelScope, null, null,
                    PublishTopicAction(viewModel, null, 2), 3
                );
            };
            // Launches the push-settings action coroutine object with the constant 1.
            28 -> {
                val pushSettingsViewModel = receiver as PushSettingsViewModel
                CoroutineLauncher.launch(
                    pushSettingsViewModel.viewModelScope, null, null,
                    PushSettingsAction(pushSettingsViewModel, null, 1), 3
                );
            };
            else -> {
                // Any selector outside 0 to 28 ends up here, including negative values, and
                // launches the push-settings action with the constant 0.
                val pushSettingsViewModel = receiver as PushSettingsViewModel
                CoroutineLauncher.launch(
                    pushSettingsViewModel.viewModelScope, null, null,
                    PushSettingsAction(pushSettingsViewModel, null, 0), 3
                );
            }
        }
        // Actions started here run in their launched coroutines; invoke does not wait for them or
        // return any of their results.
        return Unit
    }
}
