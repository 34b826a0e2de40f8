/*
 * Each member forwards one call to an Android or AndroidX API: creating a JobWorkItem or
 * ShortcutInfo.Builder, reading a dialog's back dispatcher, writing colorMode or saving view
 * attribute data. Members hold no state, and none checks the running API level.
 */
package androidx.core.graphics

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.util.AttributeSet
import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

// Outlined calls to platform APIs that are only present on newer API levels.
object `ColorKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun m(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun m(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(configuration: Configuration, colorMode: Int) {
        // Overwrites the whole colorMode value, so any wide-gamut or HDR bits the caller wants to
        // keep must already be combined into colorMode.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun m(coordinatorLayout: CoordinatorLayout, context: Context, styleable: IntArray, attributeSet: AttributeSet?, typedArray: TypedArray, defStyleAttr: Int, defStyleRes: Int) {
        // The TypedArray is only passed on and is not recycled here, so the caller keeps ownership
        // of it.
        coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes)
    }
}
