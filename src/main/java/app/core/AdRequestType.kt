package app.core

/** An entry of a list that mixes content with ad requests ([AdRequest]). */
interface AdRequestType

/** The ad slot an [AdRequest] asks to fill. */
interface AdSlot2
