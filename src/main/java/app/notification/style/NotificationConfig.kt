package app.notification.style

import app.notification.msg.BaseMessage
import app.notification.msg.MessageData

// Base class holding a notification's message, its data and its four layouts

abstract class NotificationConfig(
    val message: BaseMessage,
    val msgData: MessageData,
    val normalLayout: Int,
    val expandLayout: Int,
    val normal12Layout: Int,
    val expand12Layout: Int
)
