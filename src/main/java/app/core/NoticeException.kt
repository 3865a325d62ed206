package app.core

class NoticeException(message: String) : Exception(message)
