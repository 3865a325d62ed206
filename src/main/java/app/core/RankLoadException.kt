package app.core

class RankLoadException(message: String) : Exception(message)
