package app.core

/** The parts a [ScreenState] is made of; each screen supplies its own kinds. */
interface ScreenTitle

interface ScreenContent

interface FilterMode

interface ScreenAction
