/*
 * Parcelable holder of what is needed to show one push notification: the source message, title,
 * text, icon, image path, extras bundle, sub-id and an optional extra string. notificationId turns
 * the push type and subId into an id, and it maps paired types to one type so their notifications
 * replace each other. writeToParcel and createFromParcel must keep the same field order.
 */
package app.notification.msg

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.valneren.verse.pigeon.PigeonNotification.PushType

class MessageData(val absMessage: BaseMessage,
                  val title: String,
                  val content: String,
                  val iconRes: Int,
                  val imagePath: String,
                  val bundle: Bundle?,
                  val subId: Int = 0,
                  val extra: String? = null) : Parcelable {

    // The quiz and plan variant ("0"/"1") also goes on as extra: the banner picks its layout by it.
    constructor(message: BaseMessage, name: String, desc: String, icon: Int, imgUrl: String, bundle: Bundle?, subId: String) :
            this(message, name, desc, icon, imgUrl, bundle, subId.toInt(), subId)


    // day/night and morning/night wishes share one notification slot
    val notificationId: Int get() {
        // NIGHT maps to DAY and NIGHT_WISH maps to MORNING_WISH; every other type keeps its own
        // ordinal.
        val newCategory: PushType = when (absMessage.pushType) {
            PushType.NIGHT -> PushType.DAY
            PushType.DAY -> PushType.DAY
            PushType.MORNING_WISH -> PushType.MORNING_WISH
            PushType.NIGHT_WISH -> PushType.MORNING_WISH
            else -> absMessage.pushType
        }
        // For a type whose ordinal is 3 and a subId of 2, the id is 3002. Ids stay distinct across
        // types only while subId stays within 0..999.
        return newCategory.ordinal * 1000 + subId
    }

    override fun describeContents(): Int = 0

    /**
     * The write order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(absMessage, flags)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeInt(iconRes)
        dest.writeString(imagePath)
        dest.writeBundle(bundle)
        dest.writeInt(subId)
        dest.writeString(extra)
    }

    /**
     * Android looks up this companion by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<MessageData> {
        override fun createFromParcel(parcel: Parcel): MessageData {
            // The !! reads throw if the message, title, content or image path came back null; the
            // bundle and extra may be null.
            return MessageData(
                parcel.readParcelable<BaseMessage>(MessageData::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readBundle(MessageData::class.java.classLoader),
                parcel.readInt(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<MessageData?> {
            return arrayOfNulls(size)
        }
    }

}
