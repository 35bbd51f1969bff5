package layout

import android.content.Context
import android.view.View

/** A view whose layout is requested later. */
class LayoutView(context: Context) : View(context)
