/*
 * Declares a profile field that carries only its ProfileFieldKind.
 */
package app.core

data class TextEditor(val kind: ProfileFieldKind) : ProfileField
