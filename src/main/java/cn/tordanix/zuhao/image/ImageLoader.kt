/*
 * Downloads an image from a URL on a new thread for each into call and posts the decoded bitmap to
 * the main thread for the ImageView; a failed download leaves the view unchanged.
 */
package cn.tordanix.zuhao.image

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

object ImageLoader {
    fun with(view: View) = this

    fun load(url: String) = Request(url)

    class Request(private val url: String) {
        fun into(imageView: ImageView) = thread {
            runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }
                .onSuccess { Handler(Looper.getMainLooper()).post { imageView.setImageBitmap(it) } }
        }
    }
}
