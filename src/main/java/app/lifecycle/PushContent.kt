/*
 * Holds one push notification's text, title, button, image asset path and icon, plus optional
 * alternative texts.
 */
package app.lifecycle

import com.valneren.truth.reading.daily.R

class PushContent(
    val textRes: Int,//push内容
    val titleRes: Int,//标题
    val buttonRes: Int,//按钮名
    val imgPath: String,//图片路径
    val iconRes: Int = R.mipmap.launcher_icon, //图标资源
    val texts: List<String>? = null
)
