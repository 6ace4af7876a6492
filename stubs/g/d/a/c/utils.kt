/* Stand-ins for utilcode's colour (t) and size (u) helpers. */
package g.d.a.c

import android.app.ActivityThread
import android.content.res.Resources

object t {
    fun a(colorRes: Int) = ActivityThread.currentApplication().getColor(colorRes)
}

object u {
    fun a(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
