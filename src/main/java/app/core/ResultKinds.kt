package app.core

/*
 * Kinds that the first commit's small result and event classes declare as their supertypes
 * (InvalidResult, Denied, ShowMessage4, ToastEvent2, ReturnState, InvalidData, ShowMessage,
 * NavigateComicDetail); like EventMarker and TaskMarker they carry no members.
 */
interface FailureReason
interface DeniedState
interface DenyReason
interface UiEvent
interface UiEvent2
interface UiEvent3
interface ViewState
interface ReturnResult
interface AuthResult
interface ShelfEvent
interface UiResult
