package com.valneren.verse.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import app.ui.binding.PermissionMenuItemBinding

/**
 * One row of the permission screen (kinj_item_settings_permission_menu): android:title and
 * android:summary from the layout, and a switch. Only a tap on the switch reports a toggle;
 * setChecked does not.
 */
class KinjPermissionMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = PermissionMenuItemBinding.inflate(LayoutInflater.from(context), this, true)
    private val switch = binding.actionSwitch as CompoundButton
    private var onToggle: ((View, Boolean) -> Unit)? = null

    init {
        // Attribute ids in ascending order, as obtainStyledAttributes needs them.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.title, android.R.attr.summary))
        binding.nameView.text = a.getText(0)
        binding.description.text = a.getText(1)
        a.recycle()
        switch.setOnClickListener { onToggle?.invoke(it, switch.isChecked) }
    }

    fun setOnToggleListener(listener: (View, Boolean) -> Unit) {
        onToggle = listener
    }

    fun setChecked(checked: Boolean) {
        switch.isChecked = checked
    }
}
